/*
 * Shows a two-column grid of keyboard sound packs from the server, lets the user download, cancel
 * or preview each one, and applies the previewed sound when the page is left. onLazyLoad wires the
 * views and calls loadSounds. The server callbacks queue their work on delayedTaskQueue, where
 * applyList parses the payload, drops packs already downloaded, and rebuilds the item list. View
 * updates go through messageHandler. currentSounds, items, soundList and lastResponse are shared
 * between these steps, and SoundDownloadManager reports row progress through downloadCallback.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.db.CustomSoundDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.event.KeyboardRefreshEvent;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundAdapter;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundDownloadManager;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.data.Callback2;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.activity.LocalSoundActivity;
import com.melvalia.inputmethod.settings.ui.bean.AdCustomSoundItem2;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.settings.ui.bean.NormalCustomSoundItem;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.AsyncHandler;
import com.melvalia.inputmethod.util.BackgroundExecutor2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.melvalia.inputmethod.util.ViewSlideAnimator;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.balysv.materialripple.MaterialRippleLayout;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Lifecycle runs through the LazyFragment hooks, so views and singletons exist only after
 * onLazyLoad; any code that touches adapter or views before that must check for null, as
 * applyPreview does.
 */
public class SoundStoreFragment extends LazyFragment {

    private Context context;
    private RecyclerView recyclerView;
    private CustomSoundAdapter adapter;
    /**
     * The list most recently passed through applyList, after downloaded packs are removed; it is
     * null until the first payload arrives, and onError reads it to decide whether anything is
     * already on screen.
     */
    private List<CustomSoundBean> soundList;
    private MaterialRippleLayout rippleLayout;
    private ViewSlideAnimator scrollHelper;
    private View networkTipsView;
    private View noMoreView;
    /**
     * Holds the cached payload so the network payload can be compared with it; only the cache path
     * writes it, so it stays null when no cache exists.
     */
    private JSONObject lastResponse;
    private FloatingActionButton fab;
    private SoundManager soundManager;
    private SoundDownloadManager soundDownloader;
    private CustomSoundLoader soundLoader;
    private CustomSoundDao soundDao;

    /**
     * Column count for the grid layout manager built in initViews.
     */
    private final int spanCount = 2;

    /**
     * Runs the parsing work from both server callbacks; onLazyDestroy only cancels its pending
     * tasks, while onDestroy shuts it down.
     */
    private AsyncHandler delayedTaskQueue = new AsyncHandler();
    /**
     * Snapshot of the list last pushed to the adapter, compared against each new parse to decide
     * whether the grid must redraw.
     */
    private List<CustomSoundBean> currentSounds = new ArrayList<>();
    /**
     * Rebuilt in place by buildItems, and this same list instance is what applyList hands to
     * adapter.updateDatas.
     */
    private List<BaseStoreItem> items = new ArrayList<>();
    private final SparseArray<AdCustomSoundItem2> adItems = new SparseArray<>();

    /**
     * Set when LocalSoundActivity is opened to block repeated taps and to stop onShow from
     * applying the preview; onLazyStart clears it on return.
     */
    private boolean isNavigating = false;
    /**
     * Becomes true once loadSounds has started a request; it gates the reload in onFirstShow, the
     * work in onShow and the release in onLazyDestroy.
     */
    private boolean isDataRequested = false;

    private static final String TAG = "SoundStoreFragment";

    private final Object lock = new Object();

    /**
     * Context and the singletons are assigned before initViews because initViews converts dp with
     * context, and loadSounds must follow initViews because it touches networkTipsView and
     * noMoreView.
     */
    @Override
    protected void onLazyLoad(Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        LogUtils.debug(TAG, "onCreateViewLazy");
        inflateLayout(R.layout.sound_fragment_layout2);
        context = getContext();
        soundManager = SoundManager.getInstance();
        soundDownloader = SoundDownloadManager.getInstance();
        scrollHelper = new ViewSlideAnimator();
        soundLoader = CustomSoundLoader.getInstance();
        soundDao = DbManager2.getCustomSoundDao();
        initViews();
        loadSounds();
    }

