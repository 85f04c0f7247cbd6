package com.android.inputmethod.latin.common;

import java.util.Locale;

/** Locales to and from strings such as "en_US". */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** "en_US" gives new Locale("en", "US"); up to three parts: language, country, variant. */
    public static Locale constructLocaleFromString(String localeString) {
        String[] parts = localeString.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /** The reverse of constructLocaleFromString, e.g. "en_US". */
    public static String getLocaleString(Locale locale) {
        return locale.toString();
    }
}
