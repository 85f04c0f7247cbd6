/*
 * Robolectric test of the news page. Starting VcNewsActivity with a vc_news_url extra loads that
 * URL into its WebView. Back then shows an exit dialog fragment rather than finishing, and that
 * dialog's quit button finishes the activity.
 */
package com.melvalia.inputmethod.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.hitap.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VcNewsActivityTest {

    @Test
    public void newsPageOpensItsUrlAndLeavesThroughTheExitAd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VcNewsActivity.class)
                .putExtra("vc_news_url", "http://news.example/today.html");
        // setup() drives the activity through create, start and resume, so its views and WebView
        // load are in place before the checks.
        ActivityController<VcNewsActivity> controller = Robolectric.buildActivity(VcNewsActivity.class, intent).setup();
        VcNewsActivity activity = controller.get();

        WebView page = (WebView) activity.findViewById(R.id.wb_news);
        assertEquals("http://news.example/today.html", shadowOf(page).getLastLoadedUrl());

        // back shows the exit ad first; leaving it closes the page
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Draining the looper lets the dialog fragment's transaction run, so the tag lookup below
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The exit dialog is found by the tag it is shown under, "KeyboardGridView".
        DialogFragment exitAd = (DialogFragment) activity.getFragmentManager().findFragmentByTag("KeyboardGridView");
        exitAd.getDialog().findViewById(R.id.quit_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
