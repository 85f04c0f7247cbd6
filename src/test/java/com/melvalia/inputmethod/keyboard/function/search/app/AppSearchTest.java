/*
 * Runs the app search panel against the stub server, which is ensured running once per class. A
 * "weather" query ends with exactly one app row, and the test checks the row's title and download
 * count. Tapping the row's input button reports the app's store-page link through onQueryChanged,
 * which the host records in committed.
 */
package com.melvalia.inputmethod.keyboard.function.search.app;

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
public class AppSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void appsAreListedAndTheChosenAppsLinkIsTyped() throws Exception {
        SearchPanelHost host = new SearchPanelHost();
        AppSearchPresenter panel = new AppSearchPresenter(host.list.getContext(), host.list, host.container);
        panel.setListener(host);
        panel.search("weather", false);

        // the web page about weather carries no app data, so only the app is listed
        host.await(() -> host.row(0) != null);
        assertEquals(1, ((AppSearchAdapter2) host.list.getAdapter()).getData().size());
        View row = host.row(0);
        assertEquals("Weather Now", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The count is shown as plain digits, with no grouping, followed by the word "downloads".
        assertEquals("50000000 downloads", ((TextView) row.findViewById(R.id.download_count)).getText().toString());

        row.findViewById(R.id.input).performClick();
        // get(0) is the first link reported; nothing else has been committed before this tap.
        assertEquals("https://play.google.com/store/apps/details?id=org.example.weather", host.committed.get(0));
    }
}
