/*
 * Checks that the theme preview focuses its editor with the soft keyboard shown, and that tapping
 * back both finishes the activity and hides the keyboard.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.hitap.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThemePreviewTest {

    @Test
    public void previewFocusesItsEditorWithTheKeyboardUpAndBackClosesBoth() {
        // windowFocusChanged(true) after setup reports the window as focused, as it would be on a
        // real screen.
        ActivityController<ThemePreviewActivity> controller =
                Robolectric.buildActivity(ThemePreviewActivity.class).setup().windowFocusChanged(true);
        ThemePreviewActivity activity = controller.get();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 200 ms of virtual time lets posted focus and keyboard work run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(activity.findViewById(R.id.et).isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // The ripple layout hands its click listener to the view it wraps.
        ((ViewGroup) activity.findViewById(R.id.mrl_back)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // Finishing must also hide the soft input, not only close the screen.
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
