/* The backend stand-in's stat sink: keeps each posted body, or answers 500 while refuse is set. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatStore implements HttpHandler {
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    public volatile boolean refuse;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!refuse)
            bodies.add(body);
        ex.sendResponseHeaders(refuse ? 500 : 200, -1);
        ex.close();
    }
}
