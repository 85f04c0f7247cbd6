/*
 * Robolectric tests of the app's preference properties. Each test first empties the process-wide
 * default store. The tests then check that properties return their defaults and keep a committed
 * value, that a staged value is held back until commit, and that removing an active language moves
 * the first language forward and updates pref_lanenabed.
 */
package com.melvalia.inputmethod.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DefaultPropertiesTest {

    @Before
    public void startFromAFreshInstall() {
        // The stores live as long as the process, longer than each test's Application and its
        // emptied preferences, so each test starts by emptying the default store.
        MyPreferencesManager.getDefaultPreferences().clear();
    }

    @Test
    public void propertiesReturnTheirDefaultsAndKeepAChangedValue() {
        // These three defaults, true, -1 and a single "en_US", show only because the @Before
        // method emptied the store; a value left by another test would be read here instead.
        assertTrue(DefaultProperties.IS_FIRST_BE_SELECTED.getValue());
        assertEquals(-1, (int) DefaultProperties.PREF_KEY_CUR_VERSION_CODE.getValue());
        assertEquals(Collections.singletonList("en_US"), DefaultProperties.pref_activelanguage.getListValue());

        // setValueAndCommit writes straight to the store, so the reads that follow see false and
        // 120 with no further call.
        DefaultProperties.IS_FIRST_BE_SELECTED.setValueAndCommit(false);
        DefaultProperties.PREF_KEY_CUR_VERSION_CODE.setValueAndCommit(120);

        assertFalse(DefaultProperties.IS_FIRST_BE_SELECTED.getValue());
        assertEquals(120, (int) DefaultProperties.PREF_KEY_CUR_VERSION_CODE.getValue());
    }

    @Test
    public void aStagedValueIsWrittenOnlyOnCommit() {
        // Only staged: the read right after still returns the empty default.
        DefaultProperties.pref_apk_url.setValueAndNoCommit("http://127.0.0.1/app.apk");
        assertEquals("", DefaultProperties.pref_apk_url.getValue());

        // commit writes the staged value, and only then does the read give the URL.
        DefaultProperties.pref_apk_url.commit();

        assertEquals("http://127.0.0.1/app.apk", DefaultProperties.pref_apk_url.getValue());
    }

    @Test
    public void removingTheFirstActiveLanguageLeavesTheNextOne() {
        DefaultPreferences preferences = MyPreferencesManager.getDefaultPreferences();
        // Two languages go in, so removing the first must leave exactly one, "fr_FR", at the
        // front.
        preferences.setActiveLans(Arrays.asList("en_US", "fr_FR"));

        preferences.removeActiveLanguage("en_US");

        assertEquals("fr_FR", preferences.getFirstActiveLanguage());
        // With one of the two languages left, pref_lanenabed reads 1.
        assertEquals(1, (int) DefaultProperties.pref_lanenabed.getValue());
    }
}
