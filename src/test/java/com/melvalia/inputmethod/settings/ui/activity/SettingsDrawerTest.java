/*
 * Robolectric tests of the settings activity's navigation drawer and its rating prompt. The first
 * test walks all six drawer entries in turn. For each, it checks that the entry's fragment is
 * current and visible and that the title view shows the entry's title. The second test moves the
 * clock six days past app start and builds the activity under two SIM countries, counting shown
 * CommentDialogs. It expects one dialog for "us", and still only one after "de", where the
 * ClickedCommentButton flag is set instead.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.dialog.CommentDialog;
import com.melvalia.inputmethod.settings.ui.fragment.AboutFragment;
import com.melvalia.inputmethod.settings.ui.fragment.FAQFragment;
import com.melvalia.inputmethod.settings.ui.fragment.HitapStoreFragment;
import com.melvalia.inputmethod.settings.ui.fragment.KeyboardStyleFragment;
import com.melvalia.inputmethod.settings.ui.fragment.SettingLanFragment2;
import com.melvalia.inputmethod.settings.ui.fragment.SettingsFragment;
import com.melvalia.inputmethod.theme.ThemeScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    @Test
    public void eachDrawerEntryShowsItsPageUnderItsTitle() {
        // The keyboard is enabled and selected first; the check below expects the store page as
        // the opening fragment.
        SetupHost.setImeEnabled(true);
        SetupHost.selectIme();
        HitapSettingsActivity settings = Robolectric.buildActivity(HitapSettingsActivity.class).setup().get();
        assertTrue(settings.getCurrentFragment() instanceof HitapStoreFragment);

        NavigationView drawer = settings.findViewById(R.id.navigationview);
        TextView title = settings.findViewById(R.id.tv_title);
        // items and pages are parallel arrays: entry i must show pages[i]. The store comes last,
        // so the walk ends on the page it started from.
        int[] items = {R.id.nav_keyboard, R.id.nav_lan, R.id.nav_setting, R.id.nav_faq, R.id.nav_about, R.id.nav_store};
        Class<?>[] pages = {KeyboardStyleFragment.class, SettingLanFragment2.class, SettingsFragment.class,
                FAQFragment.class, AboutFragment.class, HitapStoreFragment.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the menu's selection handler as a drawer tap would. The
            // 300 ms idle lets the page change finish before the checks.
            drawer.getMenu().performIdentifierAction(items[i], 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(pages[i], settings.getCurrentFragment().getClass());
            assertTrue(settings.getCurrentFragment().isVisible());
            assertEquals(drawer.getMenu().findItem(items[i]).getTitle().toString(), title.getText().toString());
        }
    }

    @Test
    // The app's start time and the prompt's check read the device's clock, which the test moves on.
    @Config(instrumentedPackages = {"com.melvalia.inputmethod.AppInitializer", "com.melvalia.inputmethod.settings.data.ServerApi"})
    public void theRatingPromptIsOfferedWhereTheCountrysSwitchIsOn() throws Exception {
        // The stub server answers the calls made through ServerApi during this test.
        StubServer.ensureRunning();
        // The app started (and unpacked its resources) six days ago.
        PackDownloads.awaitAppResources();
        // Moves the shadow clock six days past the moment the resources were unpacked.
        ShadowSystemClock.advanceBy(Duration.ofDays(6));
        TelephonyManager phone = (TelephonyManager) SetupHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country decides which country's switch the prompt check reads.
        shadowOf(phone).setSimCountryIso("us");
        Robolectric.buildActivity(HitapSettingsActivity.class).setup();
        // The prompt is not shown at once, so the test waits until exactly one CommentDialog has
        // been shown.
        ThemeScreens.waitUntil(() -> prompts() == 1);

        // A country whose switch is off: the app stops asking, and no prompt is offered.
        shadowOf(phone).setSimCountryIso("de");
        Robolectric.buildActivity(HitapSettingsActivity.class).setup();
        // Waits until the flag that stops further asking is set. The count staying at one then
        // shows that no second dialog appeared.
        ThemeScreens.waitUntil(KeyboardProperties.ClickedCommentButton::getValue);
        assertEquals(1, prompts());
    }

    /**
     * Counts the CommentDialogs among all dialogs shown so far in the test, so the second check
     * includes the first prompt.
     */
    private static long prompts() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommentDialog).count();
    }
}
