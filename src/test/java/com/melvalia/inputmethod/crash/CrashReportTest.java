/*
 * Drives a crash through CrashHandler and follows it to the stub server. The handler must write a
 * .cr report file in the app's files folder and pass the exception on to the handler that was the
 * default before init. A forced stats run then uploads the report. The report must arrive with the
 * crash's message as its title and the exception class in its log, and after that no report files
 * may remain. The stub server is started once per class before the test.
 */
package com.melvalia.inputmethod.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.StubServerRecords;
import com.melvalia.inputmethod.stats3.StatsScheduler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void crashIsRecordedAndSentAtNextStart() throws Exception {
        // installed by the application at start
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        final AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // This is installed before init is called, and the assert after the crash expects the
        // exception to reach this lambda.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.set(ex));
        CrashHandler.getInstance().init(HitapApp.initConfig());
        IllegalStateException crash = new IllegalStateException("keyboard crashed");

        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, passedOn.get());
        assertTrue(reportFiles() > 0);

        // a new start of the app: no upload has run in this process yet
        ReflectionHelpers.setStaticField(StatsScheduler.class, "lastRunTime", -1L);
        // With lastRunTime cleared above, the scheduler counts the upload as due.
        StatsScheduler.runIfDue();
        assertTrue(StubServerRecords.waitForRecord("/api/crash/report", "errTitle", "keyboard crashed")
                .getString("errLog").contains("IllegalStateException"));
        // The server record can show up before the sent files are gone, so the count is polled for
        // up to 60 seconds, idling the main looper between checks.
        long deadline = System.currentTimeMillis() + 60000;
        while (reportFiles() > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, reportFiles());
    }

    private static int reportFiles() {
        // Only names ending in .cr count. File.list returns null when the folder can't be listed,
        // and that is counted as zero.
        String[] names = HitapApp.initConfig().getFilesDir().list((dir, name) -> name.endsWith(".cr"));
        return names == null ? 0 : names.length;
    }
}
