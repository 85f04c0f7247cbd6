package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GET /customsearch/v1?key&cx&q&count&start: the custom web search, answered from
 * data/search/pages.tsv. Pages whose title and snippet hold every query word are listed, count of
 * them from the 1-based start. Every item carries pagemap.cse_thumbnail; app pages also carry
 * pagemap.mobileapplication, which the app search reads. Nothing found: no "items" at all, as the
 * real service answers.
 */
public class WebSearchHandler implements HttpHandler {

    private final File pages;

    public WebSearchHandler(File dataDir) {
        this.pages = new File(dataDir, "search/pages.tsv");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Neither key nor cx is read, so requests lacking them are answered; the Custom Search
        // JSON API refuses them.
        Map<String, String> query = Http.query(exchange);
        String q = query.get("q");
        // The page size comes from count here; the Custom Search JSON API takes it from num
        // instead.
        int count = Math.max(1, Math.min(10, SearchCatalogue.parseInt(query.get("count"), 10)));
        int start = Math.max(1, SearchCatalogue.parseInt(query.get("start"), 1));

        List<String[]> found = new ArrayList<>();
        for (String[] row : SearchCatalogue.read(pages)) {
            if (SearchCatalogue.matches(q, row[1] + " " + row[3])) {
                found.add(row);
            }
        }
        int from = Math.min(start - 1, found.size());
        int to = Math.min(from + count, found.size());

        StringBuilder json = new StringBuilder("{\"kind\":\"customsearch#search\",");
        // Only queries.request is written; the real service also adds queries.nextPage while more
        // results follow.
        json.append("\"queries\":{\"request\":[{\"searchTerms\":").append(Http.quote(q == null ? "" : q))
                .append(",\"count\":").append(to - from)
                .append(",\"startIndex\":").append(start)
                .append(",\"totalResults\":\"").append(found.size()).append("\"}]},");
        json.append("\"searchInformation\":{\"totalResults\":\"").append(found.size()).append("\"}");
        if (to > from) {
            json.append(",\"items\":[");
            for (int i = from; i < to; i++) {
                if (i > from) {
                    json.append(',');
                }
                appendItem(exchange, json, found.get(i));
            }
            json.append(']');
        }
        json.append('}');
        Http.sendJson(exchange, 200, json.toString());
    }

    private void appendItem(HttpExchange exchange, StringBuilder json, String[] row) {
        String title = row[1];
        String link = row[2];
        String image = SearchCatalogue.mediaUrl(exchange, row[4]);
        json.append("{\"kind\":\"customsearch#result\",\"title\":").append(Http.quote(title))
                .append(",\"link\":").append(Http.quote(link))
                .append(",\"displayLink\":").append(Http.quote(URI.create(link).getHost()))
                .append(",\"snippet\":").append(Http.quote(row[3]))
                .append(",\"pagemap\":{\"cse_thumbnail\":[{\"src\":").append(Http.quote(image))
                .append(",\"width\":\"48\",\"height\":\"36\"}]");
        if ("app".equals(row[0])) {
            json.append(",\"mobileapplication\":[{\"name\":").append(Http.quote(title))
                    .append(",\"url\":").append(Http.quote(link))
                    .append(",\"numdownloads\":").append(Http.quote(row[5]))
                    .append(",\"applicationcategory\":").append(Http.quote(row[6]))
                    .append(",\"image\":").append(Http.quote(image))
                    .append("}]");
        }
        json.append("}}");
    }
}
