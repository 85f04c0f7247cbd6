/*
 * Robolectric tests of the theme store page with the stub server. One scrolls the store list to
 * its end twice. It checks that paging stops at 3 themes, with load-more turned off and the
 * no-more footer left hidden. The other sets a theme file's date in the server's data and runs the
 * new-theme check. It then waits for the store's new flag and the stored server date.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.StatsProperties;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.bean.NormalThemeItem;
import com.melvalia.inputmethod.settings.ui.adapter.StoreFragmentAdapter2;
import com.melvalia.inputmethod.theme.ThemeScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Instant;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
// A short screen, so the list does not fit and can be scrolled to its end.
@Config(qualifiers = "w320dp-h320dp")
public class ThemeStoreTest {

    /**
     * Runs once for the class; both tests use the same running server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void themesLoadPageByPageUntilTheListEnds() throws Exception {
        HitapSettingsActivity activity = Robolectric.buildActivity(HitapSettingsActivity.class).setup().get();
        ThemeStoreFragment store = ThemeScreens.fragment(activity, ThemeStoreFragment.class);
        final RecyclerView list = store.getView().findViewById(R.id.theme_listview);
        final StoreFragmentAdapter2 adapter = (StoreFragmentAdapter2) list.getAdapter();
        // The stub serves two themes a page: 101 and 102 first.
        ThemeScreens.waitUntil(() -> ThemeScreens.rows(adapter) == 2);
        // getItem counts data items only, so index 0 is theme 101 even with a banner header in
        // front.
        assertEquals("101", ((NormalThemeItem) adapter.getItem(0)).getThemeBean().themeId);

        // Scrolling to the end asks for page 2 (theme 103), then page 3, which is empty: the end.
        list.scrollBy(0, 10000);
        // 10000 px is far past the end of the short list, so the scroll reaches its end and asks
        // for the next page.
        ThemeScreens.waitUntil(() -> ThemeScreens.rows(adapter) == 3);
        assertEquals("103", ((NormalThemeItem) adapter.getItem(2)).getThemeBean().themeId);
        list.scrollBy(0, 10000);
        // Load-more being turned off shows that the empty third page was seen; only then is the
        // final count checked.
        ThemeScreens.waitUntil(() -> !((com.scwang.smartrefresh.layout.SmartRefreshLayout)
                store.getView().findViewById(R.id.refreshlayout)).isEnableLoadmore());
        assertEquals(3, ThemeScreens.rows(adapter));
        // The no-more footer stays hidden even once the list has ended.
        assertEquals(View.GONE, store.getView().findViewById(R.id.ll_no_more).getVisibility());
    }

    @Test
    public void theStoreIsMarkedNewWhenItsNewestThemesDateChanges() throws Exception {
        // Theme 103 changes on the server now; then the keyboard's daily check asks for the dates.
        long date = Instant.now().getEpochSecond() * 1000;
        // setLastModified returns false when it fails, so a file that cannot be dated fails here
        // instead of at the wait.
        assertTrue(new File(StubServer.defaultDataDir(), "theme/103").setLastModified(date));
        ServerApi.checkNewThemeAndSound();
        // The wait polls the property's getter through a method reference until it reads true.
        ThemeScreens.waitUntil(KeyboardProperties.ShowHasNewTheme::getValue);
        assertEquals(date, (long) StatsProperties.last_new_theme_server_date.getValue());
    }
}
