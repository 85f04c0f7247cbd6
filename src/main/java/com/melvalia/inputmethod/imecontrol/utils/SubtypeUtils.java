/*
 * Turns each language id, in list order, into one ASCII-capable keyboard subtype that uses the
 * same generic name resource and takes the id as its locale.
 */
package com.melvalia.inputmethod.imecontrol.utils;

import android.view.inputmethod.InputMethodSubtype;

import com.hitap.inputmethod.R;

import java.util.List;

/**
 * Builds the keyboard subtypes for language ids such as "en_US".
 */
public final class SubtypeUtils {
    private SubtypeUtils() {
    }

    public static InputMethodSubtype[] toSubtypes(final List<String> languages) {
        // An empty list gives an empty array.
        final InputMethodSubtype[] subtypes = new InputMethodSubtype[languages.size()];
        for (int i = 0; i < subtypes.length; i++) {
            final String locale = languages.get(i);
            // The id is the locale string's hashCode, so a language always gets the same id, and a
            // language listed twice yields two subtypes with equal ids.
            subtypes[i] = new InputMethodSubtype.InputMethodSubtypeBuilder()
                    .setSubtypeNameResId(R.string.subtype_generic)
                    .setSubtypeLocale(locale)
                    .setSubtypeMode("keyboard")
                    .setSubtypeExtraValue("AsciiCapable")
                    .setIsAsciiCapable(true)
                    .setSubtypeId(locale.hashCode())
                    .build();
        }
        return subtypes;
    }
}
