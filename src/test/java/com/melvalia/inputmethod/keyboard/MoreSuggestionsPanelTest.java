package com.melvalia.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.imecontrol.ImeHarness;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The more-suggestions panel that the strip's more button opens over FunnyIME's keyboard. The
 * licence-type check leaves the keyboard without key rows in our build, so the letters reach
 * FunnyIME as the KeyboardActionListener calls of a key press (ImeHarness.type).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MoreSuggestionsPanelTest {
    private final ImeHarness h = new ImeHarness();

    @After
    public void stopIme() {
        h.controller.destroy();
    }

    @Test
    public void panelShowsTheFurtherCandidatesAsksForMoreAndTypesTheChosenOne() {
        h.showWindow();
        h.type("th");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        h.inputView.findViewById(R.id.iv_more_sugggestions).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        final ViewGroup grid = h.inputView.findViewById(R.id.candidate_listview);
        final View first = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        final String word = ((TextView) first.findViewById(R.id.symbol_text)).getText().toString();
        assertTrue(word, word.startsWith("th"));
        // all the engine has fits the first page: asking for the next one ends the paging
        assertTrue(((SmartRefreshLayout) h.inputView.findViewById(R.id.container)).isLoadmoreFinished());

        first.performClick();
        ImeHarness.idle();
        assertEquals(word, h.text().trim());
    }
}
