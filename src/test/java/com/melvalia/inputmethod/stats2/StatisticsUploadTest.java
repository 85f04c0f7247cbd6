/*
 * Robolectric tests of statistics reporting against the stub server. One sends a function-use
 * record and polls the server's record list until it shows up. It then idles the main looper until
 * the local report file is gone. Another records page views and reads the counts from today's
 * daily JSON file. The third checks that a send leaves today's page-view file in place and unsent.
 * get reads a whole response body, and waitForRecord polls a JSON array of received records.
 */
package com.melvalia.inputmethod.stats2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.stats.cache.PvStatistics;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.FileUtils3;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

    /**
     * The base URL returned by the stub server, shared by every test in the class.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.ensureRunning();
    }

    @Test
    public void recordedFunctionUseReachesTheStatisticsEndpoint() throws Exception {
        // The app's host must be the stub server, or no record could reach it.
        assertEquals(server, ApiConfig.HOST);

        FunctionStatistics.getInstance().setFunctionType(9);
        FunctionStatistics.getInstance().send();

        // Matches a record whose functionType is 9, waiting up to 60 s.
        JSONObject record = waitForRecord(server + "/api/stats/function", "functionType", 9);
        assertEquals(DateUtils.today(), record.getString("statDate"));

        // the answer arrives on the main thread and removes the sent report file
        long deadline = System.currentTimeMillis() + 60000;
        // The loop ends once no file name ends in ".function" or after 60 s; the assertion after
        // it decides the result.
        while (hasReportFile(".function") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(hasReportFile(".function"));
    }

    @Test
    public void dailyPageViewsAreCountedPerTypeInTodaysFile() throws Exception {
        // A first recordPv makes sure today's daily file and entry exist before the counts are
        // read; counts are then compared, not taken as absolute.
        DailyStatistics.getInstance().recordPv(101);
        int before101 = pvCount(101);
        int before203 = pvCount(203);

        DailyStatistics.getInstance().recordPv(101);
        DailyStatistics.getInstance().recordPv(203);

        // Each recordPv adds one to its type's count: if 101 read 3 before, it now reads 4, and
        // 203 moves the same way on its own.
        assertEquals(before101 + 1, pvCount(101));
        assertEquals(before203 + 1, pvCount(203));
    }

    @Test
    public void todaysPageViewFileStaysUntilTheDayIsOver() throws Exception {
        PvStatistics.getInstance().recordPv(41, 2);
        // The file's name is today's date followed by "_41.active".
        File today = new File(HitapApp.initConfig().getFilesDir(), DateUtils.today() + "_41.active");
        assertTrue(today.exists());

        PvStatistics.getInstance().send();
        // A fixed 5 s wait with the looper idled, since the test checks that something does not
        // happen.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A plain text search of the server's JSON for the activity id.
        assertFalse("today's page views were uploaded", get(server + "/api/stats/pv").contains("\"activityId\":41"));
        assertTrue("today's page-view file was removed", today.exists());
    }

    /** The count of the page type in today's daily file, 0 when it has none. */
    private static int pvCount(int type) throws Exception {
        // The daily file holds a JSON object whose "pvs" array lists {type, pv} entries; the first
        // entry with the type wins.
        File file = new File(HitapApp.initConfig().getFilesDir(), DateUtils.today() + ".daily");
        JSONArray pvs = new JSONObject(FileUtils3.readFileToString(file)).getJSONArray("pvs");
        for (int i = 0; i < pvs.length(); i++) {
            if (pvs.getJSONObject(i).getInt("type") == type) {
                return pvs.getJSONObject(i).getInt("pv");
            }
        }
        return 0;
    }

    private static boolean hasReportFile(String suffix) {
        // list() gives null when the directory cannot be read, which counts as no report file.
        String[] names = HitapApp.initConfig().getFilesDir().list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Polls the stub server's list of received records until one has the field's value. */
    private static JSONObject waitForRecord(String url, String field, int value) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            JSONArray records = new JSONArray(get(url));
            for (int i = 0; i < records.length(); i++) {
                // optInt defaults to -1, so records without the field never match a non-negative
                // value.
                if (records.getJSONObject(i).optInt(field, -1) == value) {
                    return records.getJSONObject(i);
                }
            }
            Thread.sleep(100);
        }
        // After 60 s the failure names the field, the value and the URL.
        throw new AssertionError("no " + field + "=" + value + " at " + url);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream();
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\A" delimiter makes the whole stream one token; an empty body has no token and
            // gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } finally {
            // finally disconnects even when reading the body throws.
            connection.disconnect();
        }
    }
}
