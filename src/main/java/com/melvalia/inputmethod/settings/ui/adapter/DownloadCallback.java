/*
 * Handles one keyboard-file download for a language row and drives the steps that follow it.
 * onStarted reads the LanBean attached to the download, and the success, error and cancel
 * callbacks all use that bean, so onStarted must run first. On success the file is installed on a
 * Bolts background thread. A good install saves the bean and posts a sticky DownloadedLanEvent,
 * then moves to the Handler's thread to start the word library download through LanListAdapter or
 * finish the language. Error and cancel mark the bean FAILURE and ask the fragment to drop it; all
 * three outcomes unregister the URL from DownloadManager2.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melvalia.inputmethod.LanguageConfig2;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.event.DownloadedLanEvent;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.concurrent.Callable;

import bolts.Task;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

public class DownloadCallback extends BaseCallBack<File> {
    private static final String TAG = "g";
    /**
     * Read once when the class loads and compared with the enabled-language count to decide
     * whether a language without a word library is switched on at once.
     */
    private static final int maxLanguageCount = LanguageConfig2.getInstance().getMaxActivate();
    private Context context;
    private LanBean lanBean;
    private DownloadManager2 downloadManager = DownloadManager2.getInstance();
    /**
     * A Handler built with no Looper binds to the thread that creates this callback; the
     * background install posts its adapter and view work through it.
     */
    private Handler handler = new Handler();

    /**
     * Row views of the language; passed back to the adapter on start and refresh calls, and stays
     * null unless setHolder is called.
     */
    private LanListAdapter.ViewHolder holder;
    private LanListAdapter listener;

    /**
     * Sets only the base task fields; listener and context stay null with this constructor.
     */
    public DownloadCallback(int taskType, boolean inner) {
        super(taskType, inner);
    }

    /**
     * Uses the KEYBOARD task type; listener is the owning adapter, which later gets the refresh,
     * toast and word library download requests.
     */
    public DownloadCallback(Context context, LanListAdapter listener, boolean inner) {
        this(KEYBOARD, inner);
        this.listener = listener;
        this.context = context;
    }

    public void setHolder(LanListAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onStarted() {
        super.onStarted();
        // The download carries its LanBean as the user tag; it is kept here for the later
        // callbacks.
        lanBean = (LanBean) getUserTag();
    }

    @Override
    public void onSuccess(File file) {
        super.onSuccess(file);
        // Unregistered before the install starts, so a failed install leaves no callback attached
        // to this URL.
        downloadManager.removeCallback(lanBean.keyboardFileUrl);
        final String path = file.getAbsolutePath();
        // Nothing is installed for an empty path, and the bean keeps its current state.
        if (!TextUtils.isEmpty(path)) {
            Task.callInBackground(new java.util.concurrent.Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // When installLanguageFromFile returns false, the language record is removed, keyboardState
                    // becomes 4 and no word library download follows.
                    boolean added = ThemeManager2.getInstance().installLanguageFromFile(path, lanBean.abbreviation);
                    if (added) {
                        // The downloaded file is deleted only after installLanguageFromFile returns true.
                        new File(path).delete();
                        LogUtils.b(TAG, "down success");
                        lanBean.keyboardState = LanBean.DOWNLOADED;
                        lanBean.keyboardFileVersion = lanBean.keyboardFileNewVersion;
                        // Keeps SOURCE_PRELOAD for built-in languages; any other source becomes
                        // SOURCE_DOWNLOAD.
                        lanBean.source = lanBean.source != LanBean.SOURCE_PRELOAD ? LanBean.SOURCE_DOWNLOAD : LanBean.SOURCE_PRELOAD;
                        DbManager2.getLanDao().saveLan(lanBean);
                        DownloadedLanEvent event = new DownloadedLanEvent();
                        event.lan = lanBean.abbreviation;
                        event.updateKeyboard = true;
                        event.tag = "keyboard";
                        // Posted sticky so a subscriber that registers later still gets the latest
                        // keyboard event.
                        EventBus.getDefault().postSticky(event);
                    } else {
                        LogUtils.b(TAG, "down addLanguage failed");
                        DbManager2.getLanDao().deleteLan(lanBean.abbreviation);
                        lanBean.keyboardState = LanBean.FAILURE;
                        // Posted to the handler's thread because this code runs on a background
                        // thread and the fragment changes views.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener.getFragment() != null) {
                                    listener.getFragment().removeLanguage(lanBean);
                                }
                            }
                        });
                        return null;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String wordlibFileUrl;
                            // ARM devices use wordlibFileUrl; all others use the x86 URL.
                            if (DeviceUtils.isArmCpu()) {
                                wordlibFileUrl = lanBean.wordlibFileUrl;
                            } else {
                                wordlibFileUrl = lanBean.x86WordlibFileUrl;
                            }
                            // Only an http URL starts a second download; an empty or other value
                            // counts as no word library, so the language is completed here.
                            if (!TextUtils.isEmpty(wordlibFileUrl) && wordlibFileUrl.startsWith("http")) {
                                listener.startDownloads(lanBean, holder);
                                listener.refreshItemViews(lanBean, holder);
                            } else {
                                lanBean.wordlibState = LanBean.DOWNLOADED;
                                lanBean.isSelfNoLexicon = true;
                                int toastText = R.string.setting_lan_download_success;
                                // With a cap of 5 and 4 languages enabled, the language is
                                // switched on and the toast says it is in use; with 5 enabled it
                                // stays off and the toast only reports success.
                                if (DefaultProperties.pref_lanenabed.getValue() < maxLanguageCount) {
                                    lanBean.isUsed = true;
                                    toastText = R.string.setting_lan_use;
                                    listener.saveActiveLans();
                                }
                                listener.refreshItemViews(lanBean, holder);
                                listener.showToast(lanBean.showName, toastText, context);
                            }
                            // Saved in both branches, so the database holds either the state left
                            // by the start of the word library download or the completed state.
                            DbManager2.getLanDao().saveLan(lanBean);
                        }
                    });
                    return null;
                }
            });
        }
    }

    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        super.onError(throwable, isOnCallback);
        // Deletes the language record, whereas onCancelled keeps it saved with FAILURE state.
        DbManager2.getLanDao().deleteLan(lanBean.abbreviation);
        lanBean.keyboardState = LanBean.FAILURE;
        if (listener.getFragment() != null) {
            listener.getFragment().removeLanguage(lanBean);
        }
        // Only the error path shows a failure toast; a cancel removes the language silently.
        listener.showToast(lanBean.showName, R.string.download_failure_tips, context);
        downloadManager.removeCallback(lanBean.keyboardFileUrl);
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
        super.onCancelled(e);
        downloadManager.removeCallback(lanBean.keyboardFileUrl);
        lanBean.keyboardState = LanBean.FAILURE;
        // The record is kept with FAILURE state rather than deleted.
        DbManager2.getLanDao().saveLan(lanBean);
        if (listener.getFragment() != null) {
            listener.getFragment().removeLanguage(lanBean);
        }
    }
}
