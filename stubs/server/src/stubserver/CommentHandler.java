package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

/**
 * The rating prompt's switch: GET /api/comment/<country> answers {code:0, data:{commentSwitch}}
 * with the country's switch (1 on, 0 off) from data/comment/countries.tsv; a country not listed
 * there answers {code:1}.
 */
public class CommentHandler implements HttpHandler {

    static final String PREFIX = "/api/comment/";

    private final File countriesFile;

    public CommentHandler(File dataDir) {
        this.countriesFile = new File(dataDir, "comment/countries.tsv");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String country = exchange.getRequestURI().getPath().substring(PREFIX.length());
        for (String[] row : SearchCatalogue.read(countriesFile)) {
            if (row[0].equals(country)) {
                Http.sendJson(exchange, 200, "{\"code\":0,\"data\":{\"commentSwitch\":" + Integer.parseInt(row[1]) + "}}");
                return;
            }
        }
        Http.sendJson(exchange, 200, "{\"code\":1}");
    }
}
