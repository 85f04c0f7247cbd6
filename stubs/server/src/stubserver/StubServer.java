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
