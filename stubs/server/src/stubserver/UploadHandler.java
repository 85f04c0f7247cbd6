package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The keyboard's word-frequency uploads.
 * - GET /api/upload/abbreviation?abbreviation=en,fr answers which of the languages offered it
 *   wants files of, here all of them: {code:0, data:["en","fr"]}.
 * - POST /api/upload/frequency, a multipart form with abbreviation, lib_version, type and file,
 *   is kept in memory as {abbreviation, lib_version, type, fileName, fileByte} and answered with
 *   {code:0, received:<count>}; GET /api/upload/frequency lists what was received.
 */
public class UploadHandler implements HttpHandler {

    static final String PREFIX = "/api/upload/";

    private final List<String> uploads = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if ("abbreviation".equals(kind)) {
            StringBuilder data = new StringBuilder("[");
            String offered = Http.query(exchange).get("abbreviation");
            for (String abbreviation : offered == null ? new String[0] : offered.split(",")) {
                if (!abbreviation.isEmpty()) {
                    data.append(data.length() > 1 ? "," : "").append(Http.quote(abbreviation));
                }
            }
            Http.sendJson(exchange, 200, "{\"code\":0,\"data\":" + data.append(']') + "}");
        } else if ("frequency".equals(kind) && "POST".equals(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                Http.sendJson(exchange, 400, "{\"code\":1,\"message\":\"not a multipart form\"}");
                return;
            }
            Map<String, String> fields = parseMultipart(readBytes(exchange.getRequestBody()),
                    type.substring(at + "boundary=".length()).replace("\"", ""));
            String upload = "{\"abbreviation\":" + Http.quote(String.valueOf(fields.get("abbreviation")))
                    + ",\"lib_version\":" + Http.quote(String.valueOf(fields.get("lib_version")))
                    + ",\"type\":" + Http.quote(String.valueOf(fields.get("type")))
                    + ",\"fileName\":" + Http.quote(String.valueOf(fields.get("fileName")))
                    + ",\"fileByte\":" + (fields.containsKey("file") ? fields.get("file").length() : -1) + "}";
            int received;
            synchronized (uploads) {
                uploads.add(upload);
                received = uploads.size();
            }
            System.out.println("stub server: frequency upload " + upload);
            Http.sendJson(exchange, 200, "{\"code\":0,\"received\":" + received + "}");
        } else if ("frequency".equals(kind)) {
            synchronized (uploads) {
                Http.sendJson(exchange, 200, "[" + String.join(",", uploads) + "]");
            }
        } else {
            Http.sendJson(exchange, 404, "{\"code\":2,\"message\":\"unknown upload\"}");
        }
    }

    /** The parts of the form by name, each body as ISO-8859-1 text; a file part adds fileName. */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> fields = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            if (name != null) {
                fields.put(name, content);
            }
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                fields.put("fileName", fileName);
            }
        }
        return fields;
    }

    private static String attribute(String headers, String attribute) {
        String key = " " + attribute + "=\"";
        int start = headers.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
