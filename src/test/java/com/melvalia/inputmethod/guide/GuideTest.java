package com.melvalia.inputmethod.guide;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.melvalia.inputmethod.imecontrol.ImeHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The first-use guides over FunnyIME's keyboard. The licence-type check leaves the keyboard
 * without key rows in our build, so the keys reach FunnyIME as the KeyboardActionListener calls
 * of a key press (ImeHarness.tap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuideTest {
    private final ImeHarness h = new ImeHarness();

    @After
    public void stopIme() {
        h.controller.destroy();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void slideToDeleteGuideShowsOnlyOnce() {
        h.showWindow();
        h.type("ab");
        h.tap(-5);
        final PopupWindow guide = latestPopup();
        assertTrue(guide.isShowing());
        guide.dismiss();
        h.tap(-5);
        assertSame(guide, latestPopup());
    }
}
