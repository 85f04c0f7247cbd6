/*
 * Shows the downloaded languages, and binding a row also drives that language's downloads. A
 * keyboard in INQUEUE starts the keyboard and face-map downloads; an installed keyboard with a
 * library in INQUEUE starts the word-library download. Callbacks are registered with the shared
 * DownloadManager2 under their URL, which lets repeated binds skip downloads that are already
 * running. The callbacks change the LanBean in place, save it through LanDao, post sticky
 * DownloadedLanEvents and redraw the row through updateLan. A successful keyboard install that has
 * an http library URL leaves the library INQUEUE, and the next bind turns that into a word-library
 * download.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvalia.inputmethod.LanguageConfig2;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.LanDao;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.event.DownloadedLanEvent;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.dialog.MoreKeyboardFragmentDialog2;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.ui.widget.progress.ProgressDrawableBuilder;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.balysv.materialripple.MaterialRippleLayout;
import bolts.Task;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

/**
 * 已下载的语言列表Adapter
 *
 */

public class LanListAdapter2 extends BaseListAdapter<LanBean> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "c";

    /**
     * When set, row redraws go to this adapter's updateInstalledItem instead of this adapter's own
     * updateItem; see updateLan.
     */
    private LanListAdapter3 updateListener;
    private LanListAdapter3.OnItemClickListener onItemClickListener;
    private LanListAdapter3.OnItemLongClickListener onItemLongClickListener;

    private LanDao dbManager = DbManager2.getLanDao();
    /**
     * Callbacks are stored here per URL, so a start method can tell whether a download for the
     * same URL is already registered.
     */
    private DownloadManager2 downloader = DownloadManager2.getInstance();

    public void setUpdateListener(LanListAdapter3 adapter) {
        updateListener = adapter;
    }

    /**
     * The keyboard install runs on a background task, and its results are posted through this
     * handler so that bean fields, listeners and views change on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts as the no-op EMPTY listener, so callbacks can call onLanChanged without a null check.
     */
    private LanChangeListener lanChangeListener = LanChangeListener.EMPTY;

    public LanListAdapter2(Context context, List<LanBean> datas) {
        super(context, datas);
    }

    /**
     * The toast text is the display name, a space, then the localized message.
     */
    private static void showLanMessage(String name, int messageId, Context context) {
        ToastUtils2.showMessage(context, name + " " + context.getString(messageId));
    }

    private void saveActiveLans() {
        // Saves the whole current list mDatas as the active languages, so it is called after a
        // bean's isUsed has been set.
        MyPreferencesManager.getDefaultPreferences().saveActiveLansToSpAndUpdateSubtypes(mDatas);
    }

    /**
     * Follows one row's word-library download. The user tag must be the row position as an
     * Integer, and onStarted turns it into the bean, so every later callback needs onStarted to
     * have run first.
     */
    private class WordlibDownloadCallBack extends BaseCallBack<File> {
        private LanBean lanBean;
        private int position;
        /**
         * Read once when the callback is made; it is compared with pref_lanenabed to decide
         * whether a finished library switches the language on automatically.
         */
        private final int useLimit = LanguageConfig2.getInstance().getMaxActivate();

        public WordlibDownloadCallBack(boolean inner) {
            super(WORDLIB, inner);
        }

        @Override
        public void onStarted() {
            super.onStarted();
            position = (int) getUserTag();
            lanBean = getItem(position);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            super.onLoading(total, current, isDownloading);
            // Progress is stored on the bean and the row is redrawn on every tick;
            // updateViewStates shows the determinate bar only while wordlibState is DOWNLOADING.
            lanBean.wordlibState = LanBean.DOWNLOADING;
            lanBean.max = (int) total;
            lanBean.progress = (int) current;
            updateLan(position, lanBean);
        }

        @Override
        public void onSuccess(File result) {
            super.onSuccess(result);
            // Removing the URL's callback first lets a later bind or update start a new download
            // for it.
            downloader.removeCallback(lanBean.wordlibFileUrl);
            String resultPath = result.getPath();
            // The file is downloaded with a '.exe' suffix, and String.replace drops every '.exe'
            // from the path, so 'a/b.exe' is moved to 'a/b'.
            String destinationPath = resultPath.replace(".exe", "");
            ThemeManager2.getInstance().replaceFile(resultPath, destinationPath);
            lanBean.wordlibState = LanBean.DOWNLOADED;
            // Prediction for this language is switched on once its library is in place.
            KeyboardProperties.pref_forecasting_lan.formatKey(lanBean.abbreviation)
                    .setValueAndApply(true);
            // Brings the two versions into line. If the announced version is older, it is raised
            // to the installed one; if it is newer, the installed version moves up to it. For
            // example, new 3 with file 2 gives file 3; new 1 with file 2 gives new 2; equal
            // versions stay unchanged.
            if (lanBean.newWordLibVersion < lanBean.wordlibFileVersion) {
                lanBean.newWordLibVersion = lanBean.wordlibFileVersion;
            } else if (lanBean.newWordLibVersion > lanBean.wordlibFileVersion) {
                if (NetworkUtils.isWifiConnected(mContext)
                        && lanBean.wordlibFileVersion > 1) {//wifi环境下词库更新成功
                    lanBean.downloadWordlibSuccess = true;
                }
                lanBean.wordlibFileVersion = lanBean.newWordLibVersion;
            }

            // Max and progress go back to 0 so stale numbers don't show on the next download.
            lanBean.max = 0;
            lanBean.progress = 0;
            int string_id = R.string.setting_lan_download_success;
            // The language is switched on while fewer than useLimit languages are enabled, and the
            // toast then says it is in use instead of just downloaded.
            if (DefaultProperties.pref_lanenabed.getValue() < useLimit) {
                lanBean.isUsed = true;
                string_id = R.string.setting_lan_use;
                saveActiveLans();
            }

            dbManager.saveLanAsync(lanBean);
            DownloadedLanEvent downloadedLanEvent = new DownloadedLanEvent();
            downloadedLanEvent.lan = lanBean.abbreviation;
            downloadedLanEvent.updateWordLib = true;
            downloadedLanEvent.tag = "wordlib";
            // The event is posted sticky, so subscribers that register later still receive the
            // last word-library event.
            EventBus.getDefault().postSticky(downloadedLanEvent);

            updateLan(position, lanBean);
            showLanMessage(lanBean.showName, string_id, mContext);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // Cancellation, for example from the row's cancel button, marks the library FAILURE
            // and zeroes progress. The keyboard stays DOWNLOADED, so the row then shows the update
            // button again.
            super.onCancelled(cex);
            downloader.removeCallback(lanBean.wordlibFileUrl);
            lanBean.wordlibState = LanBean.FAILURE;
            lanBean.max = 0;
            lanBean.progress = 0;
            if (DefaultProperties.pref_lanenabed.getValue() < useLimit) {
                lanBean.isUsed = true;
                saveActiveLans();
            }
            dbManager.saveLanAsync(lanBean);
            updateLan(position, lanBean);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Resets state the same way as cancellation, but also shows a toast whose text depends
            // on whether the language was switched on.
            super.onError(ex, isOnCallback);
            downloader.removeCallback(lanBean.wordlibFileUrl);
            lanBean.wordlibState = LanBean.FAILURE;
            lanBean.max = 0;
            lanBean.progress = 0;
            int string_id;
            if (DefaultProperties.pref_lanenabed.getValue() < useLimit) {
                lanBean.isUsed = true;
                string_id = R.string.setting_lan_use;
                saveActiveLans();
            } else {
                string_id = R.string.setting_lan_download_success;
            }
            dbManager.saveLanAsync(lanBean);
            updateLan(position, lanBean);
            showLanMessage(lanBean.showName, string_id, mContext);
        }
    }

    /**
     * Face-map callback whose user tag is the LanBean itself rather than a row position;
     * startFacemapDownload sets it. Success records the new face-map version on the bean, and both
     * outcomes remove the URL's callback.
     */
    private class EmojiFacemapCallBack extends BaseCallBack<File> {

        public EmojiFacemapCallBack(int taskType, boolean inner) {
            super(taskType, inner);
        }

        @Override
        public void onSuccess(File result) {
            super.onSuccess(result);
            LanBean lan = (LanBean) getUserTag();
            lan.facemapFileVersion = lan.facemapNewVersion;
            downloader.removeCallback(lan.facemapFileUrl);
            Log.i("emoji", "down load success");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            LanBean lan = (LanBean) getUserTag();
            downloader.removeCallback(lan.facemapFileUrl);
        }
    }

    /**
     * Follows one row's keyboard-file download, with the row position as its user tag, read back
     * in onStarted. On success the file is installed off the main thread; the bean is then marked
     * DOWNLOADED and either its library is queued or the language is finished at once.
     */
    private class KeyboardDownloadCallBack extends BaseCallBack<File> {
        private int position;
        private LanBean lanBean;
        private final String logTag = KeyboardDownloadCallBack.class.getSimpleName();
        private final int useLimit = LanguageConfig2.getInstance().getMaxActivate();

        public KeyboardDownloadCallBack(boolean inner) {
            super(KEYBOARD, inner);
        }

        @Override
        public void onStarted() {
            super.onStarted();
            position = (int) getUserTag();
            lanBean = getItem(position);
        }

        @Override
        public void onSuccess(File result) {
            super.onSuccess(result);
            downloader.removeCallback(lanBean.keyboardFileUrl);
            final String absolutePath = result.getAbsolutePath();
            // An empty path installs nothing, and the bean keeps its current state.
            if (TextUtils.isEmpty(absolutePath)) {
                return;
            }
            // installLanguageFromFile runs on a bolts background thread, and every bean, database
            // and listener change after it is posted to mainHandler.
            Task.callInBackground(new java.util.concurrent.Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    boolean added = ThemeManager2.getInstance()
                            .installLanguageFromFile(absolutePath, lanBean.abbreviation);
                    // A failed install deletes the stored language, marks the keyboard FAILURE and
                    // reports it to the change listener.
                    if (!added) { //添加失败
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.log(logTag, "addLanguage " + lanBean.abbreviation + " failed");
                                dbManager.deleteLanAsync(lanBean.abbreviation);
                                lanBean.keyboardState = LanBean.FAILURE;
                                lanChangeListener.onLanChanged(lanBean);
                            }
                        });
                        return null;
                    }
                    // The downloaded file is deleted only after installLanguageFromFile accepts it; on the
                    // failure path it is left in place.
                    new File(absolutePath).delete();
                    LogUtils.log(logTag, "download " + lanBean.abbreviation + " success");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            lanBean.keyboardState = LanBean.DOWNLOADED;
                            lanBean.keyboardFileVersion = lanBean.keyboardFileNewVersion;
                            // A preloaded language keeps SOURCE_PRELOAD; any other source becomes
                            // SOURCE_DOWNLOAD.
                            lanBean.source = lanBean.source != LanBean.SOURCE_PRELOAD ? LanBean.SOURCE_DOWNLOAD : LanBean.SOURCE_PRELOAD;
                            dbManager.saveLanAsync(lanBean);

                            DownloadedLanEvent downloadedLanEvent = new DownloadedLanEvent();
                            downloadedLanEvent.lan = lanBean.abbreviation;
                            downloadedLanEvent.updateKeyboard = true;
                            downloadedLanEvent.tag = "keyboard";
                            EventBus.getDefault().postSticky(downloadedLanEvent);
                            String wordlibFileUrl = lanBean.wordlibFileUrl;
                            // With an http library URL the library goes INQUEUE, which the next
                            // bind turns into startWordlibDownload. Otherwise the language counts
                            // as having its own lexicon and finishes here, with the activation
                            // check and a toast.
                            if (!TextUtils.isEmpty(wordlibFileUrl) && wordlibFileUrl.startsWith("http")) {
                                lanBean.wordlibState = LanBean.INQUEUE;
                            } else {
                                lanBean.wordlibState = LanBean.DOWNLOADED;
                                lanBean.isSelfNoLexicon = true;
                                int string_id = R.string.setting_lan_download_success;
                                if (DefaultProperties.pref_lanenabed.getValue() < useLimit) {
                                    lanBean.isUsed = true;
                                    string_id = R.string.setting_lan_use;
                                    saveActiveLans();
                                }
                                showLanMessage(lanBean.showName, string_id, mContext);
                            }
                            updateLan(position, lanBean);
                            // Saved a second time because wordlibState, isSelfNoLexicon and isUsed
                            // may have changed after the first save above.
                            dbManager.saveLanAsync(lanBean);
                        }
                    });
                    return null;
                }
            });
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            // A failed keyboard download deletes the stored language, shows a failure toast and
            // reports FAILURE to the listener; the row is not redrawn here.
            dbManager.deleteLanAsync(lanBean.abbreviation);
            ToastUtils2.showMessage(mContext, lanBean.showName + mContext.getString(R.string.download_failure_tips));
            downloader.removeCallback(lanBean.keyboardFileUrl);
            lanBean.keyboardState = LanBean.FAILURE;
            lanChangeListener.onLanChanged(lanBean);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            super.onCancelled(cex);
            downloader.removeCallback(lanBean.keyboardFileUrl);
            dbManager.deleteLanAsync(lanBean.abbreviation);
            lanBean.keyboardState = LanBean.FAILURE;
            lanChangeListener.onLanChanged(lanBean);
        }
    }

    /**
     * Sends a row redraw to the other adapter when one is set, and otherwise redraws this
     * adapter's item at the position.
     */
    private void updateLan(int position, LanBean lanBean) {
        if (updateListener != null) {
            updateListener.updateInstalledItem(position, lanBean);
        } else {
            updateItem(position, lanBean);
        }
    }

    @Override
    public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {
        return new LanViewHolder(mContext, parent);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        // Binding can also start downloads; see LanViewHolder.bind.
        if (holder instanceof LanViewHolder) {
            LanBean lanBean = getItem(position);
            LanViewHolder lanViewHolder = (LanViewHolder) holder;
            lanViewHolder.bind(position, lanBean);
            itemBindClickListener(lanViewHolder, position);
        }
    }

    /**
     * 给item绑定点击和长按事件
     */
    private void itemBindClickListener(LanViewHolder holder, int position) {
        View itemView = holder.getItemView();
        if (onItemClickListener != null) {
            // A row wrapped in MaterialRippleLayout gets the position tag on its child view, and
            // any other row gets it on the item view itself; onClick and onLongClick read it back
            // under the same key.
            if (itemView instanceof MaterialRippleLayout) {
                ((MaterialRippleLayout) itemView).getChildView().setTag(R.id.position_key, position);
            } else {
                itemView.setTag(R.id.position_key, position);
            }
            // The adapter is attached as the item click handler only when an outside click
            // listener has been set.
            holder.setOnClickListener2(this);
        }

        if (onItemLongClickListener != null) {
            if (itemView instanceof MaterialRippleLayout) {
                ((MaterialRippleLayout) itemView).getChildView().setTag(R.id.position_key, position);
            } else {
                itemView.setTag(R.id.position_key, position);
            }
            holder.setOnLongClickListener2(this);
        }
    }

    public void setOnItemClickListener(LanListAdapter3.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(LanListAdapter3.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (this.onItemClickListener != null) {
            // The position comes back from the tag that itemBindClickListener set.
            this.onItemClickListener.onItemClick(v, (int) v.getTag(R.id.position_key));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.onItemLongClickListener != null) {
            return this.onItemLongClickListener.onItemLongClick(v, (int) v.getTag(R.id.position_key));
        }
        // With no listener this returns false, so the long press is not consumed.
        return false;
    }

    /**
     * 已下载的item视图
     */
    private class LanViewHolder extends ListItemHolder implements View.OnClickListener {
        private ViewGroup rlContainer;//container view
        private TextView lanNameView, progressText, hasNewView;//界面控件
        private TextView selectStateView;//是否使用过提示文字
        private ProgressBar downloadBar, animationProgressBar;//下载进度Bar,跑马灯
        private ImageView checkBox, moreButton, cancelButton, updateButton;//checkbox,更多,取消下载,更新

        public LanViewHolder(Context context, ViewGroup parent) {
            // Uses the right-to-left layout when the device language is RTL.
            super(
                    context,
                    parent,
                    DeviceUtils.isRtlLanguage() ?
                            R.layout.setting_lan_downloaded_list_item_arab : R.layout.setting_lan_downloaded_list_item
            );
            initialize();
        }

        private void initialize() {
            Context context = getContext();
            // Without a context no views are looked up, and bind and updateViewStates also return
            // early.
            if (context == null) {
                return;
            }
            findViews();
            // Colors the indeterminate bar that shows while a download is queued.
            int color = context.getResources().getColor(R.color.indeterminate_progress_color);
            animationProgressBar.setIndeterminateDrawable(
                    new ProgressDrawableBuilder(context)
                            .setColor(color)
                            .build()
            );

            // The holder handles its own buttons; clicks on the whole row go through the adapter's
            // onClick and onLongClick instead.
            moreButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            updateButton.setOnClickListener(this);
        }

        private void findViews() {
            View parent = getItemView();
            rlContainer = (ViewGroup) parent.findViewById(R.id.rl_container);
            lanNameView = (TextView) parent.findViewById(R.id.tv_lan_name);
            progressText = (TextView) parent.findViewById(R.id.tv_progress_text);
            hasNewView = (TextView) parent.findViewById(R.id.tv_has_new);
            selectStateView = (TextView) parent.findViewById(R.id.tv_select_state);
            downloadBar = (ProgressBar) parent.findViewById(R.id.download_bar);
            animationProgressBar = (ProgressBar) parent.findViewById(R.id.animation_progressbar);
            checkBox = (ImageView) parent.findViewById(R.id.iv_check_box);
            moreButton = (ImageView) parent.findViewById(R.id.iv_more_keyboard);
            cancelButton = (ImageView) parent.findViewById(R.id.lan_download_cancel);
            updateButton = (ImageView) parent.findViewById(R.id.iv_update);
        }

        /**
         * Tags each button with the row position so onClick can find the bean, redraws the state
         * views, then starts any queued download. This runs on every bind, so the start methods
         * check for a callback already registered under the URL before downloading.
         */
        public void bind(int position, LanBean lanBean) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            if (lanBean != null) {
                moreButton.setTag(R.id.position_key, position);
                cancelButton.setTag(R.id.position_key, position);
                updateButton.setTag(R.id.position_key, position);
                lanNameView.setText(lanBean.showName);
                updateViewStates(lanBean);
                // A queued keyboard starts the keyboard and face-map downloads together; the
                // library starts only once the keyboard is DOWNLOADED.
                if (lanBean.keyboardState == LanBean.INQUEUE) { //键盘可更新
                    startKeyboardDownload(context, position, lanBean);
                    startFacemapDownload(context, position, lanBean);
                } else if (lanBean.keyboardState == LanBean.DOWNLOADED &&
                        lanBean.wordlibState == LanBean.INQUEUE) {//联想可更新
                    startWordlibDownload(context, position, lanBean);
                }
            }
        }

        /**
         * 更新用于显示下载状态的view
         */
        private void updateViewStates(LanBean lanBean) {
            if (lanBean == null) {
                return;
            }
            Context context = getContext();
            if (context == null) {
                return;
            }

            // The image level is 0 or 3 while anything is queued or downloading, and 1 or 2 when
            // idle, using the higher value when in use. For example, in use and idle gives 2.
            int checkBoxLev;
            if (lanBean.keyboardState == LanBean.DOWNLOADING
                    || lanBean.keyboardState == LanBean.INQUEUE
                    || lanBean.wordlibState == LanBean.INQUEUE
                    || lanBean.wordlibState == LanBean.DOWNLOADING) {
                checkBoxLev = lanBean.isUsed ? 3 : 0;
            } else {
                checkBoxLev = lanBean.isUsed ? 2 : 1;
            }
            checkBox.setImageLevel(checkBoxLev);

            // The indeterminate bar marks a queued state; the determinate bar below marks an
            // active library download.
            boolean isWordLibDownloadingWaiting = lanBean.wordlibState == LanBean.INQUEUE;
            animationProgressBar.setVisibility(isWordLibDownloadingWaiting
                    || lanBean.keyboardState == LanBean.INQUEUE
                    ? View.VISIBLE : View.GONE);

            int progressBarVisiblity = (lanBean.wordlibState == LanBean.DOWNLOADING) ? View.VISIBLE : View.GONE;
            downloadBar.setVisibility(progressBarVisiblity);
            // The progress text and cancel button follow the determinate bar, so cancel is offered
            // only while the library is downloading.
            progressText.setVisibility(downloadBar.getVisibility());
            cancelButton.setVisibility(downloadBar.getVisibility());
            if (downloadBar.getVisibility() == View.VISIBLE) { //更新下载进度
                downloadBar.setMax(lanBean.max);
                downloadBar.setProgress(lanBean.progress);
                // Zero progress shows a fixed small size instead of a formatted 0, so progress 0
                // reads '0.01KB/' followed by the formatted maximum.
                String currentSize = lanBean.progress == 0 ? "0.01KB"
                        : Formatter.formatFileSize(context, lanBean.progress);
                String maxSize = Formatter.formatFileSize(context, lanBean.max);
                progressText.setText(currentSize + "/" + maxSize);
            }

            // Shown only for an installed keyboard whose library is not queued, downloading or
            // downloaded and that has no built-in lexicon, for example after a library FAILURE.
            updateButton.setVisibility(
                    (lanBean.keyboardState == LanBean.DOWNLOADED
                            && lanBean.wordlibState != LanBean.INQUEUE
                            && lanBean.wordlibState != LanBean.DOWNLOADING
                            && lanBean.wordlibState != LanBean.DOWNLOADED
                            && !lanBean.isSelfNoLexicon) //显示更新
                            ? View.VISIBLE : View.GONE);
            // Shown only when the update button is hidden, nothing is queued or downloading, and
            // the theme manager has a layout entry for the language.
            moreButton.setVisibility(
                    (updateButton.getVisibility() == View.GONE
                            && lanBean.keyboardState != LanBean.INQUEUE
                            && lanBean.keyboardState != LanBean.DOWNLOADING
                            && lanBean.wordlibState != LanBean.INQUEUE
                            && lanBean.wordlibState != LanBean.DOWNLOADING
                            && ThemeManager2.getInstance().hasLayoutEntry(lanBean.abbreviation)) //more按钮
                            ? View.VISIBLE : View.GONE);

            //更新新版本提示信息
            if (!(NetworkUtils.isWifiAvailable()) && NetworkUtils.isNetworkAvailable()) {
                // On a connection other than Wi-Fi, the hint is hidden when there is no newer
                // version and none was just downloaded, or while anything is queued or
                // downloading. For example, new 3, file 2 and idle make it visible with the 'has
                // new version' text.
                hasNewView.setVisibility(
                        (lanBean.newWordLibVersion <= lanBean.wordlibFileVersion && !lanBean.downloadWordlibSuccess
                                || lanBean.wordlibState == LanBean.INQUEUE
                                || lanBean.wordlibState == LanBean.DOWNLOADING
                                || lanBean.keyboardState == LanBean.INQUEUE
                                || lanBean.keyboardState == LanBean.DOWNLOADING) //没有新版本就隐藏掉
                                ? View.GONE : View.VISIBLE
                );
                hasNewView.setText(
                        lanBean.downloadWordlibSuccess
                                ? context.getString(R.string.wordlib_new_version_already)
                                : context.getString(R.string.wordlib_has_new_version)
                );
            } else {//wifi连接或没有网络
                // On Wi-Fi or with no network, only the 'already downloaded' notice can show.
                hasNewView.setVisibility(lanBean.downloadWordlibSuccess ? View.VISIBLE : View.GONE);
                hasNewView.setText(R.string.wordlib_new_version_already);//显示新版本已下载
            }

            // The usage text shows only when the version hint is hidden, the keyboard is
            // DOWNLOADED and the library is neither queued nor downloading.
            selectStateView.setVisibility((hasNewView.getVisibility() == View.VISIBLE
                    || lanBean.keyboardState != LanBean.DOWNLOADED
                    || lanBean.wordlibState == LanBean.DOWNLOADING
                    || lanBean.wordlibState == LanBean.INQUEUE) ? View.GONE : View.VISIBLE);
            if (selectStateView.getVisibility() == View.VISIBLE) { // 更新使用状态文字
                String stateText;
                // A built-in lexicon and a downloaded library both count as a ready library.
                boolean isSelfNoLexicon = lanBean.isSelfNoLexicon || lanBean.wordlibState == LanBean.DOWNLOADED;
                if (isSelfNoLexicon) {
                    if (lanBean.isUsed) {//使用中
                        String layoutName = "";
                        SparseArray<String> info = ThemeManager2.getInstance().getLayoutMap(lanBean.abbreviation);
                        if (info != null) {
                            String name = info.get(ThemeManager2.getInstance().getSelectedKeyboard(lanBean.abbreviation));
                            if (!TextUtils.isEmpty(name)) {
                                // The selected layout's name is split on '-' and its second part
                                // is shown, so 'A-B' gives 'B'.
                                String[] res = name.split("-");
                                layoutName = res[1];
                            }
                        }
                        stateText = layoutName + " " + context.getString(R.string.setting_lan_use);
                    } else {//没有使用
                        stateText = context.getString(R.string.setting_lan_nouse);
                    }
                } else {
                    // The keyboard is ready but the library is not, so the Wi-Fi dictionary hint
                    // is shown.
                    stateText = context.getString(R.string.wifi_down_dictionary_tips);
                }
                selectStateView.setText(stateText);
            }
        }

        /**
         * 下载键盘
         */
        private void startKeyboardDownload(Context context, int position, LanBean lan) {
            // No URL means no download. A callback already registered for the URL stops a new
            // start unless its state is SUCCESS, so rebinding a queued row does not restart a
            // running download.
            if (TextUtils.isEmpty(lan.keyboardFileUrl)) {
                return;
            }
            BaseCallBack<?> keyboardCallback = downloader.getCallback(lan.keyboardFileUrl);
            if (keyboardCallback != null && keyboardCallback.getState() != BaseCallBack.State.SUCCESS) {
                return;
            }
            // Saved as '<abbreviation>_theme.q' directly under the theme manager's data dir.
            String keyboardSavePath = ThemeManager2.getInstance().getDataDir()
                    + lan.abbreviation + "_theme.q"; // 键盘文件下载路径
            KeyboardDownloadCallBack callback = new KeyboardDownloadCallBack(true);
            // The row position must be in the user tag before the download starts, because
            // onStarted reads it.
            callback.setUserTag(position);
            Callback.Cancelable keyboardCancelable = downloader.download(
                    lan.keyboardFileUrl, // 键盘文件下载链接
                    keyboardSavePath,
                    callback
            );
            callback.setCancelable(keyboardCancelable);
            callback.addTempFileSize();
            // The callback is registered under the URL only when download returned a non-null
            // Cancelable.
            if (keyboardCancelable != null) {
                downloader.addCallback(lan.keyboardFileUrl, callback);
            }
        }

        /**
         * 下载emoj表情
         */
        private void startFacemapDownload(Context context, int position, LanBean lan) {
            if (TextUtils.isEmpty(lan.facemapFileUrl)) {
                return;
            }
            // Skipped when the installed face-map version already equals the announced one.
            if (lan.facemapFileVersion == lan.facemapNewVersion) {
                return;
            }
            BaseCallBack<?> callback = downloader.getCallback(lan.facemapFileUrl);
            if (callback != null && callback.getState() != BaseCallBack.State.SUCCESS) {
                return;
            }
            String keyboardSavePath = ThemeManager2.getInstance().getLibsDir()
                    + "/" + lan.abbreviation + ".fm"; // 表情文件下载路径
            EmojiFacemapCallBack facemapCallBack = new EmojiFacemapCallBack(BaseCallBack.FACEMAP, true);
            // The tag here is the bean itself, which EmojiFacemapCallBack casts back.
            facemapCallBack.setUserTag(lan);
            Callback.Cancelable emojdownloadCancelable
                    = downloader.download(lan.facemapFileUrl, // 表情文件下载链接
                    keyboardSavePath, facemapCallBack);
            facemapCallBack.setCancelable(emojdownloadCancelable);
            facemapCallBack.addTempFileSize();
            if (emojdownloadCancelable != null) {
                downloader.addCallback(lan.facemapFileUrl, facemapCallBack);
            }
        }

        /**
         * 下载键盘联想词库
         */
        private void startWordlibDownload(Context context, int position, LanBean lan) {
            // A keyboard in FAILURE is retried first, and the library stays as it is.
            if (lan.keyboardState == LanBean.FAILURE) {
                startKeyboardDownload(context, position, lan);
                return;
            }
            String wordlibUrl = lan.wordlibFileUrl;
            // Returns while a callback is still registered for the library URL; the callback's
            // outcome handlers remove it.
            if (downloader.hasCallback(wordlibUrl)) {
                return;
            }
            // Keyboard URL but no http library URL: the language counts as having its own lexicon
            // and is marked DOWNLOADED without a download. No keyboard URL and no http library
            // URL: it is marked FAILURE. Otherwise the library is queued and downloaded.
            if (!TextUtils.isEmpty(lan.keyboardFileUrl)
                    && (TextUtils.isEmpty(wordlibUrl) || !wordlibUrl.startsWith("http"))) { // 自带联想词库，目前没有词库更新也进入这个条件判断
                lan.wordlibState = LanBean.DOWNLOADED;
                lan.isSelfNoLexicon = true;
                dbManager.saveLanAsync(lan);
                updateViewStates(lan);
            } else if (TextUtils.isEmpty(wordlibUrl) || !wordlibUrl.startsWith("http")) { // 联想词库下载路径不合法
                lan.wordlibState = LanBean.FAILURE;
                dbManager.saveLanAsync(lan);
                updateViewStates(lan);
            } else {
                // Saved under the libs dir with a '.exe' suffix, which
                // WordlibDownloadCallBack.onSuccess strips when it moves the file.
                String wordlibSavePath = ThemeManager2.getInstance().getLibsDir()
                        + File.separator + ThemeManager2.getLayoutFileKey(lan.abbreviation, ".exe"); // 联想词库文件下载路径
                // The queued state and zeroed progress are saved before the download call.
                lan.wordlibState = LanBean.INQUEUE;
                lan.max = 0;
                lan.progress = 0;
                dbManager.saveLanAsync(lan);
                WordlibDownloadCallBack callBack = new WordlibDownloadCallBack(true);
                callBack.setUserTag(position);
                Callback.Cancelable callback = downloader.download(
                        wordlibUrl,
                        wordlibSavePath,
                        callBack
                );
                callBack.setCancelable(callback);
                callBack.addTempFileSize();
                if (callback != null) {
                    downloader.addCallback(wordlibUrl, callBack);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A true result ends the click without acting on the button.
            if (InputMethodUtils.openImeSelectionIfNotDefault(mContext)) {
                return;
            }
            final int position = (int) v.getTag(R.id.position_key);
            final LanBean lanBean = getItem(position);

            switch (v.getId()) {
                case R.id.iv_more_keyboard://更多按钮
                    // The layouts dialog opens only for an idle installed keyboard with at least
                    // two layouts and an Activity context to host the fragment dialog.
                    if (lanBean.keyboardState != LanBean.DOWNLOADED
                            || lanBean.wordlibState == LanBean.DOWNLOADING) {
                        return;
                    }
                    SparseArray<String> info = ThemeManager2.getInstance().getLayoutMap(lanBean.abbreviation);
                    if (info == null || info.size() <= 1) {
                        return;
                    }
                    Context context = getContext();
                    if (!(context instanceof Activity)) {
                        return;
                    }
                    MoreKeyboardFragmentDialog2 dialog = new MoreKeyboardFragmentDialog2(lanBean, info);
                    dialog.setCallback(new MoreKeyboardFragmentDialog2.Callback2() {
                        @Override
                        public void onConfirm() {
                            // Confirming redraws the row, which refreshes the layout name shown in
                            // the usage text.
                            updateLan(position, lanBean);
                        }
                    });
                    dialog.show(((Activity) context).getFragmentManager(),
                            "MoreKeyboardFragmentDialog");
                    break;
                case R.id.lan_download_cancel://取消下载
                    // Cancels through the Cancelable stored on the library URL's callback; that
                    // callback's onCancelled then marks FAILURE and redraws the row.
                    BaseCallBack<?> callback = downloader.getCallback(lanBean.wordlibFileUrl);
                    Callback.Cancelable cancelable = null;
                    if (callback != null) {
                        cancelable = callback.getCancelable();
                    }
                    if (cancelable != null) {
                        cancelable.cancel();//取消下载
                    }
                    break;
                case R.id.iv_update://更新联想词库
                    boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
                    if (isNetworkAvailable) {
                        // Update only queues the library and redraws the row; the download itself
                        // starts from bind, which does so for a DOWNLOADED keyboard with an
                        // INQUEUE library.
                        lanBean.wordlibState = LanBean.INQUEUE;
                        updateLan(position, lanBean);

                    } else {
                        ToastUtils2.showMessage(mContext, R.string.settings_net_unavailable);
                    }
                    break;
            }
        }
    }

    public void setLanChangeListener(LanChangeListener listener) {
        // Null falls back to EMPTY, so the field is never null.
        lanChangeListener = listener == null ? LanChangeListener.EMPTY : listener;
    }

    /**
     * Called when a keyboard download or install ends in FAILURE; EMPTY ignores the call.
     */
    public interface LanChangeListener {
        LanChangeListener EMPTY = new LanChangeListener() {
            @Override
            public void onLanChanged(LanBean lanBean) {
            }
        };

        void onLanChanged(LanBean lanBean);
    }
}
