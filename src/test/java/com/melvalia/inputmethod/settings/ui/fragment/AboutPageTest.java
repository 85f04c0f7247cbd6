/*
 * Tests the about page of the settings screen: the version text, the feedback and share intents,
 * the statistics switch, and both outcomes of the update check. Pages come from
 * KeyboardPageTest.page, which opens the settings activity with the page's tag.
 * StubServer.ensureRunning is called once before the tests.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.StatsProperties;
import com.melvalia.inputmethod.settings.ui.activity.SetupHost;
import com.melvalia.inputmethod.view.Switch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    /**
     * Returns the latest dialog's dialog_title text, or null when no dialog has been shown or the
     * dialog has no such view.
     */
    private static String latestDialogTitle() {
        TextView title = ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndOpensFeedbackAndShare() {
        View page = KeyboardPageTest.page("about");
        Activity activity = (Activity) page.getContext();
        // The version line is setting_descp_update formatted with "1.0".
        assertEquals(activity.getString(R.string.setting_descp_update, "1.0"),
                ((TextView) page.findViewById(R.id.version_code)).getText().toString());

        page.findViewById(R.id.about_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback intent's data is a mailto URI built from app_feedback_email.
        assertEquals("mailto:" + activity.getString(R.string.app_feedback_email), mail.getDataString());

        page.findViewById(R.id.about_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.hitap.inputmethod"));

        // A tap on the statistics switch works as a tap on its row: switch and stored choice follow.
        boolean stats = StatsProperties.pref_send_statistics.getValue();
        View row = page.findViewById(R.id.setting_function_item_rl);
        Switch statsSwitch = row.findViewById(R.id.cb);
        // The touch lands at the switch's centre, worked out from its left and top in its parent's
        // coordinates, and is sent to the row, not to the switch.
        float x = statsSwitch.getLeft() + statsSwitch.getWidth() / 2f;
        float y = statsSwitch.getTop() + statsSwitch.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up 50 ms after the down, at the same point, makes a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the touch posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!stats, StatsProperties.pref_send_statistics.getValue());
        assertEquals(!stats, statsSwitch.isChecked());
    }

    @Test
    public void updateCheckSaysWhenThereIsNothingNew() {
        // With no newer version recorded, the check is expected to answer with the
        // setting_update_no toast.
        DefaultProperties.pref_has_new_version.setValueAndApply(false);
        View page = KeyboardPageTest.page("about");
        page.findViewById(R.id.about_update).performClick();
        assertEquals(page.getContext().getString(R.string.setting_update_no), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersTheServersNewerVersion() throws Exception {
        // The keyboard is first set enabled and chosen, as after setup.
        SetupHost.keyboardChosen();
        DefaultProperties.pref_has_new_version.setValueAndApply(true);
        View page = KeyboardPageTest.page("about");
        page.findViewById(R.id.about_update).performClick();
        // The main thread runs what is due while the server answers (the clock stays, so the
        // screen's own check on start does not run).
        String offer = page.getContext().getString(R.string.find_new_version);
        // Polls for up to 1200 × 50 ms = 60 s of real time and runs the main looper's due tasks
        // after each sleep, until the offer dialog's title appears.
        for (int i = 0; i < 1200 && !offer.equals(latestDialogTitle()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with the last title seen if the offer never came.
        assertEquals(offer, latestDialogTitle());
    }
}
