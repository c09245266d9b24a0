package server.feedback;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback server (outside service): an HTTP server on 127.0.0.1 at a free port,
 * in this JVM. It keeps every JSON object posted to a path (messages, questions) in a list per
 * "user" parameter and returns them as JSON. POST adds one, numbered by a new "msgId", and
 * answers it; GET answers those with an id above "after", or else the last 20 below "before"
 * (0: the newest). start() sets the system property "feedback.server" to its address, the base
 * URL MyApplication gives FeedbackManager.
 */
public final class FeedbackServer {

    private static final int PAGE = 20;
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final Map<String, List<Map<String, Object>>> lists = new HashMap<>();
    private static long nextId = 1;
    private static String url;

    private FeedbackServer() {
    }

    /** Starts the server once and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", FeedbackServer::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        System.setProperty("feedback.server", url);
        return url;
    }

    @SuppressWarnings("unchecked")
    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Object answer;
        synchronized (lists) {
            List<Map<String, Object>> list = lists.computeIfAbsent(exchange.getRequestURI().getPath() + "?" + query.get("user"), k -> new ArrayList<>());
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, Object> item = mapper.readValue(exchange.getRequestBody(), Map.class);
                item.put("msgId", nextId++);
                list.add(item);
                answer = item;
            } else {
                long after = Long.parseLong(query.getOrDefault("after", "0"));
                long before = Long.parseLong(query.getOrDefault("before", "0"));
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> item : list) {
                    long id = ((Number) item.get("msgId")).longValue();
                    if (id > after && (before == 0 || id < before)) {
                        found.add(item);
                    }
                }
                answer = query.containsKey("after") ? found : found.subList(Math.max(0, found.size() - PAGE), found.size());
            }
        }
        byte[] body = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
