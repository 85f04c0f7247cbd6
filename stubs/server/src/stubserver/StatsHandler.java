/*
 * Decrypts each posted content field with AES/ECB and the fixed key, keeps it with its kind (the
 * path's last segment) in one synchronized list, and answers with that kind's running count; a GET
 * returns the stored JSON records of a kind as an array, and getUploads hands the same records to
 * callers in the same JVM.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The statistics uploads: POST /api/stats/<kind> with the form field content, the JSON record
 * encrypted as the app's StatsCipher does (AES/ECB/PKCS5 with the app's placeholder key, Base64).
 * Each upload is kept in memory with the JSON it carries; GET /api/stats/<kind> lists the JSON
 * records received for that kind, as a JSON array.
 */
public class StatsHandler implements HttpHandler {

    static final String PREFIX = "/api/stats/";
    private static final String KEY = "STATS_SECRET_KEY";

    /** One upload as received. */
    public static final class Upload {
        public final String kind;
        public final String content;
        public final String json;

        Upload(String kind, String content, String json) {
            this.kind = kind;
            this.content = content;
            this.json = json;
        }
    }

    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = Http.parseForm(Http.readBody(exchange));
            String content = form.get("content");
            if (content == null || content.isEmpty()) {
                Http.sendJson(exchange, 400, "{\"code\":1,\"message\":\"no content\"}");
                return;
            }
            String json;
            try {
                json = decrypt(content);
            } catch (Exception e) {
                Http.sendJson(exchange, 400, "{\"code\":2,\"message\":" + Http.quote(String.valueOf(e)) + "}");
                return;
            }
            uploads.add(new Upload(kind, content, json));
            System.out.println("stub server: stats " + kind + " " + json);
            Http.sendJson(exchange, 200, "{\"code\":0,\"received\":" + count(kind) + "}");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            StringBuilder sb = new StringBuilder("[");
            for (Upload upload : getUploads(kind)) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(upload.json);
            }
            Http.sendJson(exchange, 200, sb.append(']').toString());
        } else {
            Http.sendJson(exchange, 405, "{\"code\":3,\"message\":\"method not allowed\"}");
        }
    }

    /** The uploads received for the kind (the last path segment, e.g. "function"). */
    public List<Upload> getUploads(String kind) {
        List<Upload> result = new ArrayList<>();
        synchronized (uploads) {
            for (Upload upload : uploads) {
                if (upload.kind.equals(kind)) {
                    result.add(upload);
                }
            }
        }
        return result;
    }

    private int count(String kind) {
        return getUploads(kind).size();
    }

    private static String decrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
    }
}