    private void initViews() {
        boolean isRtl = DeviceUtils.isRtlLanguage();

        fab = (FloatingActionButton) findViewById(R.id.fab_show_keyboard);
        RelativeLayout.LayoutParams fabLayoutParams = (RelativeLayout.LayoutParams) fab.getLayoutParams();
        // Mirrors the button for right-to-left languages: setting a rule to 0 removes the opposite
        // alignment, and the 30dp margin moves to the leading edge.
        if (isRtl) {
            fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            fabLayoutParams.rightMargin = 0;
            fabLayoutParams.leftMargin = DisplayUtils.dpToPx(context, 30.0F);
        } else {
            fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            fabLayoutParams.rightMargin = DisplayUtils.dpToPx(context, 30.0F);
            fabLayoutParams.leftMargin = 0;
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the helper reports that it opened the input method picker, the tap ends here
                // and no preview is started.
                if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                    return;
                }
                if (!KeyboardProperties.IsSoundOpen.getValue()) {
                    ToastUtils2.show(context, R.string.sound_not_open);
                    return;
                }
                if (!InputMethodUtils.isKeyboardVisible()) {
                    InputMethodUtils.toggleKeyboard(context);
                }
                // Dropping any pending message 2 first keeps only one keyboard-wait loop running
                // however often the button is tapped.
                messageHandler.removeMessages(2);
                messageHandler.sendEmptyMessageDelayed(2, 0);
            }
        });
        rippleLayout = (MaterialRippleLayout) findViewById(R.id.bt_to_local);
        // The entry bar takes the keyboard bar height from KeyboardLayout rather than from the
        // layout file.
        rippleLayout.getLayoutParams().height = KeyboardLayout.getInstance().getBarHeight();
        rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                if (isNavigating) {
                    return;
                }
                isNavigating = true;
                DailyStatistics.getInstance().recordPv(5);
                // Commits the current preview with gotoDefault true before the local sounds page
                // opens, so the previewed row is cleared first.
                applyPreview(true, false);
                Intent intent = new Intent(context, LocalSoundActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.alpha_anim);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.sound_listview);
        recyclerView.setItemAnimator(null);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CustomSoundAdapter(context, null);
        adapter.addViewTypeClickListener(0, itemClickListener);
        adapter.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setClipToPadding(false);
        recyclerView.setSoundEffectsEnabled(false);

        // A scroll that only closes a visible keyboard leaves the entry bar and button where they
        // are; otherwise scrolling down slides them away and scrolling up brings them back.
        recyclerView.addOnScrollListener(new RecyclerScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                // 滚动的时候，如果键盘展示，则隐藏键盘
                if (hideKeyboard()) {
                    return;
                }
                scrollHelper.hide(rippleLayout, fab);
            }

            @Override
            public void onScrollUp() {
                //滚动的时候，如果键盘展示，则隐藏键盘
                if (hideKeyboard()) {
                    return;
                }
                scrollHelper.show(rippleLayout, fab);
            }
        });
        recyclerView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.down_to_up));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        networkTipsView = findViewById(R.id.ll_network_tips);
        // Tapping the network notice retries the whole request, which hides the notice again.
        networkTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSounds();
            }
        });
        noMoreView = findViewById(R.id.ll_no_more);
    }

    /**
     * Looks the loading view up on each call and assumes the image's background is an
     * AnimationDrawable; if the view is absent, nothing happens.
     */
    private void showLoading() {
        View loadingView = findViewById(R.id.loading);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            final View loadingImg = loadingView.findViewById(R.id.iv_loding);
            AnimationDrawable loadingAnimationDrawable = (AnimationDrawable)loadingImg.getBackground();
            loadingAnimationDrawable.start();
        }
    }

    /**
     * Stops the frame animation before hiding, the reverse of showLoading.
     */
    private void hideLoading() {
        View loadingView = findViewById(R.id.loading);
        if (loadingView != null) {
            final View loadingImg = loadingView.findViewById(R.id.iv_loding);
            AnimationDrawable loadingAnimationDrawable = (AnimationDrawable)loadingImg.getBackground();
            loadingAnimationDrawable.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLazyStart() {
        super.onLazyStart();
        isNavigating = false;
        scrollHelper.show(rippleLayout, fab);
    }

    @Override
    protected void onLazyStop() {
        super.onLazyStop();
        hideKeyboard();
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();
        if (isDataRequested) {
            loadSounds();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (isDataRequested) {
            if (soundDownloader != null) {
                soundDownloader.setListener(null);
            }
            hideKeyboard();
            if (!isNavigating) {
                applyPreview(true, false);
            }
        }
    }

    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();
        messageHandler.removeCallbacksAndMessages(null);
        delayedTaskQueue.cancelAll();
        ServerApi.cancelDefaultJsonRequest();
        if (scrollHelper != null) {
            scrollHelper.cancelAll();
        }
        if (isDataRequested) {
            releaseResources();
        }
        isDataRequested = false;
    }

    private void releaseResources() {
        if (soundDownloader != null) {
            soundDownloader.setListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delayedTaskQueue.quit2();
    }

    @Override
    public void onViewReady(View parent) {
        super.onViewReady(parent);
        // context is assigned only in onLazyLoad, so the keyboard is left alone until then.
        if (context == null) {
            return;
        }
        hideKeyboard();
    }

    // 隐藏键盘，返回隐藏前键盘是否展示
    private boolean hideKeyboard() {
        boolean isVisible = InputMethodUtils.isKeyboardVisible();
        // Uses the activity's decor view window token, so it requires the fragment to be attached;
        // the visibility is read before the hide call so the caller learns whether this call
        // closed anything.
        InputMethodUtils.hideKeyboard(context, getActivity().getWindow().getDecorView().getWindowToken());
        return isVisible;
    }

    /**
     * Both a cached payload and a network payload may arrive for one request; the cache is handled
     * without force and the network result with force, so a stale cache is replaced when fresh
     * data differs.
     */
    private void loadSounds() {
        networkTipsView.setVisibility(View.GONE);
        noMoreView.setVisibility(View.GONE);
        showLoading();
        if (soundDownloader != null) {
            soundDownloader.setListener(downloadCallback);
        }
        isDataRequested = true;
        ServerApi.fetchDefaultJson(new Callback2() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onCacheLoaded(Object cached) {
                handleCachedResponse((JSONObject) cached);
            }

            // Stores the payload even when it is null, which later lets onError show the network
            // notice.
            private void handleCachedResponse(final JSONObject response) {
                if (isViewDestroyed()) {
                    return;
                }
                delayedTaskQueue.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastResponse = response;
                        if (response != null) {
                            applyList(response, false);
                        }
                    }
                }, 0);
            }

            private void handleResponse(final JSONObject response) {
                if (isViewDestroyed()) {
                    return;
                }
                delayedTaskQueue.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            // Skips when this payload is identical to the one stored by
                            // onCacheLoaded, so the same list is not parsed and redrawn twice. Any
                            // other payload goes through applyList with forceUpdate true, which
                            // forces an adapter refresh.
                            if (lastResponse != null && lastResponse.toString().equals(response.toString())) {
                                return;
                            }
                            applyList(response, true);
                        }
                    }
                }, 0);
            }

            // Example: if the server lists A, B and C and B is already downloaded, the list
            // becomes A and C; if currentSounds holds C and A, the sizes match and each entry is
            // contained, so without force the adapter is not redrawn. An empty parse skips the
            // comparison, so the cache path leaves the grid as it was but shows the empty notice.
            private void applyList(final JSONObject response, boolean forceUpdate) {
                if (response != null) {
                    List<CustomSoundBean> soundList = ResponseParser.parseCustomSoundList(response);
                    boolean listChanged = false;
                    if (soundList.size() > 0) {
                        List<CustomSoundBean> savedSounds = soundDao.findCompletedSounds();
                        soundList = mergeExistingSounds(savedSounds, soundList);
                        if (soundList.size() == currentSounds.size()) {
                            for (CustomSoundBean sound : soundList) {
                                if (!currentSounds.contains(sound)) {
                                    listChanged = true;
                                    break;
                                }
                            }
                        } else {
                            listChanged = true;
                        }
                    }
                    boolean forceRefresh = listChanged || forceUpdate;
                    if (forceRefresh) {
                        currentSounds.clear();
                        currentSounds.addAll(soundList);
                        soundDownloader.mergePending(soundList);
                    }
                    buildItems(soundList);
                    SoundStoreFragment.this.soundList = soundList;
                    final boolean isChanged = forceRefresh;
                    // The change flag is copied into a final local so the posted runnable can read
                    // it; layout animation and data swap run only on change, while the empty check
                    // and hiding the spinner always run.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isChanged) {
                                recyclerView.startLayoutAnimation();
                                adapter.updateDatas(items);
                            }
                            if (SoundStoreFragment.this.soundList.isEmpty()) {
                                noMoreView.setVisibility(View.VISIBLE);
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
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (lastResponse == null && (soundList == null || soundList.isEmpty())) {
                            networkTipsView.setVisibility(View.VISIBLE);
                            noMoreView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Wraps each bean in its own grid item; the list is cleared first so repeated payloads do not
     * stack.
     */
    private void buildItems(List<CustomSoundBean> sounds) {
        items.clear();
        for (CustomSoundBean sound : sounds) {
            NormalCustomSoundItem item = new NormalCustomSoundItem();
            item.setCustomSoundBean(sound);
            items.add(item);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                removeMessages(2);
                if (InputMethodUtils.isKeyboardVisible()) {
                    EventBus.getDefault().post(new KeyboardRefreshEvent(true));
                    applyPreview(false, true);
                } else {
                    sendEmptyMessageDelayed(2, 200);
                }
            }
        }
    };

    /**
     * One holder item is reused for every callback and re-pointed at the reported bean so the
     * adapter can find the matching row; callbacks arrive only while loadSounds has attached this
     * listener.
     */
    private SoundDownloadManager.SoundDownloadListener downloadCallback = new SoundDownloadManager.SoundDownloadListener() {

        private NormalCustomSoundItem item = new NormalCustomSoundItem();

        @Override
        public void onDownloadStarted(CustomSoundBean sound) {
            item.setCustomSoundBean(sound);
            adapter.refreshItem(item);
        }

        @Override
        public void onDownloadProgress(CustomSoundBean sound, long downloadBytes, long downloadSpeed) {
            item.setCustomSoundBean(sound);
            adapter.refreshItem(item);
        }

        @Override
        public void onDownloadSuccess(CustomSoundBean sound) {
            item.setCustomSoundBean(sound);
            int index = adapter.indexOfItem(item);
            if (index >= 0) {
                if (soundDownloader.isQueueEmpty()) {
                    previewSound(sound, index);
                } else {
                    adapter.notifyItemChanged(index);
                }
            }

            ToastUtils2.show(context, R.string.setting_lan_download_success);
        }

        @Override
        public void onDownloadError(CustomSoundBean sound, Throwable e, boolean isNetError) {
            ToastUtils2.show(context, R.string.download_failure_tips);
            item.setCustomSoundBean(sound);
            adapter.refreshItem(item);
        }
    };

    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(final View view, final int position) {
            if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return;
            }
            if(hideKeyboard()){
                return;
            }
            BaseStoreItem item = adapter.getItem(position);
            if (!(item instanceof NormalCustomSoundItem)) {
                return;
            }
            final CustomSoundBean bean = ((NormalCustomSoundItem)item).getCustomSoundBean();
            if (bean == null) {
                return;
            }
            // NONE or FAILURE starts a download on a background thread, DOWNLOADING or INQUEUE
            // cancels it and resets the progress, and DOWNLOADED previews the sound; other states
            // do nothing.
            switch (bean.state) {
                case CustomSoundBean.NONE:
                case CustomSoundBean.FAILURE: {
                    BackgroundExecutor2.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!NetworkUtils.isNetworkAvailable()) {
                                ToastUtils2.show(context, R.string.settings_net_unavailable);
                                return;
                            }
                            // A result of 0 stops the download, and any other result is stored on
                            // the bean as spaceState.
                            int spaceState = StorageSpaceUtils.checkInstallSpace(2097160L);
                            if (spaceState == 0) {
                                if (isAdded()) {
                                    new MessageDialog.MessageDialogBuilder(getActivity()).setMessage(R.string
                                            .space_not_enough_tips).setCancelable(false).setNegativeButton(R.string.ok, new
                                                                                                                   Runnable() {


                                                                                                                       @Override
                                                                                                                       public void run() {
                                                                                                                       }
                                                                                                                   }).create();
                                }
                                return;
                            }
                            // The bean is marked queued and saved before it is handed to the
                            // downloader, and the row redraw is posted to messageHandler because
                            // this runs off the main thread.
                            bean.state = CustomSoundBean.INQUEUE;
                            bean.spaceState = spaceState;
                            soundDao.saveSound(bean);
                            soundDownloader.enqueueDownload(bean);
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemChanged(position);
                                }
                            });
                        }
                    });
                    break;
                }
                case CustomSoundBean.DOWNLOADING:
                case CustomSoundBean.INQUEUE: {
                    soundDownloader.cancelDownload(bean);
                    bean.state = CustomSoundBean.NONE;
                    bean.progress = 0;
                    adapter.notifyItemChanged(position);
                    break;
                }
                case CustomSoundBean.DOWNLOADED: {
                    BackgroundExecutor2.execute(new Runnable() {

                        @Override
                        public void run() {
                            // Runs on BackgroundExecutor2 because previewSound may load files and
                            // sleep.
                            previewSound(bean, position);
                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * For theme-type packs, or packs the manager does not yet hold, the key voice is loaded from
     * the skin config first, with a 200ms pause when the load succeeds; then the bean is set, its
     * sound is played by directory name, and the row is selected.
     */
    private void previewSound(CustomSoundBean sound, int position) {
        if (sound == null) {
            return;
        }
        boolean hasLocal = soundManager.hasSound(sound.soundDir);
        if (sound.soundType == CustomSoundBean.THEME_TYPE || !hasLocal) {
            IniConfig config = ThemeManager2.getInstance().loadSkinFromPath(sound.configPath);
            if (soundManager.loadKeyVoice(config, sound.soundDir, true)) {
                SystemClock.sleep(200);
            }
        }
        soundManager.setSoundBean(sound);
        soundManager.playSoundByName(sound.soundDir);
        adapter.setSelectedPosition(position);
    }

    /**
     * Takes the selected row's bean, then clears the selection and the manager's bean. If that
     * bean is still loading, or nothing is selected while loads are pending, it stops. If nothing
     * is selected, or the bean is already in use, and no loads are pending, it posts a refresh
     * event carrying force and gotoDefault. Otherwise the bean is marked used and loaded. A
     * selected row that is not a sound item returns early and keeps its selection.
     */
    public void applyPreview(boolean gotoDefault, boolean force) {
        if (adapter == null) {
            return;
        }
        CustomSoundBean previewBean = null;
        int previewIndex = adapter.getSelectedPosition();
        if (previewIndex >= 0) {
            BaseStoreItem item = adapter.getItem(previewIndex);
            if (!(item instanceof NormalCustomSoundItem)) {
                return;
            }
            previewBean = ((NormalCustomSoundItem)item).getCustomSoundBean();
        }
        adapter.setSelectedPosition(-1);
        soundManager.setSoundBean(null);
        System.out.println(TAG + "::previewBean:" + (previewBean == null ? "null" : previewBean.audioId));
        if ((previewBean != null && soundLoader.isLoading(previewBean))
            || (previewBean == null && soundLoader.getPendingCount() > 0)) {
            return;
        }
        if ((previewBean == null || previewBean.isUsed) && soundLoader.getPendingCount() == 0) {
            EventBus.getDefault().post(new KeyboardRefreshEvent(false, force, gotoDefault));
            return;
        }
        if (previewBean == null) {
            return;
        }
        soundDao.setUsedSound(previewBean);
        soundLoader.load(previewBean, force);
    }

    /**
     * Matches entries with indexOf, so bean equality decides. Each saved record also on the server
     * takes the server preview URL, is saved, and is removed from the server list, which is
     * changed in place and returned. Example: server A, B and C with B saved gives A and C. A null
     * or empty saved list returns the server list untouched.
     */
    public List<CustomSoundBean> mergeExistingSounds(List<CustomSoundBean> saved, List<CustomSoundBean> rules) {
        if (saved != null && saved.size() > 0) {
            for (CustomSoundBean record : saved) {
                int ruleIndex = rules.indexOf(record);
                if (ruleIndex != -1) {
                    CustomSoundBean rule = rules.get(ruleIndex);
                    record.previewUrl = rule.previewUrl;
                    soundDao.saveSound(record);
                    rules.remove(ruleIndex);
                }
            }
        }
        return rules;
    }
}
