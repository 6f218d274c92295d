/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers what net.CallUtils asks (index.php?m=..&a=..), serves the files that
 * its answers name, and takes the stat reporter's posts (/stat, see StatStore).
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class BackendServer {
    private final HttpServer server;
    /** The stat reporter's posts, kept in arrival order. */
    public final StatStore stats = new StatStore();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/stat", stats);
        server.start();
    }

    /** Starts a server on the given loopback port, 0 for any free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
