/*
 * A font-store screen that loads a list of downloadable keyboard fonts from the server, merges it
 * with fonts already completed in the local database, and shows the result in a two-column grid.
 * Tapping a row's state icon or progress text starts, cancels or applies a download through the
 * shared CustomFontManager queue. Download events come back through downloadListener, which
 * updates rows, applies the typeface and saves the font. List building runs inside asyncHandler
 * tasks, while view changes are posted to the fragment's Handler. The same handler polls every 200
 * ms after the keyboard toggle until the keyboard is visible, then clears the selection.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melvalia.inputmethod.db.CustomFontDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.event.ViewUpdateEvent;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutSet;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontAdapter;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontManager;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.data.Callback2;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.activity.LocalFontActivity;
import com.melvalia.inputmethod.settings.ui.bean.AdCustomFontItem2;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.settings.ui.bean.NormalCustomFontItem;
import com.melvalia.inputmethod.settings.ui.dialog.FontDownloadDialog;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.stats2.FontStatistics;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.util.AsyncHandler;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.melvalia.inputmethod.util.ViewSlideAnimator;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.balysv.materialripple.MaterialRippleLayout;
import com.hitap.inputmethod.R;
import com.daldarel.adhub.AdOpenListener;
import com.daldarel.adhub.InterstitialAdFetcher;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FontStoreFragment extends LazyFragment {
    private static final String TAG = "FontStoreFragment";
    /**
     * Computed once when the class loads, from the keyboard layout's scale for one unit of height;
     * the tips margin uses three of these units.
     */
    private static int marginUnit = KeyboardLayout.getInstance().scaleHeight(1);
    private Context context;
    private MaterialRippleLayout localButton;
    private JSONObject lastResponse;
    private View networkTips;
    private View noMoreView;
    /**
     * Rows built from the latest merged font list by updateItems; the adapter only receives them
     * when applyList decides the data changed.
     */
    private List<BaseStoreItem> items = new ArrayList<>();
    private final SparseArray<AdCustomFontItem2> adItems = new SparseArray<>();
    /**
     * Merged list from the last applied change; applyList compares each new list against it to
     * decide whether the grid must be reloaded.
     */
    private List<CustomFontBean> fontBeans = new ArrayList<>();
    /**
     * Latest merged list, whether or not it changed; the empty-state view and the error path check
     * it.
     */
    private List<CustomFontBean> currentFonts;
    private RecyclerView fontList;
    private CustomFontAdapter fontAdapter;
    private CustomFontManager fontManager;
    /**
     * What code for the keyboard-visibility polling message; it is sent by the floating button and
     * handled by handler.
     */
    private final int refreshMessage = 2;
    private AsyncHandler asyncHandler = new AsyncHandler();
    //点击了本地字体
    private boolean clickedLocal = false;
    private ViewSlideAnimator slideAnimator;
    FloatingActionButton fabShowKeyboard;
    /**
     * Set as soon as loadData issues a request, not when a reply arrives; onFirstShow, onShow and
     * onLazyDestroy only act once it is true.
     */
    private boolean loaded = false;
    private final Object syncLock = new Object();
    private CustomFontDao customFontDao;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMessage:
                    removeMessages(refreshMessage);
                    if (InputMethodUtils.isKeyboardVisible()) {
                        EventBus.getDefault().post(new ViewUpdateEvent(false, false));
                        clearSelection(false);
                    } else {
                        sendEmptyMessageDelayed(refreshMessage, 200);
                    }
                    break;
            }
        };
    };
    private CustomFontManager.DownloadListener downloadListener = new CustomFontManager.DownloadListener() {
        // A single reusable row wrapper. Each callback puts the reported bean into it, so the
        // adapter can find and redraw the matching row without a new object per progress update.
        private NormalCustomFontItem item = new NormalCustomFontItem();

        @Override
        public void onDownloadChanged(CustomFontBean fontBean) {
        }

        @Override
        public void onDownloadStart(CustomFontBean fontBean) {
            item.setCustomFontBean(fontBean);
            fontAdapter.refreshItem(item);
        }

        @Override
        public void onProgress(CustomFontBean fontBean, long readed, long totalSize) {
            item.setCustomFontBean(fontBean);
            fontAdapter.refreshItem(item);
        }

        @Override
        public void onDownloadSuccess(CustomFontBean fontBean) {
            item.setCustomFontBean(fontBean);
            // A negative index means the downloaded font has no row in the current list; the
            // toast, typeface, database save and statistics below still run.
            int index = fontAdapter.indexOfItem(item);
            if (index >= 0) {
                // The finished font becomes the selected row only when no other download is
                // waiting; otherwise the row is just redrawn, so a queue of downloads does not
                // keep moving the selection.
                if (fontManager.isQueueEmpty()) {
                    fontAdapter.setSelectedPosition(index);
                } else {
                    fontAdapter.notifyItemChanged(index);
                }
            }
            ToastUtils2.showToast(context, R.string.setting_lan_download_success);
            // The new font is applied and saved, then keyboard layouts are told the theme changed
            // so they redraw with it.
            TypefaceManager.getInstance().setTypefaceFromFile(fontBean.fontDir);
            customFontDao.saveFont(fontBean);
            FontStatistics.getInstance().recordFontAction(fontBean.fontId, "download");
            KeyboardLayoutSet.onKeyboardThemeChanged();
        }

        @Override
        public void onDownloadError(CustomFontBean fontBean, Throwable ex, boolean isOnCallback) {
            ToastUtils2.showToast(context, R.string.download_failure_tips);
            item.setCustomFontBean(fontBean);
            fontAdapter.refreshItem(item);
        }
    };

    private CustomFontAdapter.TagClickListener tagClickListener = new CustomFontAdapter.TagClickListener() {
        @Override
        public void onTagClick(View view, int position) {
            // Only the state icon and the progress text act on a download; the whole-row click
            // goes to itemClickListener instead.
            int id = view.getId();
            if (id == R.id.iv_state || id == R.id.tv_prgress) {
                BaseStoreItem item = fontAdapter.getItem(position);
                if (!(item instanceof NormalCustomFontItem)) {
                    return;
                }
                final CustomFontBean fontBean = ((NormalCustomFontItem) item).getCustomFontBean();
                if (fontBean == null) {
                    return;
                }
                // The bean's state picks the action. NONE or FAILURE queue a download, DOWNLOADING
                // or INQUEUE cancel it and reset the row, and DOWNLOADED applies the font.
                switch (fontBean.state) {
                    case CustomFontBean.NONE:
                    case CustomFontBean.FAILURE:
                        // Redraws the row before the network and space checks, so the row is
                        // refreshed even when one of them stops the download.
                        fontAdapter.notifyItemChanged(position);
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils2.showToast(context, R.string.settings_net_unavailable);
                            return;
                        }

                        final int spaceCode = StorageSpaceUtils.checkInstallSpace(6291465);//6M
                        // A space code of 0 shows a one-button notice and queues nothing. Any
                        // other code is stored on the bean as spaceState when it is queued.
                        if (spaceCode == 0) {
                            new MessageDialog.MessageDialogBuilder(getActivity()).setMessage(R.string.space_not_enough_tips)
                                    .setCancelable(false).setNegativeButton(R.string.ok, new Runnable() {
                                @Override
                                public void run() {
                                }
                            }).create();
                            return;
                        }
                        // Marks the bean INQUEUE, saves it and hands it to the manager queue, then
                        // redraws the row. It runs either at once or after an interstitial ad
                        // closes.
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                fontBean.state = CustomFontBean.INQUEUE;
                                fontBean.spaceState = spaceCode;
                                customFontDao.saveFont(fontBean);
                                fontManager.addToQueue(fontBean);
                                fontAdapter.notifyItemChanged(position);
                            }
                        };

                        final InterstitialAdFetcher fetcher = InterstitialAdFetcher.get();
                        // If an interstitial is ready, it is shown first and the download is
                        // queued in onClose. The listener is then cleared, so later ad closes do
                        // not queue this font again.
                        if (fetcher.isLoaded()) {
                            fetcher.setAdOpenListener(new AdOpenListener() {
                                @Override
                                public void onClose() {
                                    runnable.run();
                                    fetcher.setAdOpenListener(null);
                                }
                            });
                            fetcher.showImmediately();
                        } else {
                            runnable.run();
                        }
                        break;
                    case CustomFontBean.DOWNLOADING:
                    case CustomFontBean.INQUEUE:
                        // After the manager cancels or deletes the download, the bean is reset to
                        // NONE with zero progress, so the row shows the download icon again.
                        fontManager.cancelOrDelete(fontBean);
                        fontBean.state = CustomFontBean.NONE;
                        fontBean.progress = 0;
                        fontAdapter.notifyItemChanged(position);
                        break;
                    case CustomFontBean.DOWNLOADED:
                        // The database save and the row selection only happen when the typeface
                        // file loaded; if it fails, nothing changes.
                        if (TypefaceManager.getInstance().setTypefaceFromFile(fontBean.fontDir)) {
                            customFontDao.saveFont(fontBean);//使用字体
                            fontAdapter.setSelectedPosition(position);
                        }
                        break;
                }
            }
        }
    };


    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // If this input method is not the default, the system picker opens and the tap does
            // nothing else.
            if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return;
            }
            // When the keyboard was showing, the first tap only hides it; a second tap is needed
            // to open the font dialog.
            if (hideKeyboardIfVisible()) {
                return;
            }
            BaseStoreItem item = fontAdapter.getItem(position);
            CustomFontBean fontBean = null;
            if (item instanceof NormalCustomFontItem) {
                fontBean = ((NormalCustomFontItem) item).getCustomFontBean();
            }
            if (fontBean == null) {
                return;
            }
            showFontDialog(fontBean);
        }
    };
    private FontDownloadDialog fontDialog;

    @Override
    public void onLazyLoad(Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        inflateLayout(R.layout.font_fragment_layout2);

        context = getContext();
        customFontDao = DbManager2.getCustomFontDao();
        fontManager = CustomFontManager.getInstance();
        slideAnimator = new ViewSlideAnimator();

        initViews();
        loadData();
    }

    /**
     * Wires the floating keyboard button, the local-fonts button, the grid with its click and
     * scroll listeners, and the retry view for network errors. The context field must already be
     * set, because the dp conversions use it.
     */
    private void initViews() {
        boolean rtl = DeviceUtils.isRtlLanguage();
        fabShowKeyboard = (FloatingActionButton) findViewById(R.id.fab_show_keyboard);
        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)fabShowKeyboard.getLayoutParams();
        // In right-to-left languages the floating button moves to the left edge. Passing 0 to
        // addRule removes the opposite alignment, and the 30 dp margin moves to the matching side.
        if (rtl){
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);

            layoutParams.rightMargin=0;
            layoutParams.leftMargin= DisplayUtils.dpToPx(context,30);
        }else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);

            layoutParams.rightMargin= DisplayUtils.dpToPx(context,30);
            layoutParams.leftMargin=0;
        }
        fabShowKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                    return;
                }
                InputMethodUtils.toggleKeyboard(context);
                // Any pending poll is dropped first. A new one is started only if the keyboard is
                // not visible right after the toggle, so the selection is cleared once it finishes
                // showing.
                handler.removeMessages(refreshMessage);
                if (!InputMethodUtils.isKeyboardVisible()) {
                    handler.sendEmptyMessageDelayed(refreshMessage, 200);
                }
            }
        });
        ((TextView) findViewById(R.id.local_button)).setText(R.string.local_font);

        localButton = (MaterialRippleLayout) findViewById(R.id.font_bt_to_local);
        localButton.getLayoutParams().height = KeyboardLayout.getInstance().getBarHeight();
        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                // Guards against double taps opening LocalFontActivity twice; onLazyStart resets
                // the flag when the fragment starts again.
                if (clickedLocal) {
                    return;
                } else {
                    clickedLocal = true;
                }
                DailyStatistics.getInstance().recordPv(7);
                // The selection is cleared before leaving for the local-fonts screen. onShow then
                // skips its own clearing while clickedLocal is still set.
                clearSelection(true);
                Intent intent = new Intent(context, LocalFontActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.alpha_anim);
            }
        });

        TextView supportTips = (TextView) findViewById(R.id.support_tips);
        LinearLayout.LayoutParams tipslp = (LinearLayout.LayoutParams) supportTips.getLayoutParams();
        tipslp.setMargins(0, marginUnit * 3, 0, 0);
        fontList = (RecyclerView) findViewById(R.id.font_listview);
        // With no item animator, the frequent notifyItemChanged calls during download progress
        // redraw rows without the default change animation.
        fontList.setItemAnimator(null);
        final GridLayoutManager manager = new GridLayoutManager(context, 2);
        fontList.setLayoutManager(manager);
        fontAdapter = new CustomFontAdapter(context, null);
        fontAdapter.setLayoutManager(manager);
        // Whole-row taps for view type 0 open the font dialog, while taps on the state icon and
        // the progress text go to tagClickListener.
        fontAdapter.addViewTypeClickListener(0, itemClickListener);
        fontAdapter.putClickListener(R.id.iv_state, tagClickListener);
        fontAdapter.putClickListener(R.id.tv_prgress, tagClickListener);
        fontList.setAdapter(fontAdapter);
        fontList.setClipToPadding(false);
        fontList.setSoundEffectsEnabled(false);
        fontList.addOnScrollListener(new RecyclerScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                // When the keyboard is open, a scroll only hides it; otherwise scrolling down
                // hides the two floating buttons and scrolling up brings them back.
                if (!hideKeyboardIfVisible()) {
                    slideAnimator.hide(localButton, fabShowKeyboard);

                }
            }

            @Override
            public void onScrollUp() {
                if (!hideKeyboardIfVisible()) {
                    slideAnimator.show(localButton, fabShowKeyboard);
                }
            }
        });
        fontList.startAnimation(AnimationUtils.loadAnimation(context, R.anim.down_to_up));
        networkTips = findViewById(R.id.ll_network_tips);
        networkTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        noMoreView = findViewById(R.id.ll_no_more);
    }

    private void showLoading() {
        // The loading view may be absent from the layout, so both loading methods check for null.
        // Its image background must be an AnimationDrawable for the cast to work.
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loading.findViewById(R.id.iv_loding).getBackground()).start();
        }
    }

    private void hideLoading() {
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            ((AnimationDrawable) loading.findViewById(R.id.iv_loding).getBackground()).stop();
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLazyStart() {
        super.onLazyStart();
        clickedLocal = false;
        slideAnimator.show(localButton, fabShowKeyboard);
    }

    @Override
    protected void onLazyStop() {
        super.onLazyStop();
        hideKeyboardIfVisible();
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();
        // Reloads only when the page is visible to the user and a first load has already been
        // issued by onLazyLoad.
        if (getUserVisibleHint() && loaded) {
            loadData();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (loaded) {
            if (fontManager != null) {
                // Removing before adding keeps exactly one copy of downloadListener registered,
                // however often the page is shown.
                fontManager.removeListener(downloadListener);
                fontManager.addListener(downloadListener);
            }
            hideKeyboardIfVisible();
            // On return from the local-fonts screen, the selection set there is kept; otherwise
            // the store's selection is cleared.
            if (!clickedLocal) {
                clearSelection(true);
            }
        }
    }

    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();
        // Cancels pending polls and queued list work, the running server request and the manager
        // listener, so no callback touches destroyed views.
        handler.removeCallbacksAndMessages(null);
        asyncHandler.cancelAll();
        ServerApi.cancelVersionJsonRequest();
        if (fontManager != null) {
            fontManager.removeListener(downloadListener);
        }
        if (slideAnimator != null) {
            slideAnimator.cancelAll();
        }
        dismissDialog();
        if (loaded) {
            clearState();
        }
        loaded = false;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // asyncHandler is quit only when the fragment itself is destroyed, not on each lazy
        // destroy, so it can take work again after a view is rebuilt.
        asyncHandler.quit2();
    }

    @Override
    public void onViewReady(View contentView) {
        super.onViewReady(contentView);
        if (context == null) {
            return;
        }
        hideKeyboardIfVisible();
    }

    /**
     * Always asks the keyboard to hide and returns whether it was visible before. Callers use true
     * to treat the gesture as consumed.
     */
    private boolean hideKeyboardIfVisible() {
        boolean keyboardVisible = InputMethodUtils.isKeyboardVisible();
        InputMethodUtils.hideKeyboard(context, getActivity().getWindow().getDecorView().getWindowToken());
        return keyboardVisible;
    }

    /**
     * Shows the spinner, hides the retry and empty views, re-registers the download listener, then
     * requests the font list. The request may answer twice, once from cache and once from the
     * network; each reply is applied in an asyncHandler task.
     */
    private void loadData() {
        showLoading();
        networkTips.setVisibility(View.GONE);
        noMoreView.setVisibility(View.GONE);
        if (fontManager != null) {
            fontManager.removeListener(downloadListener);
            fontManager.addListener(downloadListener);
        }
        ServerApi.fetchVersionJson(new Callback2<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject json) {
                if (isViewDestroyed()) {
                    return;
                }
                asyncHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // lastResponse holds the last network reply. onCacheLoaded compares
                        // against it, and onError uses it to decide whether to show the network
                        // tips.
                        lastResponse = json;
                        if (json != null) {
                            applyList(json, false);
                        }
                    }
                }, 0);
            }


            @Override
            public void onCacheLoaded(final JSONObject json) {
                if (isViewDestroyed()) {
                    return;
                }
                // Both callbacks run their work through asyncHandler, so they are handled one at a
                // time. If the network reply was handled first and the cache holds the same JSON
                // text, nothing is applied again. If the cache arrives first, lastResponse is
                // still null and the cache is applied.
                asyncHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (json != null) {
                            if (lastResponse != null) {
                                if (lastResponse.toString().equals(json.toString())) {
                                    return;
                                }
                            }
                            applyList(json, true);
                        }
                    }
                }, 0);
            }

            // Parses the server JSON and drops fonts already completed in the database by way of
            // mergeWithDb. The grid is reloaded only if the list changed or forceUpdate is set.
            // Example: the old list holds A and B and the new one holds B and A, so the sizes
            // match, every bean is contained, and no reload happens unless forceUpdate is true.
            private void applyList(final JSONObject json, final boolean forceUpdate) {
                if (json == null) {
                    return;
                }
                List<CustomFontBean> datas = ResponseParser.parseCustomFontList(json);
                int newSize = datas.size();
                boolean dataChange = false;
                if (newSize >= 0) {
                    List<CustomFontBean> dbList = customFontDao.findCompletedFonts();
                    datas = mergeWithDb(dbList, datas);
                    final int size = datas.size();
                    if (size == fontBeans.size()) {
                        boolean exist = true;
                        for (CustomFontBean fontBean : datas) {
                            if (!fontBeans.contains(fontBean)) {
                                exist = false;
                                break;
                            }
                        }
                        if (exist) {
                            dataChange = false;
                        } else {
                            dataChange = true;
                        }
                    } else {
                        dataChange = true;
                    }
                }
                // The cache path always passes forceUpdate, so a cached list is shown even when it
                // matches fontBeans. The network path only reloads on a real change.
                dataChange = dataChange || forceUpdate;
                if (dataChange) {
                    fontBeans.clear();
                    fontBeans.addAll(datas);
                    fontManager.appendFonts(datas);
                }
                // items is rebuilt every time, but the adapter only receives it in the posted task
                // when the data changed.
                updateItems(datas);
                currentFonts = datas;
                final boolean finalDataChange = dataChange;
                // View work is posted to handler so it runs on the Handler's thread rather than
                // inside the asyncHandler task. The spinner is hidden after every apply.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalDataChange) {
                            fontList.startLayoutAnimation();
                            fontAdapter.updateDatas(items);
                        }
                        if (currentFonts.isEmpty()) {
                            noMoreView.setVisibility(View.VISIBLE);
                        }
                        hideLoading();
                    }
                });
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
                        // The retry view appears only if no network reply arrived and nothing is
                        // shown yet; an error after cached data keeps the cached grid.
                        if (lastResponse == null && (currentFonts == null || currentFonts.isEmpty())) {
                            networkTips.setVisibility(View.VISIBLE);
                            noMoreView.setVisibility(View.GONE);
                        }
                    }
                });
            }

        });
        loaded = true;
    }

    private void updateItems(List<CustomFontBean> fontBeans) {
        items.clear();
        NormalCustomFontItem item;
        for (CustomFontBean font : fontBeans) {
            item = new NormalCustomFontItem();
            item.setCustomFontBean(font);
            items.add(item);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    private void showFontDialog(final CustomFontBean fontBean) {

        fontDialog = new FontDownloadDialog(getActivity(), fontBean, true);
        fontDialog.show();
    }

    private void dismissDialog() {
        if (fontDialog != null) {
            fontDialog.dismiss();
        }
    }

    /**
     * Clears the adapter's selection. If a font was selected, the keyboard is told to update and
     * the database is told about that font. If the selected row is not a NormalCustomFontItem, the
     * method returns and the selection stays.
     */
    public void clearSelection(boolean byUser) {
        if (fontAdapter == null) {
            return;
        }
        CustomFontBean oldUsed = null;
        int oldSelected = fontAdapter.getSelectedPosition();
        if (oldSelected >= 0) {
            BaseStoreItem item = fontAdapter.getItem(oldSelected);
            if (!(item instanceof NormalCustomFontItem)) {
                return;
            }
            oldUsed = ((NormalCustomFontItem) item).getCustomFontBean();
        }
        // A position of -1 leaves no row selected; a negative position read above means nothing
        // was selected, so no event or database write follows.
        fontAdapter.setSelectedPosition(-1);
        if (oldUsed == null) {
            return;
        }
        EventBus.getDefault().post(new ViewUpdateEvent(false, false));
        customFontDao.setUsedFont(oldUsed);
    }

    /**
     * For each completed font from the database that is found in the server list (by equals), the
     * server's preview and logo URLs are copied onto the database copy, which is saved again. The
     * server entry is then removed. base is changed in place and returned. Example: server [A, B,
     * C] and database [B] give [A, C], with B saved carrying the server's URLs.
     */
    private List<CustomFontBean> mergeWithDb(List<CustomFontBean> dataList, List<CustomFontBean> base) {
        if (dataList != null && dataList.size() > 0) {
            for (CustomFontBean font : dataList) {
                int index = base.indexOf(font);
                if (index != -1) {
                    CustomFontBean basefont = base.get(index);
                    font.previewUrl = basefont.previewUrl;
                    font.logoUrl = basefont.logoUrl;
                    customFontDao.saveFont(font);
                    base.remove(index);
                }
            }
        }
        return base;
    }

    private void clearState(){
    }
}
