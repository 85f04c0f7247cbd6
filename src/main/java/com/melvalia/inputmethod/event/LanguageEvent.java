/*
 * Pairs a language with an updated flag, which EventDispatcher passes to onLanguageChanged.
 */
package com.melvalia.inputmethod.event;

public class LanguageEvent {

    public final String language;

    public final boolean updated;

    public LanguageEvent(String language, boolean updated) {
        this.language = language;
        this.updated = updated;
    }
}
