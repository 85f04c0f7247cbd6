/*
 * Robolectric tests of install-referrer handling. A broadcast carrying the referrer extra writes
 * its utm_source value to HiTapReferralReceiver.sourceFilePath and passes the still-encoded string
 * to Adjust's receiver. The marketing stat then reports source and group to the stub server. A
 * referrer-less intent stores "none".
 */
package com.melvalia.inputmethod.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.melvalia.inputmethod.StubServerRecords;
import com.melvalia.inputmethod.stats2.MarketingStat;
import com.melvalia.inputmethod.util.FileUtils3;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void installReferrerIsStoredAndReported() throws Exception {
        // URL-encoded as the store delivers it. Once decoded, it gives utm_source=partner_a,
        // utm_source_group=group_b and a bare utm_medium with no value.
        String referrer = URLEncoder.encode("utm_source=partner_a&utm_source_group=group_b&utm_medium", "UTF-8");
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.putExtra("referrer", referrer);
        // Deleting the file first means the read below reflects only this broadcast.
        new File(HiTapReferralReceiver.sourceFilePath).delete();

        // A broadcast, not a direct onReceive, so every receiver registered for the action gets
        // it, Adjust's included.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("partner_a", FileUtils3.readFileToString(new File(HiTapReferralReceiver.sourceFilePath)));
        // Adjust's receiver keeps the referrer exactly as sent, still encoded.
        assertEquals(referrer, AdjustReferrerReceiver.getLastReferrer());
        MarketingStat.getInstance().send();
        // The record is found by spreadCode partner_a; its spreadGroup must be the decoded
        // group_b.
        assertEquals("group_b", StubServerRecords.waitForRecord("/api/stats/marketing", "spreadCode", "partner_a")
                .getString("spreadGroup"));
    }

    @Test
    public void missingReferrerStoresNone() {
        new File(HiTapReferralReceiver.sourceFilePath).delete();

        // A direct call with no referrer extra at all.
        new HiTapReferralReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER"));

        assertEquals("none", FileUtils3.readFileToString(new File(HiTapReferralReceiver.sourceFilePath)));
    }
}
