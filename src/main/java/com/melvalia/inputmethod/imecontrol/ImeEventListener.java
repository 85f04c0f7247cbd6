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
     * Default for when no real listener is attached. It ignores every event, reports zero
     * suggestions and no composing, and passes indices through unchanged.
     */
    ImeEventListener NO_OP2 = new ImeEventListener() {
        @Override
        public void setSelectedIndex(int index) {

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
        public int[] mapIndices(int[] indices) {
            // Identity mapping: the same array instance is returned, so callers see their own
            // array.
            return indices;
        }

        @Override
        @UiThread
        public void onSuggestionsHidden(SuggestedWords suggestedWords) {

        }

        @Override
        public int getSuggestionCount() {
            // With a count of zero, callers that loop over suggestions do nothing.
            return 0;
        }

        @Override
        public void clearComposing() {

        }

        @Override
        public void refreshSuggestions() {

        }

        @Override
        public boolean isComposing() {
            // Always false, so nothing composing-related is triggered through this listener.
            return false;
        }
    };

    void setSelectedIndex(int index);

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
     * Maps candidate selection indices for suggestions to the indices used internally.
     *
     * @param indices the candidate selection indices
     * @return the actual indices to be used
     */
    int[] mapIndices(int[] indices);

    /**
     * Called when suggestions should be hidden.
     */
    @UiThread
    void onSuggestionsHidden(SuggestedWords words);

    /**
     * Returns the current number of suggestions.
     *
     * @return the number of suggestions
     */
    int getSuggestionCount();

    /**
     * Clears the composing region.
     */
    void clearComposing();

    /**
     * Called when the suggestions should be refreshed.
     */
    void refreshSuggestions();

    boolean isComposing();
}
