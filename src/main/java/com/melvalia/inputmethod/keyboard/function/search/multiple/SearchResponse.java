/*
 * Parsed search reply; callers treat a null or empty items list as no results, and each
 * SearchItem's link serves both as the URL to open and as re-query text.
 */
package com.melvalia.inputmethod.keyboard.function.search.multiple;

import java.util.List;

public class SearchResponse {

    public String query;
    public int total;

    public List<SearchItem> items;

    public static class SearchItem {
        public String title;
        public String source;
        public String description;
        public String link;
        public String imageUrl;
    }
}
