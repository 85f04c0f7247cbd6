/*
 * Tracks one word library download for a language row and turns each download callback into model,
 * storage and UI updates. The LanBean comes from the request's user tag: it is read in onStarted,
 * and each later callback reads it again if it is still null. Loading sets DOWNLOADING and
 * progress. Success installs the file, marks the bean DOWNLOADED, reconciles versions and posts a
 * sticky DownloadedLanEvent; cancel and error mark it FAILURE. Each final callback unregisters
 * from DownloadManager2, clears progress, may turn the language on, stores the bean through
 * DbManager2 and refreshes the row given to setHolder through LanListAdapter.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;

import com.melvalia.inputmethod.LanguageConfig2;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.event.DownloadedLanEvent;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.hitap.inputmethod.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

public class WordlibDownloadCallback extends BaseCallBack<File> {

    private LanListAdapter viewUpdater;
    private Context context;
    private LanBean lanBean;
    private DownloadManager2 downloadManager = DownloadManager2.getInstance();
    /**
     * Read once when the class loads: the largest number of active languages, compared with the
     * enabled count to decide whether a finished language is turned on.
     */
    private static final int lanEnabledThreshold = LanguageConfig2.getInstance().getMaxActivate();
    private LanListAdapter.ViewHolder holder;

    public WordlibDownloadCallback(int taskType, boolean inner) {
        super(taskType, inner);
    }

    public WordlibDownloadCallback(Context context, LanListAdapter viewUpdater, boolean inner) {
        // Books space for type WORDLIB. This callback uses 1 while loading, 4 after cancel or error,
        // and 5 after success.
        this(WORDLIB, inner);
        this.viewUpdater = viewUpdater;
        this.context = context;
    }

    /**
     * The row passed to every refreshItemViews call; it stays null until this is called.
     */
    public void setHolder(LanListAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onStarted() {
        super.onStarted();
        lanBean = (LanBean)getUserTag();
    }

    @Override
    public void onSuccess(File file) {
        super.onSuccess(file);
        if (lanBean == null) {
            lanBean = (LanBean)getUserTag();
        }
        // The callback is removed under the same URL the device downloads from: the ARM word
        // library URL or the x86 one.
        String key = DeviceUtils.isArmCpu() ? lanBean.wordlibFileUrl : lanBean.x86WordlibFileUrl;
        downloadManager.removeCallback(key);
        String resultPath = file.getPath();
        // Strips .exe from the downloaded path, so /x/fr.dat.exe becomes /x/fr.dat, and passes
        // both paths to replaceFile; replace removes every .exe in the path, not only a trailing
        // one.
        String destinationPath = resultPath.replace(".exe", "");
        ThemeManager2.getInstance().replaceFile(resultPath, destinationPath);
        lanBean.wordlibState = LanBean.DOWNLOADED;
        // Sets the per-language pref_forecasting_lan entry, keyed by the abbreviation, to true.
        KeyboardProperties.pref_forecasting_lan.formatKey(lanBean.abbreviation).setValueAndApply(true);
        // With new 1 and file 2, new is raised to 2. With new 3 and file 2, file becomes 3, and
        // downloadWordlibSuccess is set if the network is connected and the old file version was
        // above 1. Equal versions are left alone.
        if (lanBean.newWordLibVersion < lanBean.wordlibFileVersion) {
            lanBean.newWordLibVersion = lanBean.wordlibFileVersion;
        } else if (lanBean.newWordLibVersion > lanBean.wordlibFileVersion) {
            int oldVersion = lanBean.wordlibFileVersion;
            lanBean.wordlibFileVersion = lanBean.newWordLibVersion;
            if (NetworkUtils.isNetworkConnected(context) && oldVersion > 1) {
                /* 对已有词库进行更新时，提整个版本的升级成功提醒 */
                lanBean.downloadWordlibSuccess = true;
            }
        }
        // Resets the counters that onLoading filled in during the transfer.
        lanBean.max = 0;
        lanBean.progress = 0;
        int messageResId = R.string.setting_lan_download_success;
        // Below the activation limit the language is marked used and the active list is saved, and
        // the toast switches from the download message to the in-use message.
        if (DefaultProperties.pref_lanenabed.getValue().intValue() < lanEnabledThreshold) {
            lanBean.isUsed = true;
            messageResId = R.string.setting_lan_use;
            viewUpdater.saveActiveLans();
        }
        DbManager2.getInstance().updateLan(lanBean);
        DownloadedLanEvent event = new DownloadedLanEvent();
        event.lan = lanBean.abbreviation;
        event.updateWordLib = true;
        event.tag = "emoji";
        // Sticky, so a subscriber that registers after this post still receives the latest event.
        EventBus.getDefault().postSticky(event);
        viewUpdater.refreshItemViews(lanBean, holder);
        viewUpdater.showToast(lanBean.showName, messageResId, context);
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
        super.onCancelled(e);
        if (lanBean == null) {
            lanBean = (LanBean)getUserTag();
        }
        String key = DeviceUtils.isArmCpu() ? lanBean.wordlibFileUrl : lanBean.x86WordlibFileUrl;
        downloadManager.removeCallback(key);
        // A cancelled download ends in FAILURE, the same state an error leaves.
        lanBean.wordlibState = LanBean.FAILURE;
        lanBean.max = 0;
        lanBean.progress = 0;
        // Cancelling also turns the language on when under the limit, but shows no toast.
        if (DefaultProperties.pref_lanenabed.getValue().intValue() < lanEnabledThreshold) {
            lanBean.isUsed = true;
            viewUpdater.saveActiveLans();
        }
        DbManager2.getInstance().updateLan(lanBean);
        viewUpdater.refreshItemViews(lanBean, holder);
    }

    @Override
    public void onError(Throwable e, boolean isOnCallback) {
        super.onError(e, isOnCallback);
        if (lanBean == null) {
            lanBean = (LanBean)getUserTag();
        }
        String key = DeviceUtils.isArmCpu() ? lanBean.wordlibFileUrl : lanBean.x86WordlibFileUrl;
        downloadManager.removeCallback(key);
        // Follows the same steps as cancelling, plus a toast whose message is chosen the same way
        // as in onSuccess.
        lanBean.wordlibState = LanBean.FAILURE;
        lanBean.max = 0;
        lanBean.progress = 0;
        int messageResId = R.string.setting_lan_download_success;
        if (DefaultProperties.pref_lanenabed.getValue().intValue() < lanEnabledThreshold) {
            lanBean.isUsed = true;
            messageResId = R.string.setting_lan_use;
            viewUpdater.saveActiveLans();
        }
        DbManager2.getInstance().updateLan(lanBean);
        viewUpdater.refreshItemViews(lanBean, holder);
        viewUpdater.showToast(lanBean.showName, messageResId, context);
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        super.onLoading(total, current, isDownloading);
        if (lanBean == null) {
            lanBean = (LanBean)getUserTag();
        }
        // Each progress tick rewrites the state and counters and redraws the row; the long byte
        // counts are narrowed to int for the bean.
        lanBean.wordlibState = LanBean.DOWNLOADING;
        lanBean.max = (int)total;
        lanBean.progress = (int)current;
        viewUpdater.refreshItemViews(lanBean, holder);
    }
}
