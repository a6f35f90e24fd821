/*
 * Stand-in for the theme store's config server, which can't be had here. Serves the files of a
 * data folder over HTTP on this machine: /config.json (the theme list) and /previews/*.png. In
 * JSON files, "{host}" becomes the Host the request was sent to, so preview URLs point back here.
 * Start: java stubs/themeserver/ThemeConfigServer.java [dataDir] [port]
 * (defaults stubs/themeserver/data and 8765, the port of the app's theme_config_url).
 */
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ThemeConfigServer {

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/themeserver/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = start(dir, port);
        System.out.println("Theme config at http://localhost:" + server.getAddress().getPort() + "/config.json");
    }

    /** Serves dataDir on the loopback address; port 0 picks a free one (see getAddress()). */
    public static HttpServer start(final File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(dataDir, exchange));
        server.start();
        return server;
    }

    private static void serve(File dataDir, HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath());
        byte[] body = null;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                body = new String(body, StandardCharsets.UTF_8).replace("{host}", host)
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
        }
        exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
