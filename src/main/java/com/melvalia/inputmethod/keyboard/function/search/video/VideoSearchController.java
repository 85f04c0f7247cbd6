/*
 * Drives the horizontal video search results panel. loadResults creates the VideoSearchAdapter2 on
 * first use, detaches any previous adapter of the shared RecyclerView, and fetches the first page
 * through VideoSearcher when the query is new or nothing is shown yet. Scrolling to the end asks
 * for the next page, and each page's videos are wrapped as VideoItems and appended. The input and
 * info buttons of a row build a watch URL, which is passed to the listener or opened.
 */
package com.melvalia.inputmethod.keyboard.function.search.video;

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
import com.melvalia.inputmethod.keyboard.function.search.MyBaseQuickAdapter;
import com.melvalia.inputmethod.keyboard.function.search.ResponseCallback;
import com.melvalia.inputmethod.keyboard.function.search.SearchLoadMoreView;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoSearchController extends BaseSearchPanel<VideoSearchResult.Video> implements BaseQuickAdapter.OnItemChildClickListener {
    private final VideoSearcher pager;
    private VideoSearchAdapter2 adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Scratch list cleared and refilled for each page before its items are handed to the adapter.
     */
    private List<BaseStoreItem> items = new ArrayList<>();

    public VideoSearchController(@NonNull Context context, @NonNull RecyclerView recyclerView, @NonNull FrameLayout container) {
        super(context, recyclerView, container);
        pager = new VideoSearcher();
    }

    /**
     * Called once from loadResults; the adapter starts with no data and the layout scrolls
     * horizontally.
     */
    private void initAdapter() {
        adapter = new VideoSearchAdapter2(null);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        });
        adapter.setOnItemChildClickListener(this);
        adapter.setLoadMoreView(new SearchLoadMoreView());
    }

    @Override
    protected void loadResults(String query, boolean isRefresh) {
        RecyclerView recyclerView = this.recyclerView;
        if (adapter==null) {
            initAdapter();
        } else {
            // Only a refresh drops earlier results; otherwise the existing rows are kept.
            if (isRefresh) {
                adapter.setNewData(null);
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        refreshAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        // A fresh query or an empty list cancels the previous request and starts from the first
        // page, while a non-refresh call with rows already loaded just shows them again.
        if (isRefresh || adapter.getItemCount()<=0) {
            cancel();
            pager.setQuery(query);
            loadNextPage();
        } else {
            hideLoading();
        }
    }

    /**
     * The RecyclerView may still hold another panel's MyBaseQuickAdapter, which is detached before
     * this adapter is bound.
     */
    private void refreshAdapter() {
        RecyclerView.Adapter oldAdapter = recyclerView.getAdapter();
        if (oldAdapter instanceof MyBaseQuickAdapter) {
            ((MyBaseQuickAdapter)oldAdapter).detachRecyclerView();
        }
    }

    private void addVideos(List<VideoSearchResult.Video> videos) {
        items.clear();
        for (int i=0;i<videos.size();i++) {
            VideoItem item = new VideoItem();
            item.setVideo(videos.get(i));
            items.add(item);
        }
        adapter.addData(items);
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    private void loadNextPage() {
        request = pager.search(new ResponseCallback<List<VideoSearchResult.Video>>() {
            @Override
            public void onSuccess(List<VideoSearchResult.Video> response, boolean isLoadMore) {
                hideLoading();
                // A null or empty response counts as no result. On a later page it ends paging,
                // but on the first page it shows the error view.
                boolean noResult = response==null || response.size()<=0;
                if (!noResult) {
                    addVideos(response);
                }
                if (isLoadMore) {
                    if (!noResult) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else if (noResult) {
                    showError();
                }
            }

            @Override
            public void onError(VolleyError error, boolean isLoadMore) {
                hideLoading();
                error.printStackTrace();
                // A failed later page lets the adapter's load-more footer report the failure,
                // while a failed first page shows the error view.
                if (isLoadMore) {
                    adapter.loadMoreFail();
                } else {
                    showError();
                }
            }
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        BaseStoreItem item = (BaseStoreItem) this.adapter.getItem(position);
        // Ad rows are skipped; for video rows, input hands the watch URL to the listener as the
        // new query and info opens it.
        if (item instanceof VideoItem) {
            String url = VideoSearcher.buildWatchUrl(((VideoItem) item).getVideo().id.videoId);
            switch (view.getId()) {
                case com.hitap.inputmethod.R.id.input:
                    listener.onQueryChanged(url);
                    break;
                case R.id.info:
                    AppUtils.openUrl(context, url);
                    break;
            }
        }
    }

}
