/*
 * Answers the translation API's languages and translate calls from languages.tsv and words.tsv,
 * rereading both files on every request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The translation API, from data/translate:
 * GET /language/translate/v2/languages?key&target&model lists languages.tsv as
 * data.languages[{language, name}];
 * GET /language/translate/v2?key&q&target translates q word by word with words.tsv: the source
 * language is the one whose column knows most of the words, each known word becomes the target
 * column's word (an initial capital kept), and the rest (unknown words, spaces, punctuation) stays
 * as it is. An unknown target answers 400, as the real service does.
 */
public class TranslateHandler implements HttpHandler {

    static final String PREFIX = "/language/translate/v2";

    private final File languagesFile;
    private final File wordsFile;

    public TranslateHandler(File dataDir) {
        this.languagesFile = new File(dataDir, "translate/languages.tsv");
        this.wordsFile = new File(dataDir, "translate/words.tsv");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(PREFIX + "/languages")) {
            listLanguages(exchange);
        } else if (path.equals(PREFIX) || path.equals(PREFIX + "/")) {
            translate(exchange, Http.query(exchange));
        } else {
            Http.send(exchange, 404, "text/plain", "not found");
        }
    }

    private void listLanguages(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("{\"data\":{\"languages\":[");
        List<String[]> rows = SearchCatalogue.read(languagesFile);
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) {
                json.append(',');
            }
            json.append("{\"language\":").append(Http.quote(rows.get(i)[0]))
                    .append(",\"name\":").append(Http.quote(rows.get(i)[1])).append('}');
        }
        json.append("]}}");
        Http.sendJson(exchange, 200, json.toString());
    }

    private void translate(HttpExchange exchange, Map<String, String> query) throws IOException {
        String text = query.get("q") == null ? "" : query.get("q");
        List<String[]> words = SearchCatalogue.read(wordsFile);
        String[] header = words.remove(0);
        int target = indexOf(header, query.get("target"));
        if (target < 0) {
            Http.sendJson(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Invalid Value\"}}");
            return;
        }
        String[] tokens = text.split("(?<=[\\p{L}\\p{N}'])(?=[^\\p{L}\\p{N}'])|(?<=[^\\p{L}\\p{N}'])(?=[\\p{L}\\p{N}'])");
        // Google's v2 service takes an optional source parameter and rejects a missing or invalid
        // key, while this stub ignores key, model and source and always guesses the source as the
        // column that knows the most tokens.
        int source = detectSource(tokens, words, header.length);

        StringBuilder out = new StringBuilder();
        for (String token : tokens) {
            String[] row = source < 0 ? null : find(words, source, token);
            if (row == null) {
                out.append(token);
            } else if (Character.isUpperCase(token.charAt(0))) {
                out.append(Character.toUpperCase(row[target].charAt(0))).append(row[target].substring(1));
            } else {
                out.append(row[target]);
            }
        }
        String detected = source < 0 ? "und" : header[source];
        Http.sendJson(exchange, 200, "{\"data\":{\"translations\":[{\"translatedText\":" + Http.quote(out.toString())
                + ",\"detectedSourceLanguage\":" + Http.quote(detected) + "}]}}");
    }

    private static int detectSource(String[] tokens, List<String[]> words, int languages) {
        int best = -1;
        int bestCount = 0;
        for (int column = 0; column < languages; column++) {
            int count = 0;
            for (String token : tokens) {
                if (find(words, column, token) != null) {
                    count++;
                }
            }
            if (count > bestCount) {
                best = column;
                bestCount = count;
            }
        }
        return best;
    }

    private static String[] find(List<String[]> words, int column, String token) {
        String word = token.toLowerCase(Locale.ROOT);
        for (String[] row : words) {
            if (row[column].equals(word)) {
                return row;
            }
        }
        return null;
    }

    private static int indexOf(String[] header, String code) {
        for (int i = 0; i < header.length; i++) {
            if (header[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }
}
