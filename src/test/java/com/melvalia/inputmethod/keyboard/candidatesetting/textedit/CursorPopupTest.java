/*
 * Checks the cursor popup that the toolbar's cursor button opens over the input method. Clicks go
 * through the harness's input view and then the popup's own content view, each followed by a
 * main-looper idle so posted handlers run before the editor's selection is read. The harness is
 * rebuilt per test and its controller is destroyed afterwards.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting.textedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.imecontrol.ImeHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The cursor and selection popup that the toolbar's cursor button opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CursorPopupTest {
    private final ImeHarness h = new ImeHarness();

    @After
    public void stopIme() {
        h.controller.destroy();
    }

    private PopupWindow tapCursorButton() {
        h.inputView.findViewById(R.id.menu_strip_move_cursor).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Robolectric records every popup shown in the application; the latest one is taken as the
        // cursor popup because the click has just opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void tap(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void popupMovesTheCursorAndSelects() {
        h.editText.setText("hi there");
        // "hi there" has 8 characters, so the caret starts at the very end and one left move is
        // expected to land on 7.
        h.editText.setSelection(8);
        h.showWindow();
        final PopupWindow popup = tapCursorButton();
        tap(popup, R.id.iv_left);
        assertEquals(7, h.editText.getSelectionStart());
        // After the select switch is on, moving to the first position extends a selection from the
        // caret at 7 back to 0 instead of just moving the caret, giving start 0 and end 7.
        tap(popup, R.id.iv_switch_select);
        tap(popup, R.id.ll_first);
        assertEquals(0, h.editText.getSelectionStart());
        assertEquals(7, h.editText.getSelectionEnd());
    }
}
