/*
 * Drags the split operation onto a clip and types one of the words it yields. With text on the
 * clipboard and the clipboard panel open, a drag-started event goes through the list and a drop
 * goes straight to the first clip row, both carrying the split operation as local state. The word
 * chips fill their container asynchronously, so the test polls until chips appear. It then taps
 * the "brave" chip with a down and an up event at its centre and presses insert, expecting only
 * that word to be typed.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.imecontrol.ImeHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The sentence splitter of FunnyIME's function panel: the split button dragged onto a clip of
 * the clipboard panel (the drop is delivered to the clip, as the system's drag and drop ends).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SplitPanelTest {
    private final ImeHarness h = new ImeHarness();

    @After
    public void stopIme() {
        h.controller.destroy();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends a touch to the container, not to the chip, so the container's own touch handling has
     * to pick the chip from the point. getLeft and the like are relative to the parent, which is
     * this container: a chip spanning x 100 to 300 and y 0 to 60 is touched at (200, 30).
     */
    private static void touch(View view, int action, View chip) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent me = MotionEvent.obtain(now, now, action,
                (chip.getLeft() + chip.getRight()) / 2f, (chip.getTop() + chip.getBottom()) / 2f, 0);
        view.dispatchTouchEvent(me);
        // Returns the pooled event once dispatch is done.
        me.recycle();
    }

    private static DragEvent drag(int action) {
        // Builds a drag event with the given action and ClipboardBottomOp.SPLIT as its local
        // state.
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(ClipboardBottomOp.SPLIT).build();
    }

    @Test
    public void clipIsSplitIntoWordChipsAndAChosenChipIsTyped() throws Exception {
        h.showWindow();
        ((ClipboardManager) h.ime.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "Hello brave new world"));
        idle();
        h.inputView.findViewById(R.id.menu_strip_clipboard).performClick();
        idle();
        final RecyclerView list = h.inputView.findViewById(R.id.clipboard_view);
        // Lets the list's rows see a drag begin before the drop, as the platform does before any
        // drop is delivered.
        list.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED));
        final View clip = list.getChildAt(0);
        clip.dispatchDragEvent(drag(DragEvent.ACTION_DROP));

        final ViewGroup chips = h.inputView.findViewById(R.id.fragment_sentence_view);
        // Polls at most 3000 times, with a 20 ms real sleep and a looper run each time (about 60
        // s), until at least one chip exists.
        for (int i = 0; i < 3000 && chips.getChildCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        View brave = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            // contentEquals compares the chip's text as any CharSequence, styled or not.
            if ("brave".contentEquals(((TextView) chips.getChildAt(i)).getText())) {
                brave = chips.getChildAt(i);
            }
        }
        touch(chips, MotionEvent.ACTION_DOWN, brave);
        touch(chips, MotionEvent.ACTION_UP, brave);
        idle();
        // Insert commits the tapped chip, so the typed text is just "brave" and not the whole
        // clip.
        h.inputView.findViewById(R.id.bt_insert).performClick();
        idle();
        assertEquals("brave", h.text());
    }
}
