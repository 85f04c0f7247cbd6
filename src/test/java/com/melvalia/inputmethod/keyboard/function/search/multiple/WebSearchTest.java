/*
 * Runs the combined web search panel against the stub server. For "music", the first row shows the
 * result's title and its source label. Tapping the row's input button reports the result's link
 * through onQueryChanged, with no error. A query that matches nothing reports exactly one error
 * and types nothing.
 */
package com.melvalia.inputmethod.keyboard.function.search.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.keyboard.function.search.SearchPanelHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void webResultsShowAndTheTappedResultsLinkIsTyped() throws Exception {
        SearchPanelHost host = new SearchPanelHost();
        MultipleSearchPresenter panel = new MultipleSearchPresenter(host.list.getContext(), host.list, host.container);
        panel.setListener(host);
        panel.search("music", false);

        // row returns null until position 0 is bound and laid out, and the host's await idles the
        // looper and lays out on each turn until then.
        host.await(() -> host.row(0) != null);
        View first = host.row(0);
        assertEquals("Music theory for beginners", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The source label is the site's short name, not its full address.
        assertEquals("example", ((TextView) first.findViewById(R.id.from)).getText().toString());

        first.findViewById(R.id.input).performClick();
        assertEquals("https://www.example.org/music/theory", host.committed.get(0));
        assertEquals(0, host.errors);
    }

    @Test
    public void aQueryThatFindsNothingShowsTheEmptyState() throws Exception {
        SearchPanelHost host = new SearchPanelHost();
        MultipleSearchPresenter panel = new MultipleSearchPresenter(host.list.getContext(), host.list, host.container);
        panel.setListener(host);
        panel.search("zzzz qqqq", false);

        host.await(() -> host.errors == 1);
        // With no results, there is no row whose tap could commit anything.
        assertTrue(host.committed.isEmpty());
    }
}
