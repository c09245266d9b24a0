package core.net.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the resource server (outside service): an HTTP server on 127.0.0.1, on a free port,
 * that serves the files of a sample data folder (stubs/server_data: the config_150 configs, the
 * covers and preview videos, effect and frame files) and answers 404 for a path with no file.
 * start() points FileUrlResolver at it through the system property "resource.server"; the folder
 * is the system property "resource.data", by default stubs/server_data seen from the app module.
 */
public class ResourceServer {

    private static HttpServer server;

    /** Starts the server once; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            File root = new File(System.getProperty("resource.data", "../stubs/server_data"));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                File file = new File(root, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            server.start();
            System.setProperty("resource.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        return System.getProperty("resource.server");
    }

    /** Stops the server; the property keeps pointing at its port, where nothing answers now. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
