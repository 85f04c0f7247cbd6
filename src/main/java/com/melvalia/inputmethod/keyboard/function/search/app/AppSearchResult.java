package com.melvalia.inputmethod.keyboard.function.search.app;

import java.util.List;

/**
 * Parsed app search reply. items may be null or empty, and callers treat both as no results.
 */
public class AppSearchResult {

    public String query;
    public int total;

    public List<AppItem> items;

    public static class AppItem {
        public String source;
        public String name;
        /**
         * The app's store page, typed or opened from the row.
         */
        public String url;
        public String description;
        /**
         * Upper bound of the store's download range, without commas; null when the store gives
         * none.
         */
        public String downloads;
        public String category;
        public String image;
    }
}
