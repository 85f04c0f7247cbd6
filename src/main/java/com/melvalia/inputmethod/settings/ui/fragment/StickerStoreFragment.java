/*
 * Shows the online sticker store as a vertical list and lets the user download, cancel or inspect
 * stickers. On lazy load it inflates the layout, wires the views and starts a fetch through
 * ThirdStickerManager. Cached and network JSON are posted to taskExecutor, where they are parsed,
 * merged with completed stickers from the database and turned into rows; the adapter update is
 * then posted to the main handler. Download progress comes back through one shared
 * StickerDownloadListener, which is added in loadStickers and removed in onShow and onLazyDestroy.
 * The `requested` flag records that a fetch has started, and it controls reloading and listener
 * removal.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.stats2.StickerStat;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.StickerDao;
import com.melvalia.inputmethod.keyboard.expression.ThirdStickerManager;
import com.melvalia.inputmethod.settings.data.Callback2;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.activity.LocalStickerActivity;
import com.melvalia.inputmethod.settings.ui.adapter.StoreRecyclerAdapter;
import com.melvalia.inputmethod.settings.ui.bean.AdStickerItem2;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.settings.ui.bean.NormalStickerItem;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.settings.ui.dialog.StickerDownloadDialog;
import com.melvalia.inputmethod.settings.ui.listener.StickerDownloadListener;
import com.melvalia.inputmethod.settings.ui.listener.StickerDownloadManager;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.util.AsyncHandler;
import com.melvalia.inputmethod.util.BackgroundExecutor2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.melvalia.inputmethod.util.ViewSlideAnimator;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.balysv.materialripple.MaterialRippleLayout;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Setup happens in onLazyLoad rather than the constructor, so context, stickerDao,
 * stickerDownloader and the views are all null until the lazy load has run.
 */
public class StickerStoreFragment extends LazyFragment {

    private static final String TAG = "StickerStoreFragment";

    /**
     * sticker items
     */
    private List<StickerBean> stickers = new ArrayList<>();
    /**
     * StoreItem list
     */
    private List<BaseStoreItem> storeItems = new ArrayList<>();

    private final SparseArray<AdStickerItem2> adStickers = new SparseArray<>();

    private FloatingActionButton showKeyboardFab;

    /**
     * Bound to the looper of the thread that builds the fragment; every view change from a fetch
     * result is posted here.
     */
    private Handler handler = new Handler();

    /**
     * Merged list from the most recent render; null until the first render, and read by onError to
     * decide whether anything is already on screen.
     */
    private List<StickerBean> latestStickers;

    /**
     * Last value passed to handleCachedResponse, null included; handleResponse compares against it
     * and onError treats a non-null value as data already shown.
     */
    private JSONObject lastJson;

    /**
     * Runs the parse-and-merge runnables; its tasks are cancelled in onLazyDestroy and it is quit
     * in onDestroy.
     */
    private AsyncHandler taskExecutor = new AsyncHandler();

    private View networkTipsView;

    private View noMoreView;

    private Context context;

    private StickerDownloadDialog detailDialog;

    private ViewSlideAnimator scrollHelper;

    private StickerDao stickerDao;

    /**
     * Blocks a second LocalStickerActivity launch from repeated taps; onLazyStart resets it when
     * the fragment becomes active again.
     */
    private boolean opening = false;

    /**
     * True once loadStickers has registered the listener and started a fetch; onLazyDestroy clears
     * it.
     */
    private boolean requested = false;

    private StickerDownloadManager stickerDownloader;

    //RecyclerView
    private RecyclerView recyclerView;
    private StoreRecyclerAdapter stickerAdapter;

