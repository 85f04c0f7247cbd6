package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GET /youtube/v3/search?key&part=snippet&type=video&maxResults&q[&pageToken]: the video search,
 * answered from data/search/videos.tsv. Videos whose title and description hold every query word
 * are listed, maxResults at a time; nextPageToken ("P" and the offset of the next page) is given
 * while more remain.
 */
public class VideoSearchHandler implements HttpHandler {

    private final File videos;

    public VideoSearchHandler(File dataDir) {
        this.videos = new File(dataDir, "search/videos.tsv");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The key parameter is never read, so keyless requests are answered; the YouTube Data API
        // refuses them.
        Map<String, String> query = Http.query(exchange);
        String q = query.get("q");
        // A maxResults of 0 is raised to 1 here, though the YouTube API accepts 0.
        int max = Math.max(1, Math.min(50, SearchCatalogue.parseInt(query.get("maxResults"), 5)));
        String token = query.get("pageToken");
        int offset = token != null && token.startsWith("P") ? SearchCatalogue.parseInt(token.substring(1), 0) : 0;

        List<String[]> found = new ArrayList<>();
        for (String[] row : SearchCatalogue.read(videos)) {
            if (SearchCatalogue.matches(q, row[1] + " " + row[4])) {
                found.add(row);
            }
        }
        int from = Math.min(Math.max(0, offset), found.size());
        int to = Math.min(from + max, found.size());

        StringBuilder json = new StringBuilder("{\"kind\":\"youtube#searchListResponse\",\"etag\":\"stub\",\"regionCode\":\"US\"");
        if (to < found.size()) {
            json.append(",\"nextPageToken\":\"P").append(to).append('"');
        }
        json.append(",\"pageInfo\":{\"totalResults\":").append(found.size())
                .append(",\"resultsPerPage\":").append(max).append("},\"items\":[");
        for (int i = from; i < to; i++) {
            String[] row = found.get(i);
            if (i > from) {
                json.append(',');
            }
            // Each size reuses one image URL, where YouTube gives a separate URL per size.
            String image = SearchCatalogue.mediaUrl(exchange, row[5]);
            json.append("{\"kind\":\"youtube#searchResult\",\"etag\":\"stub\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":")
                    .append(Http.quote(row[0])).append("},\"snippet\":{\"publishedAt\":").append(Http.quote(row[3]))
                    .append(",\"title\":").append(Http.quote(row[1]))
                    .append(",\"description\":").append(Http.quote(row[4]))
                    .append(",\"channelTitle\":").append(Http.quote(row[2]))
                    .append(",\"thumbnails\":{")
                    .append("\"default\":{\"url\":").append(Http.quote(image)).append(",\"width\":120,\"height\":90},")
                    .append("\"medium\":{\"url\":").append(Http.quote(image)).append(",\"width\":320,\"height\":180},")
                    .append("\"high\":{\"url\":").append(Http.quote(image)).append(",\"width\":480,\"height\":360}")
                    .append("}}}");
        }
        json.append("]}");
        Http.sendJson(exchange, 200, json.toString());
    }
}
