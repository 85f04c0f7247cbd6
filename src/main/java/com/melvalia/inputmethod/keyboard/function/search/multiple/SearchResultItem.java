/*
 * List entry of type 0 that wraps one SearchResponse.SearchItem; the adapter shows type 0 with
 * NormalMultipleSearchViewHolder, and the presenter reads the wrapped item on child clicks.
 */
package com.melvalia.inputmethod.keyboard.function.search.multiple;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

public class SearchResultItem extends BaseStoreItem {
    private SearchResponse.SearchItem searchItem;

    public SearchResultItem() {
        super(0);
    }

    public SearchResponse.SearchItem getSearchItem() {
        return searchItem;
    }

    public void setSearchItem(SearchResponse.SearchItem searchItem) {
        this.searchItem = searchItem;
    }
}
