/*
 * Drives the GIF search panel. It builds the adapter once, sizes a horizontal staggered grid to
 * the container height, and asks GifSearchLoader for pages, appending each page of results as
 * GifItems. The adapter's load-more callback asks for the next page, and the loader's isMore flag
 * decides whether an empty page ends paging or shows the panel error. Tapping a GIF downloads its
 * fixed-height file in the background through Glide and passes the local path to the panel
 * listener. currentTask is shared by clicks, cancel and release so that at most one download is
 * tracked at a time.
 */
package com.melvalia.inputmethod.keyboard.function.search.gif;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvalia.inputmethod.keyboard.function.search.BaseSearchPanel;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseQuickAdapter;
import com.melvalia.inputmethod.keyboard.function.search.ResponseCallback;
import com.melvalia.inputmethod.keyboard.function.search.SearchLoadMoreView;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.util.BackgroundExecutor;
import com.melvalia.inputmethod.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifSearchController extends BaseSearchPanel<GifSearchResult.Gif>
        implements BaseQuickAdapter.OnItemClickListener {
    private static final String TAG = "c";

    private RecyclerView.LayoutManager layoutManager;
    private GifSearchAdapter2 adapter;
    /**
     * Reused buffer for each page's converted items; it is cleared before every page.
     */
    private List<BaseStoreItem> items = new ArrayList<>();

    private final GifSearchLoader loader = new GifSearchLoader();

    private BackgroundExecutor backgroundTask = new BackgroundExecutor();
    /**
     * The latest download started by a click; it is cancelled when a different url is tapped, on
     * cancel and on release.
     */
    private ImageLoadTask currentTask;

    public GifSearchController(@NonNull Context context, @NonNull RecyclerView recyclerView, @NonNull FrameLayout container) {
        super(context, recyclerView, container);
    }

    private void setupAdapter() {
        adapter = new GifSearchAdapter2(null);
        this.layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);

        // When the list nears its end, the adapter asks for another page; the loader's page
        // counter supplies the offset.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadPage();
            }
        });
        adapter.setLoadMoreView(new SearchLoadMoreView());
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void loadResults(String keyword, boolean newQuery) {
        final RecyclerView recycler = recyclerView;
        // The adapter is created on the first search and kept for later ones; a new query empties
        // its data before the fresh first page arrives.
        if (this.adapter == null) {
            setupAdapter();
        } else {
            if (newQuery) {
                adapter.setNewData(null);
            }
        }

        // The span count depends on the container height, so wait for a layout pass if needed
        if (container.getHeight() <= 0) {
            // The listener removes itself on the first layout, so the span count is computed once,
            // from the measured height.
            recycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    recycler.removeOnLayoutChangeListener(this);
                    setupLayoutManager(recycler);
                }
            });
        } else {
            setupLayoutManager(recycler);
        }

        // Detaches a previous MyBaseQuickAdapter from the recycler before this adapter is bound.
        clearAdapter();
        recycler.setAdapter(this.adapter);
        adapter.bindToRecyclerView(recycler);
        recycler.setAdapter(adapter);

        // A new query, or an old query with nothing loaded, cancels pending work, resets the
        // loader to page 1 and fetches; otherwise the kept results are shown as they are.
        if (newQuery || adapter.getItemCount() <= 0) {
            cancel();
            loader.setQuery(keyword);
            loadPage();
        } else {
            hideLoading();
        }
    }

    private void setupLayoutManager(RecyclerView recyclerView) {
        int orientation = StaggeredGridLayoutManager.HORIZONTAL;
        // One span per 80 dp of container height, clamped to 1..2: a 100 dp container gives 100/80
        // = 1, a 200 dp one gives 2, a 300 dp one gives 3 and is cut to 2, and a zero height still
        // gives 1.
        int spanCount = Math.max(1, container.getHeight() / SizeUtils.dp2px(80.0F));
        spanCount = Math.min(2, spanCount);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, orientation));
    }

    private void clearAdapter() {
        RecyclerView.Adapter oldAdapter = recyclerView.getAdapter();
        if (oldAdapter instanceof MyBaseQuickAdapter) {
            ((MyBaseQuickAdapter) oldAdapter).detachRecyclerView();
        }
    }

    private void loadPage() {
        request = loader.search(new ResponseCallback<GifSearchResult>() {
            @Override
            public void onSuccess(GifSearchResult gifSearchResult, boolean isMore) {
                hideLoading();
                boolean dataReady = true;
                // A null or empty data list counts as no data and adds nothing.
                if (gifSearchResult.data == null || gifSearchResult.data.size() <= 0) {
                    dataReady = false;
                }

                if (dataReady) {
                    updateItems(gifSearchResult.data);
                }

                // isMore is true for any page after the first. There, data completes the load-more
                // and an empty page ends paging. On the first page, only an empty result needs
                // action, which is the error view.
                if (isMore) {
                    if (dataReady) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    if (!dataReady) {
                        showError();
                    }
                }
            }

            @Override
            public void onError(VolleyError e, boolean isMore) {
                hideLoading();
                e.printStackTrace();
                // A failed later page marks the load-more footer failed; a failed first page shows
                // the panel error.
                if (isMore) {
                    adapter.loadMoreFail();
                } else {
                    showError();
                }
            }
        });
    }

    private void updateItems(List<GifSearchResult.Gif> data) {
        // Clearing the reused buffer first keeps earlier pages from being added twice, while
        // addData appends, so earlier rows stay in the adapter.
        items.clear();

        for (int i = 0; i < data.size(); i++) {
            GifItem item = new GifItem();
            item.setGif(data.get(i));
            items.add(item);
        }
        adapter.addData(items);
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Ad rows and any other non-GifItem entries yield no gif and are ignored.
        BaseStoreItem item = (BaseStoreItem) adapter.getItem(position);
        GifSearchResult.Gif gif = null;
        if (item instanceof GifItem) {
            gif = ((GifItem) item).getGif();
        }

        if (gif == null) {
            return;
        }

        // Downloads the fixed-height rendition, the same one the grid cells display.
        final String url = gif.images.fixed_height.url;
        if (currentTask != null) {
            // A task still running for the same url is left alone
            if (currentTask.isFinished() || currentTask.isCancelled() ||
                    !TextUtils.equals(url, currentTask.getParam())) {

                currentTask.cancel();
            } else {
                return;
            }
        }

        // For example, tapping A and then B while A downloads cancels A and starts B, while
        // tapping A twice quickly keeps the first download.
        currentTask = new ImageLoadTask(context, url);
        backgroundTask.execute(currentTask);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Extends the panel's cancel to the pending GIF download.
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    @Override
    public void release() {
        super.release();
        // Shuts down the executor and then cancels the current download as well.
        backgroundTask.shutdown();
        cancel();
    }

    /**
     * Background job that takes a url and returns the downloaded file path or null; context and
     * url come from the base class's references, and a null from either skips the download.
     */
    private class ImageLoadTask extends BackgroundExecutor.BackgroundTask<String, Object> {
        public ImageLoadTask(Context context, String url) {
            super(context, url);
        }

        @Override
        protected Object doInBackground() {
            return loadImage();
        }

        protected String loadImage() {
            Context context = contextRef.get();
            String url = paramRef.get();
            if (context != null && !TextUtils.isEmpty(url)) {
                File file;
                try {
                    // With Integer.MIN_VALUE for both sizes, Glide fetches the original size, and
                    // get() blocks this background thread until the file sits in Glide's cache.
                    file = Glide.with(context)
                            .load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @UiThread
        @Override
        protected void onPostExecute(Object result) {
            onImageLoaded((String) result);
        }

        @UiThread
        protected void onImageLoaded(String path) {
            if (path == null) {
                return;
            }
            LogUtils.d(TAG, path);
            // The local file path of the GIF is delivered to the panel's listener as the submitted
            // query.
            listener.onQuerySubmitted(path);
        }
    }
}
