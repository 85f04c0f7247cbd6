package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tab-separated lists under data/search and data/translate that the web API stand-ins (web and
 * app search, videos, GIFs, translation) answer from, and the query matching they share.
 */
final class SearchCatalogue {

    private SearchCatalogue() {
    }

    /** The rows of a list, split at tabs; lines starting with # and empty lines are skipped. */
    static List<String[]> read(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            rows.add(line.split("\t", -1));
        }
        return rows;
    }

    /** True when every word of the query occurs in the text, case aside; a blank query matches none. */
    static boolean matches(String query, String text) {
        if (query == null || query.trim().isEmpty()) {
            return false;
        }
        String haystack = text.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** The URL of a file under data/search/media, on the host the request came to. */
    static String mediaUrl(HttpExchange exchange, String fileName) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + SearchMediaHandler.PREFIX + fileName;
    }

    static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
