package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/**
 * The language list of the language page. GET /api/app/config?clientVersion=N answers
 * {code:0, message, data:[{langId, showName, abbreviation, wordlibFileUrl, x86WordlibFileUrl,
 * wordlibFileVersion, keyboardFileUrl, keyboardFileVersion}]}: one entry for each folder
 * data/languages/<abbreviation>/ whose language.properties allows that clientVersion
 * (clientMinVersion), with links back to this server. A request without a numeric clientVersion
 * gets {code:1, message, data:[]}. GET /api/app/config/files/<abbreviation>/<file> serves a file
 * of such a folder (the keyboard archive, the word list).
 */
public class LanguageConfigHandler implements HttpHandler {

    static final String PREFIX = "/api/app/config";
    private static final String FILES = PREFIX + "/files/";

    private final File dir;

    public LanguageConfigHandler(File dataDir) {
        this.dir = new File(dataDir, "languages");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(FILES)) {
            String[] parts = path.substring(FILES.length()).split("/");
            File file = parts.length == 2 ? new File(new File(dir, new File(parts[0]).getName()), new File(parts[1]).getName()) : null;
            sendFile(exchange, file);
            return;
        }
        int clientVersion;
        try {
            clientVersion = Integer.parseInt(Http.query(exchange).get("clientVersion"));
        } catch (RuntimeException e) {
            Http.sendJson(exchange, 200, "{\"code\":1,\"message\":\"clientVersion missing\",\"data\":[]}");
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + FILES;
        StringBuilder data = new StringBuilder();
        File[] folders = dir.listFiles(File::isDirectory);
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                Properties lan = load(new File(folder, "language.properties"));
                if (lan == null || clientVersion < Integer.parseInt(lan.getProperty("clientMinVersion", "0"))) {
                    continue;
                }
                String link = base + folder.getName() + "/";
                String wordlib = Http.quote(link + lan.getProperty("wordlibFile"));
                if (data.length() > 0) {
                    data.append(',');
                }
                data.append("{\"langId\":").append(Integer.parseInt(lan.getProperty("langId")))
                        .append(",\"showName\":").append(Http.quote(lan.getProperty("showName")))
                        .append(",\"abbreviation\":").append(Http.quote(lan.getProperty("abbreviation")))
                        .append(",\"wordlibFileUrl\":").append(wordlib)
                        .append(",\"x86WordlibFileUrl\":").append(wordlib)
                        .append(",\"wordlibFileVersion\":").append(Integer.parseInt(lan.getProperty("wordlibFileVersion")))
                        .append(",\"keyboardFileUrl\":").append(Http.quote(link + lan.getProperty("keyboardFile")))
                        .append(",\"keyboardFileVersion\":").append(Integer.parseInt(lan.getProperty("keyboardFileVersion")))
                        .append('}');
            }
        }
        Http.sendJson(exchange, 200, "{\"code\":0,\"message\":\"ok\",\"data\":[" + data + "]}");
    }

    private static Properties load(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            Http.send(exchange, 404, "text/plain", "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
