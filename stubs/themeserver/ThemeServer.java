// Stand-in for the theme server (none can be had here): serves one folder over HTTP on loopback.
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the theme server that ThemesAcitvity reads its theme list from (the address in
 * the "themeserverurl" setting) and DownloadIntentService downloads theme zips from: serves the
 * files of one folder over HTTP on loopback (the list JSON, the theme zips and thumbnails put
 * there by the test or run).
 */
public final class ThemeServer {

    private HttpServer server;

    /** Serves folder on a free loopback port; returns the base URL, ending with a slash. */
    public String start(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] data = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
