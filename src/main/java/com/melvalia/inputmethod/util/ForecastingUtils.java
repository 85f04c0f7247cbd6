/*
 * Decides whether intelligent forecasting is on for a language: the per-language preference value
 * is read, forced off when that language's layout is disabled, written back and returned. With
 * applyAll set, the language's qwerty layout file is first loaded and its
 * Keyboard/INTELLIGENT_FORECASTING entry read with a fallback of 1.
 */
package com.melvalia.inputmethod.util;

import android.content.Context;

import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.theme.SkinDrawables;

public class ForecastingUtils {
    public static boolean applyForecasting(Context context, String languageTag, boolean applyAll) {
        if (applyAll) {
            ThemeManager2 tm = ThemeManager2.getInstance();
            String layoutDir = tm.getLayoutDir();
            // English uses the bare name; other tags are prefixed, so "fr" loads layoutDir +
            // "fr/layout/fr_qwerty.ini".
            String qwerty = "en".equals(languageTag) ? "qwerty.ini" : languageTag + "_qwerty.ini";
            String configDir = layoutDir + languageTag + "/layout/";
            SkinDrawables.getIntWithFallback(tm.loadSkinFromPath(configDir + qwerty),
                    "Keyboard", "INTELLIGENT_FORECASTING", 1);
        }
        boolean switchOn = (boolean) KeyboardProperties.pref_forecasting_lan.formatKey(languageTag).getValue();
        if (!ThemeManager2.isLayoutEnabled(languageTag))
            switchOn = false;
        KeyboardProperties.pref_forecasting_lan.setValueAndApply(switchOn);
        return switchOn;
    }
}
