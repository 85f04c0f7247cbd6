/*
 * Robolectric tests of the theme store's banners, backed by the stub server. Each test opens
 * HitapSettingsActivity, waits for the store fragment's banner posters and taps one by its
 * position tag. It then builds each started activity by hand from the captured intent. Position 1
 * leads through AdLoadingActivity to ThemeSpecialActivity, whose grid must list the topic's
 * themes. Position 0 opens ActivePagesActivity, whose WebView loads a page under ApiConfig.HOST
 * and carries a "control" JavaScript interface. clickBanner searches the fragment's view tree
 * afresh on each poll, since posters appear only once the banners have loaded.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.fragment.ThemeStoreFragment;
import com.melvalia.inputmethod.settings.ui.widget.ThemeSpecialActivity;
import com.melvalia.inputmethod.theme.ThemeScreens;
import com.melvalia.inputmethod.util.DeviceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTopicTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server supplies the banners, the topic's themes and the page these tests open.
        StubServer.ensureRunning();
    }

    @Test
    public void aTopicBannerOpensThroughTheAdScreenAndListsItsThemes() throws Exception {
        HitapSettingsActivity settings = Robolectric.buildActivity(HitapSettingsActivity.class).setup().get();
        // Banner 2 names the topic's themes 102 and 103 (and shows an ad first).
        Intent adLoading = clickBanner(settings, 1);
        // The tap's first stop is the ad screen, not the topic.
        assertEquals(AdLoadingActivity.class.getName(), adLoading.getComponent().getClassName());

        AdLoadingActivity loading = Robolectric.buildActivity(AdLoadingActivity.class, adLoading).setup().get();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        ThemeScreens.waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent topic = shadowOf(loading).getNextStartedActivity();
        assertEquals(ThemeSpecialActivity.class.getName(), topic.getComponent().getClassName());
        // The ad screen finishes itself once it has handed off to the topic.
        assertTrue(loading.isFinishing());

        ThemeSpecialActivity special = Robolectric.buildActivity(ThemeSpecialActivity.class, topic).setup().get();
        GridView grid = special.findViewById(R.id.theme_gridview);
        // The topic's themes, less any this device has downloaded already (an earlier test's).
        List<String> expected = new ArrayList<>(java.util.Arrays.asList("102", "103"));
        // remove(Object) takes out a matching id and ignores others. For example, if 102 was
        // downloaded earlier, the list becomes ["103"] and the grid must hold exactly one item.
        for (ThemeBean downloaded : DbManager2.getInstance().getDownloadedThemes()) {
            expected.remove(downloaded.themeId);
        }
        // Waits for the adapter's count to match, then checks the items one by one, so order
        // matters as well.
        ThemeScreens.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == expected.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), ((ThemeBean) grid.getAdapter().getItem(i)).themeId);
        }
    }

    @Test
    public void aPageBannerOpensItsWebPageWhoseScriptReachesTheBridge() throws Exception {
        HitapSettingsActivity settings = Robolectric.buildActivity(HitapSettingsActivity.class).setup().get();
        Intent page = clickBanner(settings, 0);
        assertEquals(ActivePagesActivity.class.getName(), page.getComponent().getClassName());

        ActivePagesActivity active = Robolectric.buildActivity(ActivePagesActivity.class, page).setup().get();
        WebView web = active.findViewById(R.id.webview);
        // The page URL is built from the shared host plus the topic page's path.
        assertEquals(ApiConfig.HOST + "/files/theme/topic/warm.html", shadowOf(web).getLastLoadedUrl());

        // What the page's script calls (the host's WebView runs no script here).
        ActivePagesActivity.ActivityJsBridge control =
                (ActivePagesActivity.ActivityJsBridge) shadowOf(web).getJavascriptInterface("control");
        // The interface object is called directly, just as the page's script would call it.
        control.setValue("voted", "101");
        assertEquals("101", control.getValue("voted"));
        // terminalId comes back as the device id, though the page never set it.
        assertEquals(DeviceUtils.getDeviceId2(), control.getValue("terminalId"));
        // The page reaches its own values only, not the app's settings.
        DefaultProperties.pref_apk_url.setValueAndApply("app.apk");
        control.setValue(DefaultProperties.pref_apk_url.getKey(), "other.apk");
        assertEquals("app.apk", DefaultProperties.pref_apk_url.getValue());
        // The bridge can close the page's activity.
        control.finish();
        assertTrue(active.isFinishing());
    }

    /** Waits for the store's banners and taps the poster of the one at the position. */
    private static Intent clickBanner(HitapSettingsActivity settings, int position) throws Exception {
        ThemeStoreFragment store = ThemeScreens.fragment(settings, ThemeStoreFragment.class);
        List<View> posters = new ArrayList<>();
        // Each poll clears the list first, so posters from earlier rounds do not pile up. The tag
        // is compared with Integer.equals, so a null or non-Integer tag just fails to match.
        // Returning true ends the wait after exactly one click.
        ThemeScreens.waitUntil(() -> {
            posters.clear();
            findPosters(store.getView(), posters);
            for (View poster : posters) {
                if (Integer.valueOf(position).equals(poster.getTag(R.id.theme_banner_item_image_position))) {
                    poster.performClick();
                    return true;
                }
            }
            return false;
        });
        // Consumes the intent the click started on the settings activity.
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Depth-first walk that collects every view with the poster id, at any depth below the given
     * view.
     */
    private static void findPosters(View view, List<View> found) {
        if (view.getId() == R.id.poster) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findPosters(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
