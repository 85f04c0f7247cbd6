/*
 * Answers the theme store requests from data/theme, building JSON by hand with Http.quote and
 * taking the Host header as the base of every link. Theme ids are the numeric folder names, sorted
 * as numbers; items slices them PAGE_SIZE at a time, so with five themes page 3 starts at index 4
 * and holds one theme, while page 0 or below falls back to the first page. Each listed theme's
 * packageByte is the length of archive() on its mobi folder. Because archive sorts its entries and
 * stamps each with time 0, a later .mobi download of unchanged files has that same length. hasnew
 * takes the newest folder modification time per kind, and 0 when there are none. Other
 * /files/theme paths serve the stored files, typed by their extension.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The theme store, from the folder data/theme:
 * - GET /api/store/items?width&height&nation&page: one page of themes (PAGE_SIZE a page, page 1
 *   first; a page past the end has an empty data array) with the banners in
 *   extraData.themeBanner;
 * - GET /api/store/sized?width&height&nation: every theme, for a banner's topic list;
 * - GET /api/store/hasnew: per kind (skin: the themes, sound: the key sounds of data/sounds) the
 *   date of its newest item, an item's date being its folder's modification time (ms), with
 *   hasNew true when the kind has items;
 * - GET /files/theme/<id>.mobi: the theme's archive, zipped on request from data/theme/<id>/mobi
 *   (files at its top first, then default/ with the skin INI files and images);
 * - GET /files/theme/<id>/<file>, /files/theme/banners/<file>, /files/theme/topic/<file>: the
 *   preview and logo images, banner pictures and topic pages.
 * A theme is a folder data/theme/<id> with theme.properties (showName, author, tags, description,
 * googlePlayUrl); a banner is data/theme/banners/<id>.properties (goUrlType, goUrl, descUrl,
 * showAd) with its picture <id>.png. "%HOST%" in a value stands for this server's base URL.
 */
public class ThemeStoreHandler implements HttpHandler {

    static final String ITEMS_PATH = "/api/store/items";
    static final String SIZED_PATH = "/api/store/sized";
    static final String HAS_NEW_PATH = "/api/store/hasnew";
    static final String FILES_PATH = "/files/theme/";
    public static final int PAGE_SIZE = 2;

    private final File themeDir;
    private final File soundDir;