    private StickerDownloadListener downloadListener;
    {
        // A single listener object is shared by every download, so the add and remove calls in
        // loadStickers, onShow and releaseRequest all refer to this same instance.
        downloadListener = new StickerDownloadListener() {
            // One reusable wrapper for all callbacks: each callback puts the reported bean into it
            // just before refreshItem, so it only carries the latest sticker.
            private NormalStickerItem item = new NormalStickerItem();
            @Override
            public void onDownloadStarted(StickerBean stickerBean) {
                item.setStickerBean(stickerBean);
                stickerAdapter.refreshItem(item);
            }

            @Override
            public void onDownloadProgress(StickerBean stickerBean, long progress, long total) {
                item.setStickerBean(stickerBean);
                stickerAdapter.refreshItem(item);
            }

            @Override
            public void onDownloadSuccess(StickerBean stickerBean) {
                ToastUtils2.show(context, R.string.setting_lan_download_success);
                item.setStickerBean(stickerBean);
                stickerAdapter.refreshItem(item);
                // Saving the finished sticker lets later renders pick it up through
                // findCompletedStickers and merge it into the server list.
                stickerDao.saveSticker(stickerBean);
                StickerStat.getInstance().recordEvent(stickerBean.stickerId, "download");
            }

            @Override
            public void onDownloadError(StickerBean stickerBean, Throwable throwable, boolean isOnCallback) {
                // Failures only show a toast and redraw the row; nothing is written to the
                // database.
                ToastUtils2.show(context, R.string.download_failure_tips);
                item.setStickerBean(stickerBean);
                stickerAdapter.refreshItem(item);
            }

            @Override
            public void onStickerChanged(StickerBean stickerBean) {
                // Empty
            }
        };
    }

    private MaterialRippleLayout toLocalButton;

    private final Object lock = new Object();

    @Override
    public void onLazyLoad(Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        // Order matters: context, the DAO and the downloader must be set before initViews and
        // loadStickers, which both use them.
        inflateLayout(R.layout.sticker_fragment_layout);
        context = getContext();
        stickerDao = DbManager2.getStickerDao();

        stickerDownloader = StickerDownloadManager.getInstance();
        scrollHelper = new ViewSlideAnimator();
        initViews();
        loadStickers();
    }

