/*
 * Opens the resize frame through the settings grid's tile at index 4 and drags its top edge 150 px
 * upward, checking that the keyboard height in the layout parameters grew. Starting input again
 * must then report the same height, which shows the new height was stored and not only applied.
 */
package com.melvalia.inputmethod.keyboard.resize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvalia.inputmethod.imecontrol.ImeHarness;
import com.melvalia.inputmethod.keyboard.candidatesetting.SettingsGridTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The resize frame that the settings grid's resize tile opens over FunnyIME's keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class KeyboardResizeTest {
    private final ImeHarness h = new ImeHarness();

    @After
    public void stopIme() {
        h.controller.destroy();
    }

    /**
     * Sends whole-pixel coordinates to the frame's own dispatch, so its touch handling sees a full
     * down, move and up gesture.
     */
    private static void touch(View view, int action, int x, int y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent me = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(me);
        me.recycle();
    }

    @Test
    public void draggingTheTopEdgeMakesTheKeyboardTallerAndTheHeightIsKept() {
        h.showWindow();
        SettingsGridTest.tapTile(h, 4);
        // The frame is the content of the latest popup window, the one the resize tile has just
        // shown.
        final View frame = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final int before = h.ime.getKeyboardLayoutParams().keyboardHeight;

        // Reads the frame's private bounds by reflection; the touches use its coordinates
        // directly. With a top of 300, the press lands at y 302, 2 px inside the edge, and the
        // move and release land at y 150.
        final Rect bounds = ReflectionHelpers.getField(frame, "bounds");
        final int x = bounds.centerX();
        touch(frame, MotionEvent.ACTION_DOWN, x, bounds.top + 2);
        touch(frame, MotionEvent.ACTION_MOVE, x, bounds.top - 150);
        touch(frame, MotionEvent.ACTION_UP, x, bounds.top - 150);
        // Runs what the release posted, so the new height is in place before it is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        final int after = h.ime.getKeyboardLayoutParams().keyboardHeight;
        // On failure the message shows both heights, as before -> after.
        assertTrue(before + " -> " + after, after > before);

        // a new input view reads the size the resize stored
        h.startInput();
        // The fresh input view reads the stored height back, so it equals the height after the
        // drag.
        assertEquals(after, h.ime.getKeyboardLayoutParams().keyboardHeight);
    }
}
