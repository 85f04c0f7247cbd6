/*
 * Robolectric tests of the settings list page. Two of them check that a list keeps its row count
 * when the fragment's view is destroyed and rebuilt. The other two click row switches and check
 * that the stored properties, and the input method's SettingsValues, follow. switchOf builds a
 * row's view straight from the adapter rather than finding it in the laid-out list, so any row can
 * be reached without scrolling. settings opens the settings activity on its "setting" page.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.SettingsValues;
import com.melvalia.inputmethod.preferences.property.AbstractProperty;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private static View switchOf(ListView list, int row) {
        // getView with a null convertView builds a fresh row view on each call, so two calls for
        // the same row give two different switches.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.cb);
    }

    private static HitapSettingsActivity settings() {
        // The "tag" extra picks the page the activity opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HitapSettingsActivity.class).putExtra("tag", "setting");
        return Robolectric.buildActivity(HitapSettingsActivity.class, intent).setup().get();
    }

    /** Destroys and remakes the page's view while the page lives on, as a back stack return does. */
    private static ListView remadeList(Fragment page) {
        FragmentManager fm = page.getFragmentManager();
        // commitNow runs each transaction at once, so the detach tears the view down fully before
        // the attach creates a new one.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        // The view is fetched again because the detach dropped the old one.
        return page.getView().findViewById(R.id.listview);
    }

    @Test
    public void settingsListKeepsItsRowsWhenItsViewIsRemade() {
        // 11 rows are expected after the rebuild; adapter data lost with the old view would show
        // up as a smaller count.
        assertEquals(11, remadeList(settings().getCurrentFragment()).getCount());
    }

    @Test
    public void voiceWriteListKeepsItsRowWhenItsViewIsRemade() {
        HitapSettingsActivity activity = settings();
        VoiceWriteFragment page = new VoiceWriteFragment();
        activity.getSupportFragmentManager().beginTransaction().add(activity.getFragmentContainerId(), page).commitNow();
        // The voice page is added by hand to the activity's fragment container and is expected to
        // keep its one row.
        assertEquals(1, remadeList(page).getCount());
    }

    @Test
    public void typingSwitchesChangeWhatTheInputMethodReads() {
        SettingsValues ime = KeyboardPageTest.imeSettings();
        ListView list = KeyboardPageTest.page("setting").findViewById(R.id.listview);
        // Glide typing is turned off first; the last test shows the slide keys stay off while it
        // is on, so rows 8 and 9 would not flip.
        KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.setValueAndApply(false);

        // Rows 2 to 10: correction, highlight, auto-capital, auto-space, double-space period,
        // symbol pairs, slide-up key, slide-down key, clipboard.
        AbstractProperty<?>[] stored = {KeyboardProperties.CapacityError, KeyboardProperties.HighlightInput,
                KeyboardProperties.AutoUpperInput, KeyboardProperties.AutoSpace, KeyboardProperties.FullPointInput,
                KeyboardProperties.AutoSymbolPairSetting, KeyboardProperties.KeyGlideUpOpen,
                KeyboardProperties.KeyGlideDownOpen, KeyboardProperties.ShowClipboard};
        for (int i = 0; i < stored.length; i++) {
            // The current value is read each time, so the check holds whatever earlier tests left
            // stored.
            boolean before = (Boolean) stored[i].getValue();
            // Array index i maps to row i + 2; for example index 6, KeyGlideUpOpen, is row 8, the
            // same switch the next test clicks.
            switchOf(list, i + 2).performClick();
            assertEquals("row " + (i + 2), !before, stored[i].getValue());
        }
        // ime was taken before the clicks, so these checks show that the switches reach the object
        // the input method reads.
        assertEquals(KeyboardProperties.AutoSpace.getValue(), ime.shouldInsertSpacesAutomatically());
        assertEquals(KeyboardProperties.FullPointInput.getValue(), ime.isPeriodShortcutEnable());
        assertEquals(KeyboardProperties.AutoSymbolPairSetting.getValue(), ime.isAutoSymbolPairOn());
    }

    @Test
    public void slideKeysStayOffWhileGlideTypingIsOn() {
        ListView list = KeyboardPageTest.page("setting").findViewById(R.id.listview);
        KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.setValueAndApply(true);
        // Slide-up starts off, so a click would turn it on if glide typing did not block it.
        KeyboardProperties.KeyGlideUpOpen.setValueAndApply(false);

        View slideUp = switchOf(list, 8);
        slideUp.performClick();
        assertFalse(KeyboardProperties.KeyGlideUpOpen.getValue());
        // Both the stored property and the switch's own checked state must stay off.
        assertFalse(((com.melvalia.inputmethod.view.Switch) slideUp).isChecked());
    }
}