    private void initViews() {
        showKeyboardFab = (FloatingActionButton) findViewById(R.id.fab_show_keyboard);
        RelativeLayout.LayoutParams floatBtnParams = (RelativeLayout.LayoutParams) showKeyboardFab.getLayoutParams();

        // For right-to-left languages the FAB moves to the left. The opposite parent-align rule is
        // cleared by passing 0, and the 30dp margin moves to the new side.
        if (DeviceUtils.isRtlLanguage()) {
            floatBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            floatBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            floatBtnParams.rightMargin = 0;
            floatBtnParams.leftMargin = DisplayUtils.dip2px(context, 30.0F);
        } else {
            floatBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            floatBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            floatBtnParams.rightMargin = DisplayUtils.dip2px(context, 30.0F);
            floatBtnParams.leftMargin = 0;
        }

        showKeyboardFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this input method is not the default, the selection picker opens and the
                // keyboard toggle is skipped.
                if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                    return;
                }
                InputMethodUtils.toggleKeyboard(context);
            }
        });

        //Bottom Button
        TextView button = (TextView) findViewById(R.id.local_button);
        button.setText(R.string.local_sticker);

        toLocalButton = (MaterialRippleLayout) findViewById(R.id.bt_to_local);
        // Matches the bottom button's height to the keyboard bar height.
        toLocalButton.getLayoutParams().height = KeyboardLayout.getInstance().getBarHeight();
        toLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdded()) {
                    return;
                }
                // Ignores taps while a launch is already under way; the flag stays set until
                // onLazyStart.
                if (opening) {
                    return;
                }
                opening = true;

                DailyStatistics.getInstance().recordPv(9);
                Intent intent = new Intent(context, LocalStickerActivity.class);
                startActivity(intent);
                // The transition is applied right after startActivity so it replaces the default
                // animation of this launch.
                getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.alpha_anim);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_sticker);
        //防止数据刷新时,item闪烁
        recyclerView.setItemAnimator(null);
        recyclerView.setClipToPadding(false);
        recyclerView.setSoundEffectsEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerScrollDirectionListener() {

            @Override
            public void onScrollDown() {
                // A scroll while the keyboard is open only dismisses the keyboard; the bottom
                // button and FAB slide only when no keyboard was visible.
                if (!hideKeyboardIfShown()) {
                    scrollHelper.hide(toLocalButton, showKeyboardFab);
                }
            }

            @Override
            public void onScrollUp() {
                if (!hideKeyboardIfShown()) {
                    scrollHelper.show(toLocalButton, showKeyboardFab);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no data; renderStickers later fills it through updateDatas.
        stickerAdapter = new StoreRecyclerAdapter(context, null);
        stickerAdapter.setLayoutManager(layoutManager);
        recyclerView.setAdapter(stickerAdapter);
        // Key 0 registers the whole-row click; the two view ids send taps on the state icon and
        // progress text to stateClickListener.
        stickerAdapter.addViewTypeClickListener(0, itemClickListener);
        stickerAdapter.addViewTypeClickListener(R.id.iv_state, stateClickListener);
        stickerAdapter.addViewTypeClickListener(R.id.tv_prgress, stateClickListener);

        recyclerView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.down_to_up));

        networkTipsView = findViewById(R.id.ll_network_tips);
        networkTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the network tip retries the whole fetch, which hides the tip again and
                // shows the spinner.
                loadStickers();
            }
        });

        noMoreView = findViewById(R.id.ll_no_more);

        showLoading();
    }

    private void showLoading() {
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            // The loading icon's background must be an AnimationDrawable, or this cast fails.
            AnimationDrawable ad = (AnimationDrawable) loading.findViewById(R.id.iv_loding).getBackground();
            ad.start();
        }
    }

    private void hideLoading() {
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            AnimationDrawable ad = (AnimationDrawable) loading.findViewById(R.id.iv_loding).getBackground();
            ad.stop();

            loading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLazyStart() {
        super.onLazyStart();
        opening = false;
        scrollHelper.show(toLocalButton);
    }

    @Override
    protected void onLazyStop() {
        super.onLazyStop();
        hideKeyboardIfShown();
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();
        // A reload on first show happens only when a fetch was already made and the fragment is
        // visible to the user.
        if (getUserVisibleHint() && requested) {
            loadStickers();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (requested) {
            if (stickerDownloader != null) {
                // After a fetch, showing the page again detaches the download listener, so rows
                // stop getting progress refreshes until loadStickers registers it again.
                stickerDownloader.removeListener(downloadListener);
            }
            hideKeyboardIfShown();
        }
    }

    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();

        // Drops pending main-thread posts and queued parse tasks so that no render touches views
        // after they are gone.
        handler.removeCallbacksAndMessages(null);
        taskExecutor.cancelAll();

        ServerApi.cancelVersionJsonRequest();

        if (scrollHelper != null) {
            scrollHelper.cancelAll();
        }

        dismissDetailDialog();

        // The listener is removed only when loadStickers has added it; resetting requested
        // afterwards makes the next lazy load start clean.
        if (requested) {
            releaseRequest();
        }

        requested = false;
    }

    private void releaseRequest() {
        if (stickerDownloader != null) {
            stickerDownloader.removeListener(downloadListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The executor is quit here, after onLazyDestroy has already cancelled its pending tasks.
        taskExecutor.quit2();
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        if (context == null) {
            return;
        }
        hideKeyboardIfShown();
    }

    private boolean hideKeyboardIfShown() {
        // Visibility is read before hiding, so the result tells callers whether a keyboard was
        // really open; click and scroll handlers use true to swallow that gesture. getActivity()
        // must be non-null here.
        boolean visible = InputMethodUtils.isKeyboardVisible();
        InputMethodUtils.hideKeyboard(context, getActivity().getWindow().getDecorView().getWindowToken());
        return visible;
    }

    private void loadStickers() {
        // Resets both status views and shows the spinner, so a retry starts from the loading state
        // whatever was shown before.
        networkTipsView.setVisibility(View.GONE);
        noMoreView.setVisibility(View.GONE);
        showLoading();
        if (stickerDownloader != null) {
            stickerDownloader.addListener(downloadListener);
        }

        // The callback can deliver a cached result through onCacheLoaded and a network result
        // through onSuccess; each is queued on taskExecutor with zero delay instead of being
        // rendered in the callback.
        ThirdStickerManager.getInstance().fetchStickerList(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject)obj);
            }

            @Override
            public void onCacheLoaded(Object obj) {
                handleCachedResponse((JSONObject)obj);
            }

            public void handleCachedResponse(final JSONObject json) {

                // Results that arrive after the view is destroyed are dropped before any work is
                // queued.
                if (isViewDestroyed()) {
                    return;
                }

                taskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before the null check, so a null result clears lastJson and a
                        // later matching handleResponse render is no longer skipped.
                        lastJson = json;
                        if (json != null) {
                            renderStickers(json);
                        }
                    }
                }, 0L);

            }

            public void handleResponse(final JSONObject json) {

                if (isViewDestroyed()) {
                    return;
                }

                taskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (json != null) {
                            // Skips the render when this JSON has the same text as the last result
                            // handled by handleCachedResponse, so identical data does not rebuild the list
                            // twice.
                            if (lastJson != null && lastJson.toString().equals(json.toString())) {
                                return;
                            }
                            renderStickers(json);
                        }
                    }
                }, 0L);

            }

            // Parses the JSON, merges it with completed local stickers through
            // ThirdStickerManager.mergeStickers, hands the merged list to the downloader's
            // fillWithPending, rebuilds storeItems, then posts the adapter update to the main
            // handler.
            private void renderStickers(JSONObject json) {
                if (json != null) {
                    List<StickerBean> list = ResponseParser.parseStickerList(json);
                    boolean needUpdate = false;
                    if (list.size() >= 0) {
                        List<StickerBean> locals = stickerDao.findCompletedStickers();
                        list = ThirdStickerManager.mergeStickers(locals, list);
                        stickers.clear();
                        stickers.addAll(list);
                        stickerDownloader.fillWithPending(list);
                        needUpdate = true;
                    }
                    updateStoreItems(list);
                    // Captures this render's rows so the posted runnable uses them even if a later
                    // render replaces storeItems before it runs.
                    final List<BaseStoreItem> items = storeItems;
                    latestStickers = list;
                    final boolean finalNeedUpdate = needUpdate;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalNeedUpdate) {
                                // The layout animation starts before the data swap, so the new
                                // rows animate in.
                                recyclerView.startLayoutAnimation();
                                stickerAdapter.updateDatas(items);
                            }
                            // An empty merged list shows the no-more view instead of leaving a
                            // blank list.
                            if (latestStickers.isEmpty()) {
                                noMoreView.setVisibility(View.VISIBLE);
                            } else {
                                noMoreView.setVisibility(View.GONE);
                            }
                            hideLoading();
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {

                if (isViewDestroyed()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The network tip appears only when nothing has been shown yet. For
                        // example, a failed network fetch after a cache hit keeps the cached list
                        // and shows no tip.
                        if (lastJson == null && (latestStickers == null || latestStickers.isEmpty())) {
                            networkTipsView.setVisibility(View.VISIBLE);
                            noMoreView.setVisibility(View.GONE);
                        }
                    }

                });

            }

        });

        requested = true;
    }

    // state button click listener
    private StoreRecyclerAdapter.TagClickListener stateClickListener = new StoreRecyclerAdapter.TagClickListener() {
        @Override
        public void onTagClick(View view, final int position) {
            // As with row clicks, taps are used first to open the input method picker or to close
            // an open keyboard, and only then act on the sticker.
            if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return;
            }

            if (hideKeyboardIfShown()) {
                return;
            }

            int viewId = view.getId();
            if (viewId == R.id.iv_state || viewId == R.id.tv_prgress) {
                BaseStoreItem item = stickerAdapter.getItem(position);
                if (item instanceof NormalStickerItem) {
                    final StickerBean bean = ((NormalStickerItem) item).getStickerBean();
                    if (bean != null) {
                        switch (bean.state) {
                            case StickerBean.NONE:
                            case StickerBean.FAILURE:
                                // The row is redrawn before the checks, so it refreshes even when
                                // the download is refused below.
                                stickerAdapter.notifyItemChanged(position);
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    ToastUtils2.show(context, R.string.settings_net_unavailable);
                                    return;
                                }
                                // A result of 0 means there is not enough space and shows a
                                // dialog; any other value is stored on the bean as spaceState
                                // before queuing.
                                final int freeSpace = StorageSpaceUtils.checkInstallSpace(3145735L);
                                if (freeSpace == 0) {
                                    new MessageDialog.MessageDialogBuilder(getActivity())
                                            .setMessage(R.string.space_not_enough_tips)
                                            .setCancelable(false)
                                            .setNegativeButton(R.string.ok, new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            }).create();
                                } else {
                                    // The state change, database write and queueing run on
                                    // BackgroundExecutor2; only the row refresh is posted back to
                                    // the main handler.
                                    BackgroundExecutor2.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // INQUEUE is saved before queueDownload, so the stored
                                            // record already shows the sticker as waiting when the
                                            // downloader picks it up.
                                            bean.state = StickerBean.INQUEUE;
                                            bean.spaceState = freeSpace;
                                            stickerDao.saveSticker(bean);
                                            stickerDownloader.queueDownload(bean);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stickerAdapter.notifyItemChanged(position);
                                                }
                                            });
                                        }
                                    });
                                }
                                break;
                            case StickerBean.DOWNLOADING:
                            case StickerBean.INQUEUE:
                                // Cancelling resets the bean to NONE with zero progress on the
                                // main thread; unlike queuing, this path does not write to the
                                // database.
                                stickerDownloader.cancelDownload(bean);
                                bean.state = StickerBean.NONE;
                                bean.progress = 0L;
                                stickerAdapter.notifyItemChanged(position);
                                break;
                            case StickerBean.DOWNLOADED:
                                // A tap on an already downloaded sticker saves the bean again and
                                // redraws the row.
                                stickerDao.saveSticker(bean);
                                stickerAdapter.notifyItemChanged(position);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };

    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return;
            }

            if (hideKeyboardIfShown()) {
                return;
            }

            StickerBean bean = null;
            // Only NormalStickerItem rows carry a bean; any other item type, or a null bean, ends
            // the click without a dialog.
            BaseStoreItem item = stickerAdapter.getItem(position);
            if (item instanceof NormalStickerItem) {
                bean = ((NormalStickerItem) item).getStickerBean();
            }

            if (bean == null) {
                return;
            }
            showDetailDialog(bean);
        }
    };

    //根据请求的贴图信息，填充RecyclerView数据列表
    private void updateStoreItems(List<StickerBean> beans) {
        // Builds a new list instead of clearing the old one, so a list already given to the
        // adapter is not changed underneath it.
        List<BaseStoreItem> items = new ArrayList<>();
        for (StickerBean bean : beans) {
            NormalStickerItem item = new NormalStickerItem();
            item.setStickerBean(bean);
            items.add(item);
        }
        storeItems = items;
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    private void showDetailDialog(StickerBean sticker) {
        // Each call replaces detailDialog, so dismissDetailDialog only reaches the most recently
        // opened dialog.
        detailDialog = new StickerDownloadDialog(getActivity(), sticker, true);
        detailDialog.show();
    }

    private void dismissDetailDialog() {
        if (detailDialog != null) {
            detailDialog.dismiss();
        }
    }

}
