/*
 * Checks that the fetcher's close listener holds an action back. After showImmediately with a
 * loaded ad, onClose runs only once the ad dialog is dismissed; with nothing loaded, it runs at
 * once. Setting the stub.ads.fill property to "false" makes the next load come back empty, as the
 * assertions expect.
 */
package com.daldarel.adhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.melvalia.inputmethod.InterstitialAdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdFetcherTest {

    @After
    public void tearDown() {
        // The property is process-wide, so it is cleared for the tests that follow.
        System.clearProperty("stub.ads.fill");
    }

    @Test
    public void guardedActionGoesOnAfterTheAdClosesOrFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdManager.getInstance().init(activity);
        final InterstitialAdFetcher fetcher = InterstitialAdFetcher.get();
        // Lets the fetcher's pending load finish on the main looper before isLoaded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the anonymous listener count its calls.
        final int[] actions = {0};
        fetcher.setAdOpenListener(new AdOpenListener() {
            @Override
            public void onClose() {
                actions[0]++;
            }
        });

        assertTrue(fetcher.isLoaded());
        fetcher.showImmediately();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("the action waits for the ad", 0, actions[0]);

        // Set before the dismiss, so any load the close starts finds no fill.
        System.setProperty("stub.ads.fill", "false");
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, actions[0]);
        assertFalse("no network fills the next one", fetcher.isLoaded());

        fetcher.showImmediately();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("without an ad the action goes on at once", 2, actions[0]);
    }
}
