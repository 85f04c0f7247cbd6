package com.melvalia.inputmethod.keyboard.function.search;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.hitap.inputmethod.R;

/**
 * Footer of the search result lists: a spinner while the next page loads, a retry hint after a
 * failure, and an end mark once no more results come.
 */
public class SearchLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.search_load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.search_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.search_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.search_load_more_end;
    }
}
