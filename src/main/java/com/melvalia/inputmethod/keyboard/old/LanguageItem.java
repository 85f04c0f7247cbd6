/*
 * Immutable pair of a language code and its display name for the language list.
 */
package com.melvalia.inputmethod.keyboard.old;

public class LanguageItem {
    public final String showName;
    public final String abbreviation;

    public LanguageItem(String abbreviation, String showName) {
        this.abbreviation = abbreviation;
        this.showName = showName;
    }
}
