package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend (the URLs of com.melvalia.inputmethod.ApiConfig), on the
 * JDK's HttpServer, bound to the loopback address. Each API group is one handler class,
 * registered in {@link #registerHandlers()} under its path prefix.
 *
 * Run: java -cp <classes> stubserver.StubServer [port [dataDir]]   (port 0 = a free port)
 * It prints "stub server port N" and serves until stopped. The app finds it through the system
 * property hitap.api.host, e.g. -Dhitap.api.host=http://127.0.0.1:N
 */
public class StubServer {

    /** The app's setting for the backend's host (see ApiConfig). */
    public static final String HOST_PROPERTY = "hitap.api.host";
    private static final String RUNNING_PROPERTY = "stubserver.running";

    private final HttpServer server;
    private final File dataDir;
    private final StatsHandler statsHandler = new StatsHandler();

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.setExecutor(Executors.newCachedThreadPool());
        registerHandlers();
    }

    /** One line per API group: the path prefix and the handler that answers under it. */
    private void registerHandlers() {
        add("/api/stats/", statsHandler);
        PackHandler packHandler = new PackHandler(dataDir);
        add(PackHandler.SOUND_LIST, packHandler);
        add(PackHandler.FONT_LIST, packHandler);
        add(PackHandler.STICKER_LIST, packHandler);
        add(PackHandler.EMOJI_INFO, packHandler);
        add(PackHandler.EXTRA, packHandler);
        add(PackHandler.PACKS, packHandler);
        add("/customsearch/v1", new WebSearchHandler(dataDir));
        add("/youtube/v3/search", new VideoSearchHandler(dataDir));
        add("/v1/gifs/search", new GifSearchHandler(dataDir));
        add(TranslateHandler.PREFIX, new TranslateHandler(dataDir));
        add(SearchMediaHandler.PREFIX, new SearchMediaHandler(dataDir));
        add(UpgradeHandler.PREFIX, new UpgradeHandler(dataDir));
        add(LanguageConfigHandler.PREFIX, new LanguageConfigHandler(dataDir));
        add(CrashReportHandler.PATH, new CrashReportHandler());
        add(CommentHandler.PREFIX, new CommentHandler(dataDir));
        add(UploadHandler.PREFIX, new UploadHandler());
        ThemeStoreHandler themeStoreHandler = new ThemeStoreHandler(dataDir);
        add(ThemeStoreHandler.ITEMS_PATH, themeStoreHandler);
        add(ThemeStoreHandler.SIZED_PATH, themeStoreHandler);
        add(ThemeStoreHandler.FILES_PATH, themeStoreHandler);
        add(ThemeStoreHandler.HAS_NEW_PATH, themeStoreHandler);
    }

    private void add(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
    }

    /** Starts a server on the port (0 = a free one) that serves files from dataDir. */
    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer stub = new StubServer(port, dataDir);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's hitap.api.host setting, e.g. "http://127.0.0.1:40123". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    public StatsHandler getStatsHandler() {
        return statsHandler;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * For tests: makes sure one server runs in this JVM and returns its base URL. The app reads
     * the host once (ApiConfig), so every test of a JVM must use the same server: when
     * hitap.api.host is already set, the server is started on that port (0: a free one; or taken as running,
     * if a test of this JVM started it), otherwise on a free port, and hitap.api.host is set to
     * it. The JVM-wide system properties carry this across Robolectric's class loaders.
     */
    public static synchronized String ensureRunning() throws IOException {
        String running = System.getProperty(RUNNING_PROPERTY);
        if (running != null) {
            return running;
        }
        String host = System.getProperty(HOST_PROPERTY);
        int port = host == null ? 0 : java.net.URI.create(host).getPort();
        StubServer stub;
        try {
            stub = start(Math.max(port, 0), defaultDataDir());
        } catch (java.net.BindException e) {
            // Robolectric restores the system properties after each test class, so a server an
            // earlier class of this JVM started is found by its port.
            if (port <= 0) throw e;
            System.setProperty(RUNNING_PROPERTY, host);
            return host;
        }
        System.setProperty(HOST_PROPERTY, stub.getBaseUrl());
        System.setProperty(RUNNING_PROPERTY, stub.getBaseUrl());
        return stub.getBaseUrl();
    }

    /** The default data folder: stubs/server/data below the working directory. */
    public static File defaultDataDir() {
        return new File("stubs/server/data");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        StubServer stub = start(port, dataDir);
        System.out.println("stub server port " + stub.getPort());
        System.out.flush();
    }
}
