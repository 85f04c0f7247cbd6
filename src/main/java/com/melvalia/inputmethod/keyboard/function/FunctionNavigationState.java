/*
 * Contract for switching the function navigation bar into clipboard, split-sentence or search
 * mode. NO_OP does nothing, for holders that need a non-null value.
 */
package com.melvalia.inputmethod.keyboard.function;

public interface FunctionNavigationState {
    FunctionNavigationState NO_OP = new FunctionNavigationState() {
        @Override
        public void showClipboard() {

        }

        @Override
        public void showSplitSentence() {

        }

        @Override
        public void showSearch() {

        }
    };

    void showClipboard();

    void showSplitSentence();

    void showSearch();
}
