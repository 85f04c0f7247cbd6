/*
 * Checks that tapping the first item on the fast-input bar's first page and then the first item on
 * its second page types both into the bound editor. The test shows the input method window first,
 * because the bar's ViewPager fills its pages only once the window is shown. page() selects a page
 * and finds its list, and the harness is destroyed after each test.
 */
package com.melvalia.inputmethod.fastinput;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.imecontrol.ImeHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The fast-input bar above FunnyIME's keyboard, filled from R.xml.fast_input_init. The bar is
 * off on screens of 540 px or less, so the host is a phone of 1080x1920.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FastInputBarTest {
    private final ImeHarness h = new ImeHarness();

    @After
    public void stopIme() {
        h.controller.destroy();
    }

    /**
     * Switches to the page without animation and lets 100 ms of main-looper time pass so the pager
     * lays it out. It then picks the child whose left edge is index times the pager width; for
     * example, page 1 on a 1080 px wide pager is the child whose left edge is at 1080.
     */
    private RecyclerView page(int index) {
        final ViewPager bar = h.inputView.findViewById(R.id.keyboard_view_fast);
        bar.setCurrentItem(index, false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getLeft() == index * bar.getWidth()) {
                return (RecyclerView) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + index);
    }

    @Test
    public void emojiAndDigitFromTheBarAreTyped() {
        h.showWindow();
        page(0).getChildAt(0).performClick();
        page(1).getChildAt(0).performClick();
        ImeHarness.idle();
        // The expected text is the first page's entry followed by the digit from the second page,
        // in tap order.
        assertEquals("\uD83D\uDE021", h.text());
    }
}
