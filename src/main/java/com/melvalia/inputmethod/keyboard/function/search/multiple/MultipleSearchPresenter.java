/*
 * Drives the keyboard's paged web-search panel. It wires a MultipleSearchAdapter2 into the shared
 * RecyclerView, hands queries to a SearchRequester, and turns each page of results into
 * SearchResultItem rows. loadResults either keeps the rows already in the adapter or restarts
 * paging for the query, and the adapter's load-more hook calls loadNextPage for later pages. Reply
 * handling maps first-page and later-page outcomes onto the panel's error view or the adapter's
 * load-more footer states. Child clicks on a row open the result's link or feed it back as the new
 * query.
 */
package com.melvalia.inputmethod.keyboard.function.search.multiple;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.keyboard.function.search.BaseSearchPanel;
import com.melvalia.inputmethod.keyboard.function.search.SearchLoadMoreView;
import com.melvalia.inputmethod.keyboard.function.search.ResponseCallback;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultipleSearchPresenter extends BaseSearchPanel<SearchResponse.SearchItem>
        implements BaseQuickAdapter.OnItemChildClickListener, BaseRecyclerAdapter.OnItemClickListener{

    private MultipleSearchAdapter2 adapter;
    /**
     * Reused buffer for turning one page of results into rows.
     */
    private List<BaseStoreItem> items = new ArrayList<>();

    /**
     * One requester per presenter; it keeps the current query and start index across loadNextPage
     * calls.
     */
    private final SearchRequester requester = new SearchRequester();
    private RecyclerView.LayoutManager layoutManager;

    public MultipleSearchPresenter(@NonNull Context context, @NonNull RecyclerView recyclerView, FrameLayout container) {
        super(context, recyclerView, container);
    }

    @Override
    protected void loadResults(String query, boolean refreshItems) {
        RecyclerView recyclerView = this.recyclerView;
        // The adapter, its load-more setup and the horizontal layout manager are created once, on
        // the first call, and reused afterwards.
        if (adapter == null) {
            adapter = new MultipleSearchAdapter2(null);
            adapter.setLoadMoreView(new SearchLoadMoreView());
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadNextPage();
                }
            }, recyclerView);

            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        } else {
            // An empty adapter has nothing to keep, so the call is treated as a refresh.
            if (adapter.getData().isEmpty()) {
                refreshItems = true;
            }

            if (refreshItems) {
                adapter.setNewData(null);
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        // Detaching before binding lets the same adapter be attached again each time results are
        // loaded.
        adapter.detachRecyclerView();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);

        // Existing rows are kept and shown as they are; otherwise pending work is cancelled and
        // paging restarts for the query.
        if (!refreshItems && adapter.getItemCount() > 0) {
            hideLoading();
        } else {
            cancel();

            // setQuery also resets the requester's start index and bumps its generation, so
            // success replies to the previous query are dropped.
            requester.setQuery(query);
            loadNextPage();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
    }

    private void loadNextPage() {
        request = requester.request(new ResponseCallback<List<SearchResponse.SearchItem>>() {
            @Override
            public void onSuccess(List<SearchResponse.SearchItem> items, boolean isLoadMore) {
                hideLoading();
                // A null or empty list counts as no results.
                boolean hasResults = items != null && items.size() > 0;
                if (hasResults) {
                    addItems(items);
                }

                // For a later page, no results means the end of the list; for the first page, no
                // results shows the error view.
                if (isLoadMore) {
                    if (hasResults) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    if (!hasResults) {
                        showError();
                    }
                }
            }

            @Override
            public void onError(VolleyError error, boolean isLoadMore) {
                hideLoading();

                error.printStackTrace();
                // A failed later page marks the load-more footer as failed; a failed first page
                // shows the error view.
                if (isLoadMore) {
                    adapter.loadMoreFail();
                } else {
                    showError();
                }
            }
        });
    }

    private void addItems(List<SearchResponse.SearchItem> items) {
        // Cleared first so the adapter receives only this page's rows, appended after the rows
        // from earlier pages.
        this.items.clear();

        SearchResultItem resultItem;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            resultItem = new SearchResultItem();
            resultItem.setSearchItem(items.get(i));
            this.items.add(resultItem);
        }
        adapter.addData(this.items);
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        SearchResponse.SearchItem item = null;
        // Ad rows, and rows without a search item, are ignored.
        BaseStoreItem storeItem = (BaseStoreItem) this.adapter.getItem(position);

        if (storeItem instanceof SearchResultItem) {
            item = ((SearchResultItem) storeItem).getSearchItem();
        }

        if (item == null) {
            return;
        }

        final String link = item.link;
        // The info child opens the result link; the input child sends the link back as the new
        // query.
        switch (view.getId()) {
            case R.id.info:
                AppUtils.openUrl(context, link);
                break;
            case com.hitap.inputmethod.R.id.input:
                listener.onQueryChanged(link);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