    public ThemeStoreHandler(File dataDir) {
        this.themeDir = new File(dataDir, "theme");
        this.soundDir = new File(dataDir, "sounds");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.equals(ITEMS_PATH)) {
            Map<String, String> query = Http.query(exchange);
            int page;
            try {
                page = Integer.parseInt(query.getOrDefault("page", "1"));
            } catch (NumberFormatException e) {
                Http.sendJson(exchange, 400, "{\"code\":1,\"message\":\"bad page\"}");
                return;
            }
            List<String> ids = themeIds();
            int from = Math.max(0, (page - 1) * PAGE_SIZE);
            List<String> pageIds = from >= ids.size() ? new ArrayList<String>()
                    : ids.subList(from, Math.min(ids.size(), from + PAGE_SIZE));
            Http.sendJson(exchange, 200, listJson(host, pageIds));
        } else if (path.equals(SIZED_PATH)) {
            Http.sendJson(exchange, 200, listJson(host, themeIds()));
        } else if (path.equals(HAS_NEW_PATH)) {
            Http.sendJson(exchange, 200, "{\"code\":0,\"data\":["
                    + newest("skin", themeDir.listFiles(f -> f.isDirectory() && f.getName().matches("[0-9]+")))
                    + "," + newest("sound", soundDir.listFiles(File::isDirectory)) + "]}");
        } else if (path.startsWith(FILES_PATH) && path.endsWith(".mobi")) {
            String id = path.substring(FILES_PATH.length(), path.length() - ".mobi".length());
            File mobi = new File(new File(themeDir, id), "mobi");
            if (id.contains("/") || !mobi.isDirectory()) {
                Http.send(exchange, 404, "text/plain", "no theme " + id);
                return;
            }
            byte[] zip = archive(mobi);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        } else if (path.startsWith(FILES_PATH) && !path.contains("..")) {
            File file = new File(themeDir, path.substring(FILES_PATH.length()));
            if (!file.isFile()) {
                Http.send(exchange, 404, "text/plain", "not found");
                return;
            }
            String type = file.getName().endsWith(".png") ? "image/png"
                    : file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            Http.send(exchange, 404, "text/plain", "not found");
        }
    }

    /** The theme folders' names (numeric ids), in ascending order. */
    private List<String> themeIds() {
        List<String> ids = new ArrayList<>();
        File[] dirs = themeDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory() && dir.getName().matches("[0-9]+")) {
                    ids.add(dir.getName());
                }
            }
        }
        ids.sort((a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b)));
        return ids;
    }

    /** The kind's entry of the hasnew answer: the latest modification time of its item folders. */
    private static String newest(String name, File[] items) {
        long date = 0;
        for (File item : items == null ? new File[0] : items) {
            date = Math.max(date, item.lastModified());
        }
        return "{\"name\":" + Http.quote(name) + ",\"date\":" + date + ",\"hasNew\":" + (date > 0) + "}";
    }

    private String listJson(String host, List<String> ids) throws IOException {
        StringBuilder sb = new StringBuilder("{\"code\":0,\"message\":\"ok\",\"data\":[");
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            Properties p = load(new File(new File(themeDir, id), "theme.properties"));
            String base = host + FILES_PATH + id;
            if (i > 0) sb.append(',');
            sb.append("{\"id\":").append(id)
                    .append(",\"showName\":").append(Http.quote(p.getProperty("showName", id)))
                    .append(",\"previewUrl\":").append(Http.quote(base + "/preview.png"))
                    .append(",\"logoUrl\":").append(Http.quote(base + "/logo.png"))
                    .append(",\"packageDownloadUrl\":").append(Http.quote(base + ".mobi"))
                    .append(",\"packageByte\":").append(Http.quote(String.valueOf(
                            archive(new File(new File(themeDir, id), "mobi")).length)))
                    .append(",\"googlePlayUrl\":").append(Http.quote(p.getProperty("googlePlayUrl", "")))
                    .append(",\"tags\":").append(Http.quote(p.getProperty("tags", "")))
                    .append(",\"author\":").append(Http.quote(p.getProperty("author", "")))
                    .append(",\"description\":").append(Http.quote(p.getProperty("description", "")))
                    .append('}');
        }
        sb.append("],\"extraData\":{\"themeBanner\":[");
        File[] files = new File(themeDir, "banners").listFiles((d, n) -> n.endsWith(".properties"));
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                String id = files[i].getName().replace(".properties", "");
                Properties p = load(files[i]);
                String picture = host + FILES_PATH + "banners/" + id + ".png";
                if (i > 0) sb.append(',');
                sb.append("{\"themeBannerId\":").append(id)
                        .append(",\"previewUrl\":").append(Http.quote(picture))
                        .append(",\"preBoradUrl\":").append(Http.quote(picture))
                        .append(",\"goUrl\":").append(Http.quote(p.getProperty("goUrl", "").replace("%HOST%", host)))
                        .append(",\"descUrl\":").append(Http.quote(p.getProperty("descUrl", "null")))
                        .append(",\"showAd\":").append(Boolean.parseBoolean(p.getProperty("showAd", "false")))
                        .append(",\"goUrlType\":").append(Integer.parseInt(p.getProperty("goUrlType", "3")))
                        .append('}');
            }
        }
        return sb.append("]}}").toString();
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** Zips the folder: its files first (so the archive has no single root folder), then its folders. */
    static byte[] archive(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] children = dir.listFiles();
            Arrays.sort(children, (a, b) -> a.isDirectory() == b.isDirectory()
                    ? a.getName().compareTo(b.getName()) : (a.isDirectory() ? 1 : -1));
            for (File child : children) {
                add(zip, child, "");
            }
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File file, String prefix) throws IOException {
        if (file.isDirectory()) {
            String name = prefix + file.getName() + "/";
            ZipEntry entry = new ZipEntry(name);
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.closeEntry();
            File[] children = file.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                add(zip, child, name);
            }
        } else {
            ZipEntry entry = new ZipEntry(prefix + file.getName());
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
    }
}
