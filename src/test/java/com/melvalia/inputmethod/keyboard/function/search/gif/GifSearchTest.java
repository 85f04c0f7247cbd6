/*
 * Runs the GIF search panel against the stub server. One test covers paging and sharing: the list
 * first holds ten GIFs, and bringing its last position into view fetches the remaining four.
 * Tapping the first row then reports a local file through onQuerySubmitted, whose bytes must equal
 * those of the served red GIF. The other test checks that a query with no GIFs ends in exactly one
 * onError report and nothing shared.
 */
package com.melvalia.inputmethod.keyboard.function.search.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvalia.inputmethod.keyboard.function.search.SearchPanelHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GifSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void gifsLoadMoreOnScrollAndTheChosenOneIsShared() throws Exception {
        SearchPanelHost host = new SearchPanelHost();
        GifSearchController panel = new GifSearchController(host.list.getContext(), host.list, host.container);
        panel.setListener(host);
        panel.search("cat", false);

        // 14 GIFs are tagged cat: a first page of 10, then the rest once the list end is reached
        host.await(() -> host.list.getAdapter() != null && ((GifSearchAdapter2) host.list.getAdapter()).getData().size() >= 10);
        GifSearchAdapter2 adapter = (GifSearchAdapter2) host.list.getAdapter();
        // Reaching the list end is what starts the next page: 10 on the first page plus 4 more
        // gives the 14 the wait expects.
        host.list.scrollToPosition(adapter.getItemCount() - 1);
        host.await(() -> adapter.getData().size() == 14);

        host.await(() -> host.row(0) != null);
        host.row(0).performClick();
        host.await(() -> !host.submitted.isEmpty());
        // The submitted entry is a file path, and a full byte comparison shows the downloaded file
        // matches the served one.
        File shared = new File(host.submitted.get(0));
        byte[] served = Files.readAllBytes(new File(StubServer.defaultDataDir(), "search/media/gif_red.gif").toPath());
        assertArrayEquals(served, Files.readAllBytes(shared.toPath()));
        // No error is reported on either page load or on the share.
        assertEquals(0, host.errors);
    }

    @Test
    public void aQueryWithoutGifsShowsTheEmptyState() throws Exception {
        SearchPanelHost host = new SearchPanelHost();
        GifSearchController panel = new GifSearchController(host.list.getContext(), host.list, host.container);
        panel.setListener(host);
        panel.search("nothingatall", false);

        host.await(() -> host.errors == 1);
        assertTrue(host.submitted.isEmpty());
    }
}
