/*
 * Runs the video search panel against the stub server for "music". The row at adapter position 1
 * shows its title and date. A first tap on it reveals its action buttons, and the insert button
 * reports the watch link through onQueryChanged. The stub server returns the three videos as a
 * single page, so scrolling to the end shows the footer's end marker and the data stays at three
 * items.
 */
package com.melvalia.inputmethod.keyboard.function.search.video;

import static org.junit.Assert.assertEquals;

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
public class VideoSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void videosAreListedAndTheChosenVideosLinkIsTyped() throws Exception {
        SearchPanelHost host = new SearchPanelHost();
        VideoSearchController panel = new VideoSearchController(host.list.getContext(), host.list, host.container);
        panel.setListener(host);
        panel.search("music", false);

        // Waits for the second row, since it is the one checked below.
        host.await(() -> host.row(1) != null);
        View row = host.row(1);
        assertEquals("Guitar music lesson 1", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2018-11-20", ((TextView) row.findViewById(R.id.date)).getText().toString());

        // a tap on the video shows its buttons; "insert" types the watch link
        row.performClick();
        // The first tap on the row only reveals its buttons; nothing is committed until insert is
        // pressed.
        assertEquals(View.VISIBLE, row.findViewById(R.id.action_container).getVisibility());
        row.findViewById(R.id.input).performClick();
        assertEquals("https://youtube.com/watch?v=vidMusic002", host.committed.get(0));

        // the three videos are one page: the list's footer marks the end instead of loading it again
        VideoSearchAdapter2 adapter = (VideoSearchAdapter2) host.list.getAdapter();
        host.list.scrollToPosition(adapter.getItemCount() - 1);
        // Waits for the last adapter position to be laid out after the scroll, because that row
        // holds the footer.
        host.await(() -> host.row(adapter.getItemCount() - 1) != null);
        assertEquals(View.VISIBLE, host.row(adapter.getItemCount() - 1).findViewById(R.id.search_load_more_end).getVisibility());
        // The data is still exactly 3 after the end was reached, so no further page was appended.
        assertEquals(3, adapter.getData().size());
    }
}
