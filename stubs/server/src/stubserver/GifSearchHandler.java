package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GET /v1/gifs/search?api_key&limit&offset&lang&q: the GIF search, answered from
 * data/search/gifs.tsv. GIFs whose tags hold every query word are listed, limit of them from
 * offset; each rendition (fixed_height, fixed_width, original) links to the GIF's file under
 * /search/media/.
 */
public class GifSearchHandler implements HttpHandler {

    private final File gifs;
    private final File mediaDir;

    public GifSearchHandler(File dataDir) {
        this.gifs = new File(dataDir, "search/gifs.tsv");
        this.mediaDir = new File(dataDir, "search/media");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        String q = query.get("q");
        int limit = Math.max(1, Math.min(50, SearchCatalogue.parseInt(query.get("limit"), 25)));
        int offset = Math.max(0, SearchCatalogue.parseInt(query.get("offset"), 0));

        List<String[]> found = new ArrayList<>();
        for (String[] row : SearchCatalogue.read(gifs)) {
            if (SearchCatalogue.matches(q, row[1])) {
                found.add(row);
            }
        }
        int from = Math.min(offset, found.size());
        int to = Math.min(from + limit, found.size());

        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = from; i < to; i++) {
            String[] row = found.get(i);
            if (i > from) {
                json.append(',');
            }
            String rendition = "{\"url\":" + Http.quote(SearchCatalogue.mediaUrl(exchange, row[2]))
                    + ",\"width\":" + row[3] + ",\"height\":" + row[4]
                    + ",\"size\":" + new File(mediaDir, row[2]).length() + "}";
            json.append("{\"type\":\"gif\",\"id\":").append(Http.quote(row[0]))
                    .append(",\"images\":{\"fixed_height\":").append(rendition)
                    .append(",\"fixed_width\":").append(rendition)
                    .append(",\"original\":").append(rendition).append("}}");
        }
        json.append("],\"pagination\":{\"total_count\":").append(found.size())
                .append(",\"count\":").append(to - from)
                .append(",\"offset\":").append(offset)
                .append("},\"meta\":{\"status\":200,\"msg\":\"OK\",\"response_id\":\"stub\"}}");
        Http.sendJson(exchange, 200, json.toString());
    }
}
