/*
 * Robolectric tests of the prediction settings screen, reached the way a user gets there. The
 * settings activity opens on its "setting" page, and its prediction row is clicked. Rows on the
 * prediction screen are found by the language name they show, through a recursive text search.
 * Each switch click is checked against the per-language forecasting preference. A language saved
 * without its lexicon keeps its switch off and offers a download that passes the language on to
 * the language page.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.view.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PredictiveSettingsTest {

    /** Opens the prediction screen as the settings page's "prediction" row does. */
    static SettingPredictiveActivity openFromSettingsPage() {
        // The "tag" extra chooses the page the settings activity opens on; the row searched below
        // sits in that page's list.
        Intent intent = new Intent(SetupHost.app(), HitapSettingsActivity.class).putExtra("tag", "setting");
        HitapSettingsActivity settings = Robolectric.buildActivity(HitapSettingsActivity.class, intent).setup().get();
        ListView rows = settings.getCurrentFragment().getView().findViewById(R.id.listview);
        SetupHost.clickable(rows, settings.getString(R.string.setting_function_name_relevance)).performClick();
        // Under Robolectric the click only records the next intent, so the prediction screen is
        // built from that intent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingPredictiveActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingPredictiveActivity.class, next).setup().get();
    }

    /** The switch in the row showing the language's name. */
    static Switch switchOf(SettingPredictiveActivity screen, String name) {
        // Only rows the list has laid out as children are searched; a name with no laid-out row
        // gives null.
        ListView list = screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, name)) {
                return row.findViewById(R.id.cb);
            }
        }
        return null;
    }

    /**
     * Depth-first search: a TextView matches on its exact text, a group matches if any descendant
     * does, and any other view gives false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.equals(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void predictionIsSwitchedPerInstalledLanguage() {
        PackDownloads.awaitAppResources();
        // English prediction is turned on first so its switch starts checked.
        KeyboardProperties.pref_forecasting_lan.formatKey("en_US").setValueAndApply(true);

        SettingPredictiveActivity screen = openFromSettingsPage();
        Switch english = switchOf(screen, "English");
        assertTrue(english.isChecked());
        english.performClick();
        assertFalse(KeyboardProperties.pref_forecasting_lan.formatKey("en_US").getValue());
        english.performClick();
        assertTrue(KeyboardProperties.pref_forecasting_lan.formatKey("en_US").getValue());
    }

    @Test
    public void aLanguageWithoutItsLexiconOffersTheDownload() {
        LanBean spanish = new LanBean();
        spanish.abbreviation = "es_ES";
        spanish.showName = "Español";
        spanish.keyboardState = 5;
        DbManager2.getLanDao().saveLan(spanish);

        SettingPredictiveActivity screen = openFromSettingsPage();
        Switch row = switchOf(screen, "Español");
        assertFalse(row.isChecked());
        row.performClick();
        // The click leaves both the switch and the preference off and opens the download dialog
        // instead.
        assertFalse(row.isChecked());
        assertFalse(KeyboardProperties.pref_forecasting_lan.formatKey("es_ES").getValue());

        // Pressing the dialog's download button starts the settings activity on its "lan" page
        // with es_ES to download, and finishes this screen.
        SetupHost.clickInDialog(screen.getString(R.string.download));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HitapSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lan", next.getStringExtra("tag"));
        assertEquals("es_ES", next.getStringExtra("downloadlexicon"));
        assertTrue(screen.isFinishing());
    }
}
