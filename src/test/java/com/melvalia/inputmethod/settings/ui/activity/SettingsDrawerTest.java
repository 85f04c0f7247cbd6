package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.settings.ui.fragment.AboutFragment;
import com.melvalia.inputmethod.settings.ui.fragment.FAQFragment;
import com.melvalia.inputmethod.settings.ui.fragment.HitapStoreFragment;
import com.melvalia.inputmethod.settings.ui.fragment.KeyboardStyleFragment;
import com.melvalia.inputmethod.settings.ui.fragment.SettingLanFragment2;
import com.melvalia.inputmethod.settings.ui.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    @Test
    public void eachDrawerEntryShowsItsPageUnderItsTitle() {
        SetupHost.setImeEnabled(true);
        SetupHost.selectIme();
        HitapSettingsActivity settings = Robolectric.buildActivity(HitapSettingsActivity.class).setup().get();
        assertTrue(settings.getCurrentFragment() instanceof HitapStoreFragment);

        NavigationView drawer = settings.findViewById(R.id.navigationview);
        TextView title = settings.findViewById(R.id.tv_title);
        int[] items = {R.id.nav_keyboard, R.id.nav_lan, R.id.nav_setting, R.id.nav_faq, R.id.nav_about, R.id.nav_store};
        Class<?>[] pages = {KeyboardStyleFragment.class, SettingLanFragment2.class, SettingsFragment.class,
                FAQFragment.class, AboutFragment.class, HitapStoreFragment.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(pages[i], settings.getCurrentFragment().getClass());
            assertTrue(settings.getCurrentFragment().isVisible());
            assertEquals(drawer.getMenu().findItem(items[i]).getTitle().toString(), title.getText().toString());
        }
    }
}
