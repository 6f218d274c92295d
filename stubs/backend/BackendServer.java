/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers what net.CallUtils asks (index.php?m=..&a=..), serves the files that
 * its answers name (/files/NAME), and takes the stat reporter's posts (/stat, see StatStore).
 * show_start_logo/get_img names the start image and the advert that a run sets; advert/
 * startAdConsume checks the app's sign (MD5 of "id=..&times=<minute, s>&type=..", this minute or
 * the one before), records the show (type 1) or click (type 2), and refuses a wrong sign (403).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    private final HttpServer server;
    /** The stat reporter's posts, kept in arrival order. */
    public final StatStore stats = new StatStore();
    /** The web pages' version that get_img answers; empty tells the app the server failed. */
    public volatile String h5Version = "v1";
    /** Advert ids whose shows and clicks startAdConsume took, in arrival order. */
    public final List<String> shows = new CopyOnWriteArrayList<>(), clicks = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile Map<String, Object> advert = Map.of("types", 3, "id", "", "resource_url", "", "jump_url", "", "time", 5, "ad_time", "");

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/stat", stats);
        server.createContext("/index.php", this::index);
        server.createContext("/files/", ex -> {
            byte[] file = files.get(ex.getRequestURI().getPath().substring(7));
            answer(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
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

    /** The start image (served as files/start.png; until it is set that file is missing). */
    public void setStartLogo(byte[] png) {
        files.put("start.png", png);
    }

    /**
     * The advert that get_img names: types 1 image, 2 video, 3 none (fileName null: no file);
     * adTime "yyyy-MM-dd", the last day it shows.
     */
    public void setAdvert(int types, String id, String fileName, byte[] bytes, String jumpUrl, int time, String adTime) {
        if (fileName != null) files.put(fileName, bytes);
        advert = Map.of("types", types, "id", id, "resource_url", fileName == null ? "" : baseUrl() + "files/" + fileName,
                "jump_url", jumpUrl, "time", time, "ad_time", adTime);
    }

    private void index(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        String call = q.get("m") + "/" + q.get("a");
        if (call.equals("show_start_logo/get_img")) {
            Map<String, Object> result = new HashMap<>(advert);
            result.put("startLogo", baseUrl() + "files/start.png");
            result.put("h5Version", h5Version);
            answer(ex, 200, new JSONObject(Map.of("result", new JSONObject(result))));
        } else if (call.equals("advert/startAdConsume")) {
            long minute = System.currentTimeMillis() / 60000 * 60;
            String sign = q.get("sign");
            if (sign != null && (sign.equals(sign(q, minute)) || sign.equals(sign(q, minute - 60)))) {
                ("2".equals(q.get("type")) ? clicks : shows).add(q.get("id"));
                answer(ex, 200, new JSONObject(Map.of("status", 0)));
            } else {
                answer(ex, 403, new JSONObject(Map.of("status", 1, "msg", "wrong sign")));
            }
        } else {
            answer(ex, 404, new byte[0]);
        }
    }

    private static String sign(Map<String, String> q, long minute) {
        try {
            String s = "id=" + q.get("id") + "&times=" + minute + "&type=" + q.get("type");
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange ex, int code, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }
}
