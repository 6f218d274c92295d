// SKELETON: compile-only placeholder; the stat developer replaces it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class StatStore implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        exchange.sendResponseHeaders(500, -1);
        exchange.close();
    }
}
