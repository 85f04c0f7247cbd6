/*
 * A Robolectric test records one keyboard item statistic and one sticker statistic, then resets
 * the scheduler's last-run time as on a fresh start. It then starts an input session and polls the
 * stub server until both records arrive.
 */
package com.melvalia.inputmethod.stats3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.StubServerRecords;
import com.melvalia.inputmethod.stats.cache.ItemStatistics;
import com.melvalia.inputmethod.stats2.StickerStat;
import com.melvalia.inputmethod.upload.UploadManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatsSchedulerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void statisticsFromTypingAndSettingsReachTheServerAtTheNextUpload() throws Exception {
        UploadManager uploads = UploadManager.getInstance(RuntimeEnvironment.getApplication());
        uploads.init();
        // typing: an item copied on the keyboard; settings: a sticker downloaded in the store
        ItemStatistics.getInstance().recordItem(1, "copied words");
        StickerStat.getInstance().recordEvent(301, "download");
        Thread.sleep(200);
        // a new start of the app: no upload has run in this process yet
        ReflectionHelpers.setStaticField(StatsScheduler.class, "lastRunTime", -1L);

        // An input session start is what sets off the upload in this test.
        uploads.recordInputSession(new EditorInfo(), null);

        // The sticker record is found by its action, and its id must be the 301 recorded above.
        assertEquals(301, StubServerRecords.waitForRecord("/api/stats/sticker", "action", "download").getInt("stickerId"));
        long deadline = System.currentTimeMillis() + 60000;
        // Polls every 100 ms for up to 60 s; the assertion after the loop repeats the check, so a
        // timeout fails the test.
        while (!StubServerRecords.get(ApiConfig.HOST + "/api/stats/item").contains("copied words")
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(StubServerRecords.get(ApiConfig.HOST + "/api/stats/item").contains("copied words"));
    }
}
