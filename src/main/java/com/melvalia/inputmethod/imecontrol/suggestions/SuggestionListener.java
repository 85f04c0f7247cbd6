/*
 * Declares two calls that switch what the bar displays, plus a shared instance that ignores both.
 */
package com.melvalia.inputmethod.imecontrol.suggestions;

public interface SuggestionListener {
    SuggestionListener NO_OP = new SuggestionListener() {

        @Override
        public void showCandidates() {

        }

        @Override
        public void showSuggestions() {

        }
    };
    void showCandidates();
    void showSuggestions();
}
