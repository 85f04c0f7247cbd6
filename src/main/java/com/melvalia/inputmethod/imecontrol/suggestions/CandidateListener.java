/*
 * Defines the callbacks the candidate strip raises for word taps and long presses, committed text,
 * cursor moves, focus changes, keyboard hiding and key sends. It also holds a shared instance
 * whose every method does nothing.
 */
package com.melvalia.inputmethod.imecontrol.suggestions;

import com.melvalia.inputmethod.imecontrol.SuggestedWords;

public interface CandidateListener {
    /**
     * Stateless shared default that ignores all of its arguments. Holders can keep a non-null
     * listener and call it without checks.
     */
    CandidateListener NO_OP = new CandidateListener() {
        @Override
        public void onCandidateSelected(SuggestedWords.SuggestedWord word) {

        }

        @Override
        public void onSelectionChanged(int oldSelStart, int oldSelEnd, int newSelStart, boolean moveCursorByTyping) {

        }

        @Override
        public void onCandidateLongPressed(SuggestedWords.SuggestedWord word) {
        }

        @Override
        public void onTextCommitted(String text) {

        }

        @Override
        public void onFocusGained() {
        }

        @Override
        public void onFocusLost() {
        }

        @Override
        public void onKeyboardHidden() {
        }

        @Override
        public void sendDownUpKeyEvents(int keyCode) {

        }
    };

    void onCandidateSelected(SuggestedWords.SuggestedWord word);

    void onSelectionChanged(int oldSelStart, int oldSelEnd, int newSelStart, boolean moveCursorByTyping);

    void onCandidateLongPressed(SuggestedWords.SuggestedWord word);

    void onTextCommitted(String text);

    void onFocusGained();

    void onFocusLost();

    void onKeyboardHidden();

    void sendDownUpKeyEvents(int keyCode);
}
