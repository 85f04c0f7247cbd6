/*
 * Reads the system-wide locale list rather than the app's own configuration. Each locale becomes
 * its language code, or language_country when a country is set.
 */
package com.melvalia.inputmethod;

import android.content.res.Resources;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages the device is set to, as language codes like "en_US".
 */
public class LanguageConfig {
    private static final LanguageConfig INSTANCE = new LanguageConfig();

    public static LanguageConfig getInstance() {
        return INSTANCE;
    }

    public String getSystemLanguage() {
        // get(0) is the first locale in the list, so this equals the first entry of
        // getLanguages().
        return toCode(Resources.getSystem().getConfiguration().getLocales().get(0));
    }

    public List<String> getLanguages() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        List<String> languages = new ArrayList<>();
        for (int i = 0; i < locales.size(); i++) {
            languages.add(toCode(locales.get(i)));
        }
        return languages;
    }

    private static String toCode(Locale locale) {
        // Locale("en", "US") gives "en_US" and Locale("fr") gives "fr"; script and variant are
        // dropped.
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }
}
