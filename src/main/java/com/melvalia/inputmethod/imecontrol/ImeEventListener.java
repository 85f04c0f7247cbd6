package com.melvalia.inputmethod.imecontrol;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.ComposingSpan;
import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.PinyinQwertyInputLogic;

/**
 * Listener for various IME events.
 */

public interface ImeEventListener extends ComposingListener {

    /**
     * Default for when no real listener is attached. It ignores every event, reports shift mode 0
     * and no auto caps support, and passes code points through unchanged as coordinates.
     */
    ImeEventListener NO_OP2 = new ImeEventListener() {
        @Override
        public void requestUpdatingShiftState(int autoCapsMode) {

        }

        @Override
        public void onComposingChanged(ComposingSpan span, PinyinQwertyInputLogic.ImeState state, boolean show) {

        }

        @Override
        @UiThread
        public void onSuggestionsShown(SuggestedWords suggestedWords) {

        }

        @Override
        public void onSuggestionsChanged(@NonNull SuggestedWords words, boolean isPrediction) {

        }

        @Override
        public int[] getCoordinates(int[] codePoints) {
            // The same array instance is returned, so callers see their own array.
            return codePoints;
        }

        @Override
        @UiThread
        public void setSuggestions(SuggestedWords suggestedWords) {

        }

        @Override
        public int getKeyboardShiftMode() {
            return 0;
        }

        @Override
        public void switchToNextSubtype() {

        }

        @Override
        public void refreshSuggestions() {

        }

        @Override
        public boolean isAutoCapsSupported() {
            // Always false, so auto caps is never applied through this listener.
            return false;
        }
    };

    void requestUpdatingShiftState(int autoCapsMode);

    /**
     * Called when the given suggestions should be shown.
     *
     * @param words the suggestions to be displayed
     */
    @UiThread
    void onSuggestionsShown(SuggestedWords words);

    /**
     * Called when suggestions should be updated with the given words.
     *
     * @param words the suggestions to be displayed
     * @param isPrediction whether the words are being shown as predictions
     */
    void onSuggestionsChanged(@NonNull SuggestedWords words, boolean isPrediction);

    /**
     * Returns the keyboard coordinates of the keys for the given code points.
     *
     * @param codePoints the code points to look up
     * @return the coordinates, -1 for a code point without a key
     */
    int[] getCoordinates(int[] codePoints);

    /**
     * Called when the given suggestions should replace the strip's; null or empty clears it.
     */
    @UiThread
    void setSuggestions(SuggestedWords words);

    /**
     * Returns the keyboard's current shift mode.
     */
    int getKeyboardShiftMode();

    /**
     * Switches to the next subtype of this input method.
     */
    void switchToNextSubtype();

    /**
     * Called when the suggestions should be refreshed.
     */
    void refreshSuggestions();

    boolean isAutoCapsSupported();
}
