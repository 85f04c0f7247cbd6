/*
 * Loads a native ad for a placement through a NativeAdHelper added to AdManager, then shows it
 * with AdFragmentDialog. The tests check the dialog's title, that showing uses the ad up, and that
 * quit_button runs the close Runnable. They also check that a dialog survives an activity recreate
 * and still closes from cancel_ad, and that with stub.ads.fill at "false" nothing is loaded.
 */
package com.melvalia.ad.adUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.ad.AdManager;
import com.melvalia.ad.NativeAdHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentDialogTest {

    @After
    public void tearDown() {
        // The fill property is process-wide, so it is cleared after each test.
        System.clearProperty("stub.ads.fill");
    }

    private void loadAd(Activity activity, String placement) {
        HashMap<String, String> placements = new HashMap<>();
        placements.put(placement, ".NATIVE_AD");
        NativeAdHelper helper = new NativeAdHelper();
        // Added before loadAds, so the ad this helper loads is the one AdManager.hasAd reports on.
        AdManager.getInstance().addAdHelper(helper);
        helper.loadAds(activity, placements);
        // Runs the load on the main looper before hasAd is asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogAdOpensAndClosesThroughItsCloseAction() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        loadAd(activity, "exit_dialog");
        assertTrue(AdManager.getInstance().hasAd("exit_dialog"));
        final boolean[] closed = {false};

        AdFragmentDialog.show(activity, "exit_dialog", new Runnable() {
            @Override
            public void run() {
                // The Runnable does the dismissal itself, finding the dialog fragment by the tag
                // "KeyboardGridView".
                closed[0] = true;
                ((AdFragmentDialog) activity.getFragmentManager().findFragmentByTag("KeyboardGridView")).dismiss();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ad exit_dialog", ((TextView) dialog.findViewById(R.id.native_ad_title)).getText().toString());
        // Showing uses up the placement's ad, so hasAd turns false.
        assertFalse("an ad is shown once", AdManager.getInstance().hasAd("exit_dialog"));

        dialog.findViewById(R.id.quit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shownDialogSurvivesRotationAndStillCloses() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        loadAd(controller.get(), "exit_rotate");
        AdFragmentDialog.show(controller.get(), "exit_rotate", new Runnable() {
            @Override
            public void run() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // Destroys and rebuilds the activity; the latest dialog after the rebuild is expected to
        // be showing.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // This test's Runnable does nothing, so the close here comes from the dialog's own
        // handling of cancel_ad.
        dialog.findViewById(R.id.cancel_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noFillLeavesNoAdToShow() {
        System.setProperty("stub.ads.fill", "false");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        loadAd(activity, "exit_nofill");
        assertFalse(AdManager.getInstance().hasAd("exit_nofill"));
    }
}
