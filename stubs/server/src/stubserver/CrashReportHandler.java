package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Crash reports: POST /api/crash/report with the report as a JSON object, which must name its
 * errTitle; each report is kept in memory and answered with {code:0, message, received:<count>}.
 * GET /api/crash/report lists the reports received, as a JSON array.
 */
public class CrashReportHandler implements HttpHandler {

    static final String PATH = "/api/crash/report";

    private final List<String> reports = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String report = Http.readBody(exchange).trim();
            if (!report.startsWith("{") || !report.contains("\"errTitle\"")) {
                Http.sendJson(exchange, 400, "{\"code\":1,\"message\":\"not a crash report\"}");
                return;
            }
            int received;
            synchronized (reports) {
                reports.add(report);
                received = reports.size();
            }
            System.out.println("stub server: crash report " + report);
            Http.sendJson(exchange, 200, "{\"code\":0,\"message\":\"ok\",\"received\":" + received + "}");
        } else {
            synchronized (reports) {
                Http.sendJson(exchange, 200, "[" + String.join(",", reports) + "]");
            }
        }
    }
}
