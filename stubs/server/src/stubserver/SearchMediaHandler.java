/*
 * Serves a file from search/media under the data folder, typed by its extension; empty, nested or
 * missing names get 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * GET /search/media/<file>: the thumbnails, icons and GIFs (data/search/media) that the search
 * stand-ins' answers link to.
 */
public class SearchMediaHandler implements HttpHandler {

    static final String PREFIX = "/search/media/";

    private final File mediaDir;

    public SearchMediaHandler(File dataDir) {
        this.mediaDir = new File(dataDir, "search/media");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
        File file = new File(mediaDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            Http.send(exchange, 404, "text/plain", "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
