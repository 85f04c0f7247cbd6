/*
 * Events a search panel reports to its host: query submit and change, loading show and hide, and
 * errors.
 */
package com.melvalia.inputmethod.keyboard.function.search;

public interface SearchCallback {

    void onQuerySubmitted(String query);

    void onQueryChanged(String query);

    void onLoadingShow();

    void onLoadingHide();

    void onError();

    /**
     * Ignores every event; BaseSearchPanel uses it as the default listener.
     */
    SearchCallback NO_OP = new SearchCallback() {
        @Override
        public void onQuerySubmitted(String query) {
        }

        @Override
        public void onQueryChanged(String query) {

        }

        @Override
        public void onLoadingShow() {

        }

        @Override
        public void onLoadingHide() {

        }

        @Override
        public void onError() {

        }

    };
}
