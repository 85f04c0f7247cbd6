/*
 * A keyboard settings grid is built with one ad entry, and the test checks that the entry stays
 * and holds its ad view when the ad fills. It also checks that the entry is removed when the
 * stubbed ad fill is turned off through a system property. Both tests build the grid through
 * showGridWithAdRow, which sets up the ad SDK and adapter and then idles the looper.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.daldarel.Sdk;
import com.daldarel.adhub.AdHub;
import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CandidateAdRowTest {

    @After
    public void tearDown() {
        // The fill switch is a JVM-wide property, so it is cleared to keep the next test on the
        // default fill.
        System.clearProperty("stub.ads.fill");
    }

    /** The keyboard's settings grid with one ad entry, laid out as the panel lays out its grid. */
    private GridView showGridWithAdRow(List<BaseStoreItem> items) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad SDK and its hub are set up on the activity before the adapter with the ad entry
        // is made.
        Sdk.init(activity, R.xml.remote_config, false);
        AdHub.getSingletonBuilder(activity).build();
        items.add(new AdStoreItem());
        CandidateSettingAdapter adapter = new CandidateSettingAdapter(activity, items);
        // Items of 300 by 270 in 3 columns fit across the 1000-wide grid.
        adapter.setItemSize(300, 270);
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        activity.setContentView(grid, new ViewGroup.LayoutParams(1000, 1000));
        grid.setAdapter(adapter);
        // Idling for a second lets the ad result come back on the main looper and update the
        // adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return grid;
    }

    @Test
    public void filledAdShowsInItsRow() {
        List<BaseStoreItem> items = new ArrayList<>();
        GridView grid = showGridWithAdRow(items);
        // A filled ad keeps its entry, so the adapter still counts it.
        assertEquals(1, grid.getAdapter().getCount());
        View adView = ((AdStoreItem) items.get(0)).adView;
        assertNotNull(adView.findViewById(R.id.native_ad_title));
        assertNotNull("the ad is put into a row of the grid", adView.getParent());
    }

    @Test
    public void noFillRemovesTheAdRow() {
        // This is set before the grid is built, so the ad load already sees it.
        System.setProperty("stub.ads.fill", "false");
        GridView grid = showGridWithAdRow(new ArrayList<BaseStoreItem>());
        assertEquals(0, grid.getAdapter().getCount());
    }
}
