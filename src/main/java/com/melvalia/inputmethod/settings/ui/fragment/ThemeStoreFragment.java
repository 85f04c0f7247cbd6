/*
 * Shows the online theme store as a two-column grid with a banner header and paged loading. Page
 * requests to ServerApi may answer from cache and from the network. Each answer is passed to
 * taskQueue, where it is parsed and merged into themeBeans and items under listLock. Updates to
 * views and the adapter are then posted to the main thread. A sticky SwitchThemeEvent carrying
 * this fragment's TAG reports an install result. On success the installed theme is dropped from
 * the list and the preview opens; on failure the theme is deleted from DbManager2 and a toast is
 * shown. Views must be built in onLazyLoad before any page is requested, and onDestroy stops both
 * queues before views are released.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.event.ThemeState;
import com.melvalia.inputmethod.settings.data.Callback2;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.activity.LocalThemeActivity;
import com.melvalia.inputmethod.settings.ui.activity.ThemePreviewActivity;
import com.melvalia.inputmethod.settings.ui.adapter.StoreFragmentAdapter2;
import com.melvalia.inputmethod.settings.ui.bean.AdThemeItem2;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.settings.ui.bean.NormalThemeItem;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBanner;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeResult;
import com.melvalia.inputmethod.settings.ui.holder.ThemeBannerViewHolder;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.AsyncHandler;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.ViewSlideAnimator;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.hitap.inputmethod.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ThemeStoreFragment extends LazyFragment implements View.OnClickListener {

    public static final String TAG = ThemeStoreFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this fragment; it is replaced on each
     * first-page load and cleared in onDestroy.
     */
    private static List<ThemeBanner> banners = new ArrayList<>();
    private final List<ThemeBean> themeBeans = new ArrayList<>();
    /**
     * Guards themeBeans, items and lastResult, which are changed on taskQueue and read on the main
     * thread when the adapter is updated.
     */
    private final Object listLock = new Object();
    private final List<BaseStoreItem> items = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    private StoreFragmentAdapter2 adapter;
    private ThemeBannerViewHolder bannerHolder;
    private SmartRefreshLayout refreshLayout;
    private View networkTipsView;
    private View noMoreView;
    private View buttonContainer;
    private ViewSlideAnimator footerHelper;
    private boolean isButtonContainerHidden = false;
    /**
     * The last page above 1 that was merged; it lets a second answer for the same page, such as
     * the network reply after a cached one, be merged as a difference instead of appended again.
     */
    private ThemeResult lastResult;
    private final AsyncHandler taskQueue = new AsyncHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on taskQueue after a page is parsed and read by load-more and the stale-page checks,
     * hence volatile.
     */
    private volatile int currentPage = 1;
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            BaseStoreItem storeItem = adapter.getItem(position);
            // Only NormalThemeItem entries open a theme; any other item type is ignored.
            if (storeItem instanceof NormalThemeItem) {
                ThemeBean themeBean = ((NormalThemeItem) storeItem).getThemeBean();
                LogUtils.log(TAG, "position:" +
                        position + " ," + themeBean);
                ThemeState state = new ThemeState();
                state.theme = themeBean;
                AppUtils.isGooglePlayInstalled(context);
                // When this call returns true the click stops here and no ThemeState is posted.
                if (InputMethodUtils.openImeSelectionIfNotDefault(context)) return;
                state.index = ThemeState.MODE_SHOWN;
                EventBus.getDefault().post(state);
            }
        }
    };
    private boolean isVisible = false;
    private final SparseArray<AdThemeItem2>
            adItems = new SparseArray<>();

    @Override
    protected void onLazyLoad(Bundle savedInstanceState) {
        // The order matters: context and the root view must exist before initRecyclerView looks up
        // views, and loadFirstPage uses views that initRecyclerView finds.
        super.onLazyLoad(savedInstanceState);
        context = getContext();
        setRootView(LayoutInflater.from(context).inflate(R.layout.theme_store_fragment, null));
        // Registering here delivers any sticky SwitchThemeEvent already posted, handled by
        // onEvent.
        EventBus.getDefault().register(this);
        footerHelper = new ViewSlideAnimator();
        initRecyclerView();
        loadFirstPage();
        isVisible = true;
    }

    // Shows the bottom buttons again if they were hidden while scrolling.
    @Override
    protected void onLazyStart() {
        super.onLazyStart();
        if (isButtonContainerHidden) {
            isButtonContainerHidden = !isButtonContainerHidden;
            footerHelper.show(buttonContainer);
        }
    }

    private void initRecyclerView() {
        // Initializes the RecyclerView.
        recyclerView = (RecyclerView) findViewById(R.id.theme_listview);
        final GridLayoutManager manager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(manager);

        // Handle button container view hiding.
        recyclerView.addOnScrollListener(new RecyclerScrollDirectionListener() {
            @Override
            public void onScrollUp() {
                // The flag is flipped only when the state changes, so a run of scroll callbacks in
                // one direction starts the show or hide animation just once.
                if (isButtonContainerHidden) {
                    isButtonContainerHidden = !isButtonContainerHidden;
                    footerHelper.show(buttonContainer);
                }
            }

            @Override
            public void onScrollDown() {
                if (!isButtonContainerHidden) {
                    isButtonContainerHidden = !isButtonContainerHidden;
                    footerHelper.hide(buttonContainer);
                }
            }
        });
        recyclerView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.down_to_up));

        // Sets theme list adapter.
        adapter = new StoreFragmentAdapter2(context, this);
        adapter.setLayoutManager(manager);
        adapter.addHeaderView(getBannerView(recyclerView));
        // itemClickListener is registered only for items of view type 3000.
        adapter.addViewTypeClickListener(3000, itemClickListener);
        recyclerView.setAdapter(adapter);

        // This can improve performance.
        recyclerView.setHasFixedSize(true);
        // With no item animator, adapter.updateDatas replaces the grid contents without item
        // change animations.
        recyclerView.setItemAnimator(null);

        initRefreshLayout();

        networkTipsView = findViewById(R.id.ll_network_tips);
        noMoreView = findViewById(R.id.ll_no_more);
        networkTipsView.setOnClickListener(this);
        noMoreView.setOnClickListener(this);

        buttonContainer = findViewById(R.id.button_container);
        ((Button) findViewById(R.id.button_my_theme)).setOnClickListener(this);
    }

    private void showLoading() {
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            // Assumes the background of iv_loding is an AnimationDrawable; the cast fails for any
            // other drawable.
            AnimationDrawable drawable = (AnimationDrawable) loading.findViewById(R.id.iv_loding)
                    .getBackground();
            drawable.start();
        }
    }

    private void hideLoading() {
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
            AnimationDrawable drawable = (AnimationDrawable) loading.findViewById(R.id.iv_loding)
                    .getBackground();
            drawable.stop();
        }
    }

    private View getBannerView(ViewGroup parent) {
        // One banner holder is made and reused, so later calls return the same header view.
        if (bannerHolder == null) {
            bannerHolder = new ThemeBannerViewHolder(context, parent);
        }
        return bannerHolder.getView();
    }

    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        RefreshFooter footerView = (RefreshFooter) findViewById(R.id.refreshfooter);
        // Colors are applied only when the footer in the layout is a BallPulseFooter.
        if (footerView instanceof BallPulseFooter) {
            int color = getResources().getColor(R.color.colorPrimary);
            ((BallPulseFooter) footerView).setNormalColor(color);
            ((BallPulseFooter) footerView).setAnimatingColor(color);
            ((BallPulseFooter) footerView).setPrimaryColors(color);
        }
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadNextPage();
            }
        });
    }

    /**
     * Post loading first page.
     */
    private void loadFirstPage() {
        networkTipsView.setVisibility(View.GONE);
        noMoreView.setVisibility(View.GONE);
        showLoading();
        // Load-more is turned back on here because updateThemeList turns it off once an empty page
        // arrives.
        refreshLayout.setEnableLoadmore(true);
        loadPage(1);
    }

    /**
     * Post loading next page contents.
     */
    private void loadNextPage() {
        // currentPage advances only after a page parses, so a failed request for page 3 is asked
        // for again as page 3 on the next load-more.
        loadPage(currentPage + 1);
    }

    private void loadPage(@IntRange(from = 1) final int page) {
        // Both onCacheLoaded and onSuccess may fire for one request; each result goes through
        // taskQueue so parsing and merging run there and never in the callback itself.
        ServerApi.fetchPagedItems(page, new Callback2<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject response) {
                if (isViewDestroyed()) return;
                taskQueue.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Drops stale answers: with currentPage 3, a late reply for page 2 is
                        // ignored, while page 1 is always accepted because it resets the list.
                        if (page != 1 && currentPage > page) {
                            return;
                        }
                        if (response != null) {
                            deliverResult(response, false);
                        }
                    }
                }, 0L);
            }

            @Override
            public void onCacheLoaded(final JSONObject response) {
                if (isViewDestroyed()) return;
                taskQueue.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (page != 1 && currentPage > page) {
                            return;
                        }
                        if (response != null) {
                            deliverResult(response, true);
                        }
                    }
                }, 0L);
            }

            private void deliverResult(JSONObject response, boolean isFromCache) {
                ThemeResult result = parseResult(page, response);
                // A negative result code counts as a failure and takes the same path as a network
                // error.
                if (result == null) {
                    onError(new VolleyError("parse error"));
                    return;
                }
                LogUtils.log(TAG, (isFromCache ? "onCacheResponse:" : "onResponse:") + result.toString());
                currentPage = page;
                onPageLoaded(page, result);
            }

            private ThemeResult parseResult(int page, JSONObject response) {
                ThemeResult result = ResponseParser.parseThemeResult(response);
                if (result.code < 0) return null;
                result.page = page;
                return result;
            }

            @Override
            public void onError(VolleyError error) {
                if (isViewDestroyed()) return;
                taskQueue.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hops through taskQueue before the main thread, so the error is applied
                        // after any result already queued.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                synchronized (listLock) {
                                    // The network tip is shown only when nothing has loaded yet; a
                                    // failed later page leaves the existing grid in place.
                                    if (themeBeans.isEmpty()) {
                                        networkTipsView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }, 0L);
            }
        });
    }

    private void onPageLoaded(int page, ThemeResult result) {
        // Banners come only with page 1; updateBanners checks this again itself.
        if (page == 1) {
            updateBanners(page, result);
        }
        updateThemeList(page, result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    /**
     * Updates view pager banners, only called in the first page.
     */
    private void updateBanners(int page, ThemeResult result) {
        if (page != 1) return;
        banners.clear();
        banners.addAll(result.bannerList);
        Activity activity = getActivity();
        // Views are only touched while the activity is alive and not finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerHolder != null) {
                        bannerHolder.setBanners(banners);
                    }
                }
            });
        }
    }

    /**
     * Updates theme list view items.
     */
    private void updateThemeList(int page, final ThemeResult result) {
        // Merges the page into themeBeans under listLock and rebuilds items.
        synchronized (listLock) {
            // By default the whole page is appended; for page 1 the list is cleared first.
            List<ThemeBean> delta = result.themeList;
            if (page != 1) {
                // Only a second answer for the page merged last is diffed; an answer for a
                // different page is appended as it is.
                if (lastResult != null && lastResult.page == result.page) {
                    List<ThemeBean> old = lastResult.themeList;
                    List<ThemeBean> now = result.themeList;
                    // An answer identical to the previous one only closes the load-more footer and
                    // leaves themeBeans and items as they are.
                    if (old.equals(now)) { // Repeat response.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishLoadmore(true);
                            }
                        });
                        return;
                    }
                    // Compare lists while next page loading.
                    for (ThemeBean bean : old) {
                        if (!now.contains(bean)) {
                            themeBeans.remove(bean);
                        }
                    }
                    delta = null;
                    for (ThemeBean bean : now) {
                        if (!old.contains(bean)) {
                            if (delta == null) {
                                delta = new ArrayList<>();
                            }
                            delta.add(bean);
                        }
                    }
                    // When no bean is new, delta is an empty list so the addAll below adds
                    // nothing.
                    if (delta == null) {
                        delta = new ArrayList<>();
                    }
                }
                lastResult = result;
            } else {
                themeBeans.clear();
            }
            themeBeans.addAll(delta);
            updateItems(themeBeans);
        }

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (listLock) {
                        // An empty page ends paging: load-more is disabled, and the no-more view
                        // appears only if the grid is also empty.
                        if (result.themeList == null || result.themeList.isEmpty()) {
                            refreshLayout.setLoadmoreFinished(true);
                            refreshLayout.setEnableLoadmore(false);
                            if (themeBeans.isEmpty()) {
                                noMoreView.setVisibility(View.VISIBLE);
                            }
                        } else if (themeBeans.isEmpty()) {
                            loadNextPage();
                            return;
                        }
                        refreshLayout.finishLoadmore(true);

                        // items is the same list rebuilt under listLock on taskQueue; reading it
                        // under the lock keeps the adapter from seeing it half rebuilt.
                        adapter.updateDatas(items);
                    }
                }
            });
        }
    }

    /**
     * Updates list view items after themeBeans changed, only called in the non ui thread.
     *
     * @param list theme data bean list
     */
    private void updateItems(List<ThemeBean> list) {
        // Rebuilt from scratch on each call, so items always mirrors themeBeans one to one;
        // callers hold listLock.
        items.clear();
        for (ThemeBean bean : list) {
            NormalThemeItem item = new NormalThemeItem();
            item.setThemeBean(bean);
            items.add(item);
        }
    }

    /**
     * Handles a theme install result posted for this fragment.
     *
     * @param event install result
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final SwitchThemeEvent event) {
        // Install results for other screens carry another fromClass and are ignored here.
        if (!TAG.equals(event.fromClass)) return;
        final boolean success = event.success;
        final String themeId = event.themeId;
        if (isViewDestroyed()) return;
        // The event fields are copied first so the queued work doesn't depend on the event object.
        taskQueue.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleInstallResult(success, themeId);
            }
        }, 0L);
    }

    private void handleInstallResult(final boolean success, String themeId) {
        if (success) {
            // With no adapter, a successful install returns without touching the list or opening
            // the preview.
            if (adapter == null) {
                return;
            }
            removeTheme(themeId);
        } else {
            DbManager2.getInstance().deleteTheme(themeId);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ThemeState state = new ThemeState();
                // MODE_FULL is posted for both success and failure, before the preview opens or
                // the toast shows.
                state.index = ThemeState.MODE_FULL;
                EventBus.getDefault().post(state);
                if (success) {
                    Intent intent = new Intent(context, ThemePreviewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
                } else {
                    if (context == null) {
                        // Falls back to the value of HitapApp.initConfig() when the fragment has
                        // no context left.
                        context = HitapApp.initConfig();
                    }
                    ToastUtils2.showToast(context, "Install theme failure");
                }
            }
        });
    }

    /**
     * Removes installed theme from list and updates list view.
     */
    private void removeTheme(String themeId) {
        synchronized (listLock) {
            // The entry is found through ThemeBean equality against a bean that carries only
            // themeId.
            ThemeBean item = new ThemeBean();
            item.themeId = themeId;
            int index = themeBeans.indexOf(item);
            // The adapter is refreshed only when the theme was actually in the list.
            if (index >= 0) {
                themeBeans.remove(item);
                updateItems(themeBeans);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (listLock) {
                            adapter.updateDatas(items);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();
        isVisible = false;
        onLeave();
    }

    private void onLeave() {
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.button_my_theme:
                // The page view is recorded before the isAdded check, so it is counted even when
                // no activity starts.
                DailyStatistics.getInstance().recordPv(2);

                if (!isAdded()) return;
                // Open my themes activity
                intent.setClass(getAppContext(), LocalThemeActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim
                        .alpha_anim);
                break;
            case R.id.ll_network_tips:
            // Tapping either notice restarts paging from page 1.
            case R.id.ll_no_more:
                loadFirstPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLazyStop() {
        super.onLazyStop();
        if (bannerHolder != null) {
            bannerHolder.stopAutoScroll();
        }
        // The footer buttons are made visible again while stopped, but isButtonContainerHidden
        // keeps its value, so onLazyStart may still run the show animation.
        if (buttonContainer != null && buttonContainer.getVisibility() != View.VISIBLE) {
            buttonContainer.setVisibility(View.VISIBLE);
        }
        if (footerHelper != null) {
            footerHelper.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        isVisible = false;
        EventBus.getDefault().unregister(this);
        // Pending main-thread posts are dropped and taskQueue is quit before the lists are
        // cleared, so queued work doesn't reach views after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        taskQueue.quit2();
        if (bannerHolder != null) {
            bannerHolder.clearBanners();
        }
        themeBeans.clear();
        // Clears the static banner list shared with any other instance.
        if (banners != null) {
            banners.clear();
        }
        if (footerHelper != null) {
            footerHelper.cancelAll();
        }
        super.onDestroy();
    }
}
