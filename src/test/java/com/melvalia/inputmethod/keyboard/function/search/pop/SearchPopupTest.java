/*
 * Drives the search popup inside a full input-method harness through one scenario whose steps
 * depend on each other. A query shown in the popup is submitted, which closes the popup and fills
 * the result list, and tapping the first result types its link. Reopening with no query shows that
 * earlier query in the history list. A blank submit keeps the popup open with a toast, and a new
 * query made while the video tab is selected switches back to the web tab. The results are polled
 * with layout passes, since they arrive from the stub server asynchronously.
 */
package com.melvalia.inputmethod.keyboard.function.search.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.imecontrol.ImeHarness;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchPopupTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    /**
     * Null until the position has been bound and laid out, which the polling loop below waits on.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void aQueryIsKeptInHistoryAndATappedWebResultsLinkIsTyped() throws Exception {
        ImeHarness harness = new ImeHarness();
        // The function panel's icons come from a theme that the licence-type check keeps from
        // being installed in our build; the test begins behind that theme pass.
        ReflectionHelpers.setField(ReflectionHelpers.getField(KeyboardSwitcher.getInstance(), "newFunctionKeyboardManager"), "needsRefresh", false);
        SearchPopupController popup = KeyboardSwitcher.getInstance().getPopupSearcher();
        View box = harness.inputView.findViewById(R.id.search_container);
        popup.show("music");
        // show with a query puts that query into the popup's editor.
        assertEquals("music", ((TextView) box.findViewById(R.id.editor)).getText().toString());

        box.findViewById(R.id.search).performClick();
        // Submitting hides the popup; the results show in the panel's list, not in the popup.
        assertFalse(popup.isShowing());
        RecyclerView results = harness.inputView.findViewById(R.id.listview);
        // Polls for up to 60 s, laying out through the harness every 20 ms, because rows exist
        // only after a layout pass.
        long deadline = System.currentTimeMillis() + 60000;
        while (row(results, 0) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            harness.layout();
        }
        row(results, 0).findViewById(R.id.input).performClick();
        assertEquals("https://www.example.org/music/theory", harness.text());

        // Opening with null gives no query, so the history list is what shows; the layout pass
        // binds its rows.
        popup.show(null);
        harness.layout();
        RecyclerView history = box.findViewById(R.id.history_list);
        // The history's first row is "music", the one query submitted so far.
        assertEquals("music", ((TextView) row(history, 0).findViewById(R.id.text)).getText().toString());

        // Blank input: a toast asks for a word, and the popup stays.
        ((TextView) box.findViewById(R.id.editor)).setText("");
        box.findViewById(R.id.search).performClick();
        harness.layout();
        assertTrue(popup.isShowing());
        // The toast's text is read from the platform message view inside it and compared with the
        // app's "input a word" string resource.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(harness.inputView.getContext().getString(R.string.note_input), toast.getText().toString());

        // A new query after the video tab starts again on the web tab.
        harness.inputView.findViewById(R.id.bt_video).performClick();
        ((TextView) box.findViewById(R.id.editor)).setText("weather");
        box.findViewById(R.id.search).performClick();
        // The web tab is selected again even though the video tab was chosen just before this
        // search.
        assertTrue(harness.inputView.findViewById(R.id.bt_multiple).isSelected());
    }
}
