/*
 * Drives the app search panel: it creates the adapter and loader, sizes a horizontal grid to the
 * container height, and fetches results page by page. loadResults starts a new search when asked
 * or when nothing is shown, and otherwise keeps the current rows; later pages come from the
 * adapter's load-more hook. Each page is wrapped in NormalAppItem rows and appended, and success
 * or failure maps to load-more states or the error view depending on whether it was a later page.
 * Child clicks on a row either send the app's link back as the query or open it.
 */
package com.melvalia.inputmethod.keyboard.function.search.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.keyboard.function.search.BaseSearchPanel;
import com.melvalia.inputmethod.keyboard.function.search.ResponseCallback;
import com.melvalia.inputmethod.keyboard.function.search.SearchLoadMoreView;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AppSearchPresenter extends BaseSearchPanel<AppSearchResult.AppItem>
        implements BaseQuickAdapter.OnItemChildClickListener {


    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////       Fields        //////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    private AppSearchAdapter2 adapter;

    private AppSearchLoader loader;

    /**
     * Scratch list cleared and refilled for each page before it is handed to the adapter.
     */
    private List<BaseStoreItem> items = new ArrayList<>();

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////      Constructor       ///////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    public AppSearchPresenter(@NonNull Context context,
                              @NonNull RecyclerView recyclerView,
                              @NonNull FrameLayout container) {
        super(context, recyclerView, container);
    }

    //////////////////////////////////////////////////////////////////////////////
    //////////////////////////      Instance Methods       ///////////////////////
    //////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onInit() {
        // The loader lives as long as the panel, so its start index carries across load-more
        // calls.
        loader = new AppSearchLoader();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
    }

    @Override
    protected void loadResults(String query, boolean isFirst) {
        RecyclerView recyclerView = this.recyclerView;
        // The first call builds and wires the adapter once; later calls reuse it and clear its
        // rows only for a fresh search.
        if (adapter == null) {
            adapter = new AppSearchAdapter2(null);
            adapter.setLoadMoreView(new SearchLoadMoreView());
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadNextPage();
                }
            });
            adapter.setOnItemChildClickListener(this);

        } else if (isFirst) {
            adapter.setNewData(null);
        }

        // With no height yet the row count cannot be computed, so the layout manager is set on the
        // next layout pass; the listener removes itself so it runs once.
        if (container.getHeight() <= 0) {
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    recyclerView.removeOnLayoutChangeListener(this);

                    setupLayoutManager(recyclerView);
                }
            });
        } else {
            setupLayoutManager(recyclerView);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.invalidateItemDecorations();

        // An empty adapter triggers a reload even when isFirst is false; setQuery resets paging to
        // the first result before loading.
        if (isFirst || adapter.getItemCount() <= 0) {
            cancel();
            loader.setQuery(query);
            loadNextPage();
        } else {
            // Existing rows are kept, so only the loading indicator is cleared.
            hideLoading();
        }
    }

    private void loadNextPage() {
        request = loader.request(new ResponseCallback<List<AppSearchResult.AppItem>>() {
            @Override
            public void onSuccess(List<AppSearchResult.AppItem> apps, boolean fromLoadMore) {
                hideLoading();

                boolean hasData = (apps != null && apps.size() > 0);
                if (hasData) {
                    addItems(apps);
                }

                // fromLoadMore means this was a later page. An empty later page ends load-more; an
                // empty first page shows the error view.
                if (fromLoadMore) {
                    if (hasData) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }

                } else if (!hasData){
                    showError();
                }
            }

            @Override
            public void onError(VolleyError error, boolean fromLoadMore) {
                error.printStackTrace();
                hideLoading();

                // A failed later page is reported through the adapter's load-more fail state,
                // while a failed first page shows the error view.
                if (fromLoadMore) {
                    adapter.loadMoreFail();
                }

                if (!fromLoadMore) {
                    showError();
                }
            }
        });
    }

    private void addItems(List<AppSearchResult.AppItem> apps) {
        items.clear();

        int length = apps.size();
        for (int i = 0; i < length; i++) {
            NormalAppItem item = new NormalAppItem();
            item.setApp(apps.get(i));
            items.add(item);
        }

        adapter.addData(items);
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    private void setupLayoutManager(RecyclerView recyclerView) {
        int rowCount = Math.min(3,
                Math.max(1, container.getHeight() / SizeUtils.dp2px(86.0F)));
        recyclerView.setLayoutManager(new GridLayoutManager(context, rowCount,
                GridLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        BaseStoreItem item = (BaseStoreItem) this.adapter.getItem(position);
        AppSearchResult.AppItem appItem = null;
        if (item instanceof NormalAppItem) {
            appItem = ((NormalAppItem) item).getApp();
        }

        // Only NormalAppItem rows carry an app, so child clicks on any other row are ignored.
        if (appItem == null) {
            return;
        }

        int id = view.getId();
        String link = appItem.url;
        switch (id) {
            case com.hitap.inputmethod.R.id.input: {
                // The input button puts the app's link back as the search query; the info button
                // opens the same link.
                listener.onQueryChanged(link);
                break;
            }

            case R.id.info: {
                AppUtils.openUrl(context, link);
                break;
            }
        }
    }
}
