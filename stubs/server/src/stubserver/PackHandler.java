package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The downloadable packs: key sounds, fonts, sticker packs, emoji pictures and DIY backgrounds,
 * built from the data folder. Each pack is a folder data/<kind>/<id>_<name>/ whose pack/ folder
 * is what the zip holds (a sound pack's voices_config.ini and WAV files, a font's .ttf, a sticker
 * pack's <name>/send, show and icon folders, the emoji pictures, the DIY background pictures) and
 * whose other files (preview.png, logo.png) are its images. For the emoji pictures and the DIY
 * backgrounds (data/diy) the folder name is the version.
 *
 * Lists (GET, {"code":0,"data":[...]} ordered by id):
 * - /api/store/default: sounds {audioId, showName, previewNewUrl, fileUrl}
 * - /api/store/version: fonts {fontId, showName, previewUrl, logoUrl, fileUrl}
 * - /api/sticker/list: stickers {stickerId, showName, previewUrl, logoUrl, fileUrl}
 * - /api/emoji/info: the emoji pictures {version, fileUrl}, newest version first
 * - /api/store/extra: the DIY backgrounds {version, fileUrl}, newest version first
 * Files: /packs/<kind>/<folder>.zip is the zip of that pack; /packs/<kind>/<folder>/<file> is
 * one of its images.
 */
public class PackHandler implements HttpHandler {

    static final String SOUND_LIST = "/api/store/default";
    static final String FONT_LIST = "/api/store/version";
    static final String STICKER_LIST = "/api/sticker/list";
    static final String EMOJI_INFO = "/api/emoji/info";
    static final String EXTRA = "/api/store/extra";
    static final String PACKS = "/packs/";

    private final File dataDir;

    public PackHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.equals(SOUND_LIST)) {
            Http.sendJson(exchange, 200, list(base, "sounds", "audioId", "previewNewUrl", false));
        } else if (path.equals(FONT_LIST)) {
            Http.sendJson(exchange, 200, list(base, "fonts", "fontId", "previewUrl", true));
        } else if (path.equals(STICKER_LIST)) {
            Http.sendJson(exchange, 200, list(base, "stickers", "stickerId", "previewUrl", true));
        } else if (path.equals(EMOJI_INFO)) {
            Http.sendJson(exchange, 200, versions(base, "emoji"));
        } else if (path.equals(EXTRA)) {
            Http.sendJson(exchange, 200, versions(base, "diy"));
        } else if (path.startsWith(PACKS)) {
            sendPackFile(exchange, path.substring(PACKS.length()));
        } else {
            Http.sendJson(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
        }
    }

    /** The pack folders of a kind, ordered by their numeric id (the part before '_'). */
    private File[] packs(String kind) {
        File[] folders = new File(dataDir, kind).listFiles(File::isDirectory);
        if (folders == null) {
            return new File[0];
        }
        Arrays.sort(folders, (a, b) -> Integer.compare(id(a), id(b)));
        return folders;
    }

    private static int id(File folder) {
        String name = folder.getName();
        int sep = name.indexOf('_');
        return Integer.parseInt(sep < 0 ? name : name.substring(0, sep));
    }

    private String list(String base, String kind, String idField, String previewField, boolean logo) {
        StringBuilder sb = new StringBuilder("{\"code\":0,\"data\":[");
        boolean first = true;
        for (File folder : packs(kind)) {
            String name = folder.getName();
            String url = base + PACKS + kind + "/" + name;
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append('{').append(Http.quote(idField)).append(':').append(id(folder));
            sb.append(",\"showName\":").append(Http.quote(name.substring(name.indexOf('_') + 1)));
            sb.append(',').append(Http.quote(previewField)).append(':').append(Http.quote(url + "/preview.png"));
            if (logo) {
                sb.append(",\"logoUrl\":").append(Http.quote(url + "/logo.png"));
            }
            sb.append(",\"fileUrl\":").append(Http.quote(url + ".zip")).append('}');
        }
        return sb.append("]}").toString();
    }

    private String versions(String base, String kind) {
        File[] versions = packs(kind);
        StringBuilder sb = new StringBuilder("{\"code\":0,\"data\":[");
        for (int i = versions.length - 1; i >= 0; i--) {
            String name = versions[i].getName();
            sb.append('{').append("\"version\":").append(Http.quote(name));
            sb.append(",\"fileUrl\":").append(Http.quote(base + PACKS + kind + "/" + name + ".zip")).append('}');
            if (i > 0) {
                sb.append(',');
            }
        }
        return sb.append("]}").toString();
    }

    /** rest is "<kind>/<folder>.zip" or "<kind>/<folder>/<file>". */
    private void sendPackFile(HttpExchange exchange, String rest) throws IOException {
        String[] parts = rest.split("/");
        if (parts.length < 2 || rest.contains("..")) {
            Http.sendJson(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
            return;
        }
        File kindDir = new File(dataDir, parts[0]);
        byte[] body;
        String type;
        if (parts.length == 2 && parts[1].endsWith(".zip")) {
            File pack = new File(new File(kindDir, parts[1].substring(0, parts[1].length() - 4)), "pack");
            if (!pack.isDirectory()) {
                Http.sendJson(exchange, 404, "{\"code\":404,\"message\":\"no such pack\"}");
                return;
            }
            body = zip(pack);
            type = "application/zip";
        } else {
            File file = new File(kindDir, rest.substring(parts[0].length() + 1));
            if (!file.isFile()) {
                Http.sendJson(exchange, 404, "{\"code\":404,\"message\":\"no such file\"}");
                return;
            }
            body = Files.readAllBytes(file.toPath());
            type = file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The files under dir, named by their path below it. */
    static byte[] zip(File dir) throws IOException {
        List<File> files = new ArrayList<>();
        collect(dir, files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                String name = dir.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }
}
