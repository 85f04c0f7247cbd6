package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Properties;

/**
 * The update check. GET /api/app/upgrade?channelId&abbreviation&packageName answers the newest
 * version of the package named in the request, as data/upgrade/<packageName>.properties gives
 * it: {code:0, message, data:{versionCode, versionName, description, md5, fileByte,
 * fileDownloadUrl, status}}, with md5 and fileByte taken from the package file and the link
 * pointing back at this server; a package without such a file gets {code:1, message, data:null}.
 * GET /api/app/upgrade/<file> serves that package file.
 */
public class UpgradeHandler implements HttpHandler {

    static final String PREFIX = "/api/app/upgrade";

    private final File dir;

    public UpgradeHandler(File dataDir) {
        this.dir = new File(dataDir, "upgrade");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(PREFIX + "/")) {
            sendFile(exchange, new File(dir, new File(path.substring(PREFIX.length() + 1)).getName()));
            return;
        }
        Map<String, String> query = Http.query(exchange);
        String packageName = query.get("packageName");
        File versionFile = new File(dir, new File(packageName == null ? "" : packageName).getName() + ".properties");
        if (packageName == null || !versionFile.isFile()) {
            Http.sendJson(exchange, 200, "{\"code\":1,\"message\":\"no version of this package\",\"data\":null}");
            return;
        }
        Properties version = new Properties();
        try (Reader reader = new FileReader(versionFile)) {
            version.load(reader);
        }
        File apk = new File(dir, version.getProperty("file"));
        String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX + "/" + apk.getName();
        String data = "{\"versionCode\":" + Integer.parseInt(version.getProperty("versionCode"))
                + ",\"versionName\":" + Http.quote(version.getProperty("versionName"))
                + ",\"description\":" + Http.quote(version.getProperty("description"))
                + ",\"md5\":" + Http.quote(md5(apk))
                + ",\"fileByte\":" + apk.length()
                + ",\"fileDownloadUrl\":" + Http.quote(link)
                + ",\"status\":" + Integer.parseInt(version.getProperty("status")) + "}";
        Http.sendJson(exchange, 200, "{\"code\":0,\"message\":\"ok\",\"data\":" + data + "}");
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            Http.send(exchange, 404, "text/plain", "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
