package com.melvalia.inputmethod.imecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.theme.ThemeManager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The hi_IN keyboard's mode key opens the mode popup, and choosing a mode there reloads the
 * keyboard in that mode. The licence-type check leaves the INI layouts without key rows in our
 * build, so the mode key reaches FunnyIME as the calls a key press makes (ImeHarness.tap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HindiKeyboardTest {
    private ImeHarness h;

    @After
    public void stop() {
        KeyboardProperties.CurLanguage.setValueAndCommit("en_US");
        h.controller.destroy();
    }

    @Test
    public void modePopupSwitchesTheKeyboardsMode() {
        KeyboardProperties.CurLanguage.setValueAndCommit("hi_IN");
        h = new ImeHarness();
        ThemeManager2.getInstance().setSelectedKeyboard("hi_IN", 1);
        h.ime.reloadKeyboard();
        assertFalse(h.keyboard().mId.isCombinationKeyboard());
        h.showWindow();

        h.tap(-48);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rl_hindi_qwert).performClick();
        ImeHarness.idle();

        assertFalse(popup.isShowing());
        assertEquals(2, ThemeManager2.getInstance().getSelectedKeyboard("hi_IN"));
        // Hindi with the QWERTY letters: the keyboard is rebuilt as a combination keyboard.
        assertTrue(h.keyboard().mId.isCombinationKeyboard());
    }
}
