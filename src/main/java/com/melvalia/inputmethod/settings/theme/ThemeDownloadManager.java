/*
 * Downloads themes one at a time through DownloadManager2 while later requests wait in a FIFO
 * queue. download adds a theme and starts it when idle. One shared callback reports every stage to
 * all listeners, naming the theme by currentTheme, and on success or error clears it and starts
 * the next queued theme. cancelDownload stops the running theme and moves on, or drops a queued
 * one. Low space after a success halts the queue until download is called again.
 */
package com.melvalia.inputmethod.settings.theme;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.common.Callback;

/**
 * 使用单例管理，正常同时只有一个下载
 */
public class ThemeDownloadManager {

    private static ThemeDownloadManager instance;

    private LinkedList<ThemeBean> pendingThemes = new LinkedList<>();

    /**
     * CopyOnWriteArrayList lets a listener add or remove itself while an event is being
     * dispatched.
     */
    private List<ThemeDownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The theme being downloaded; the shared callback reports its events against this theme.
     */
    private static ThemeBean currentTheme;

    private static Callback.Cancelable currentTask;

    /**
     * True from the start of a download until its success, error or cancellation; onStarted and
     * onLoading set it again.
     */
    private boolean downloading = false;

    protected ThemeDownloadManager() {
    }

    public static ThemeDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ThemeDownloadManager.class) {
                if (instance == null) {
                    instance = new ThemeDownloadManager();
                }
            }
        }

        return instance;
    }

    public void addListener(ThemeDownloadListener listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeDownloadListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void enqueue(ThemeBean data) {
        if (!pendingThemes.contains(data)) {
            pendingThemes.addLast(data);
        }
    }

    private boolean dequeue(ThemeBean data) {
        if (pendingThemes.contains(data)) {
            return pendingThemes.remove(data);
        }

        return false;
    }

    private boolean isQueueEmpty() {
        return pendingThemes.isEmpty();
    }

    /**
     * removeFirst throws on an empty queue, so callers either check first or have just enqueued.
     */
    private synchronized ThemeBean pollNext() {
        return pendingThemes.removeFirst();
    }

    public void download(ThemeBean data) {
        // A theme already queued (by equals) or already running (by reference) is not added again.
        if (pendingThemes.contains(data) || currentTheme == data) {
            return;
        }

        enqueue(data);
        // When idle, the head of the queue starts; that is this theme unless earlier ones were
        // left waiting.
        if (!downloading) {
            currentTheme = pollNext();
            currentTask = startDownload(currentTheme);
            downloading = true;
        }
    }

    public void cancelDownload(ThemeBean data) {
        // Matches the running theme by themeId; any other theme is only removed from the queue.
        if (currentTheme != null && data.themeId.equals(currentTheme.themeId)
                && currentTask != null) {
            downloading = false;
            currentTask.cancel();
            currentTheme = null;
            // The shared callback's onCancelled does not advance the queue, so that happens here.
            startNextDownload();
        } else {
            dequeue(data);
        }
    }

    private synchronized void startNextDownload() {
        // Stops once a download starts or the queue is empty.
        while (!downloading && !isQueueEmpty()) {
            currentTheme = pollNext();
            // A theme with state 2 is taken off the queue without being downloaded, and
            // the next queued theme is tried.
            if (currentTheme.state != ThemeBean.PASUE) {
                currentTask = startDownload(currentTheme);
                downloading = true;
            } else {
                currentTheme = null;
            }
        }
    }

    private Callback.Cancelable startDownload(ThemeBean data) {
        DownloadManager2 downloader = DownloadManager2.getInstance();
        // Example: the file lands at <storage path>/theme/down/<themeId>.mobi, where the storage
        // path depends on spaceState.
        String savePath = StorageSpaceUtils.getStoragePath(data.spaceState) + "/theme/down/";
        String downloadUrl = data.packageDownloadUrl;
        File downDir = new File(savePath);
        if (!downDir.exists()) {
            downDir.mkdirs();
        }

        File saveFile = new File(savePath + data.themeId + ".mobi");
        // A leftover file with that name is deleted first so the download writes a fresh one.
        if (saveFile.exists()) {
            saveFile.delete();
        }

        // The callback is shared, so its inner flag is reset for each theme; it is true only when
        // spaceState is 1.
        downloadCallback.setInner((data.spaceState == 1));
        downloadCallback.addTempFileSize();
        return downloader.download(downloadUrl, saveFile.getAbsolutePath(), downloadCallback);
    }

    /**
     * One callback instance serves every theme download, so each handler relies on currentTheme to
     * say which theme an event belongs to.
     */
    private BaseCallBack<File> downloadCallback = new BaseCallBack<File>(BaseCallBack.THEME, false) {

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            // 发布状态
            if (listeners.size() > 0) {
                for (ThemeDownloadListener listener : listeners) {
                    // Listeners hear about the error only while a current theme is set.
                    if (currentTheme != null) {
                        listener.onDownloadError(currentTheme, ex, isOnCallback);
                    }
                }
            }

            currentTheme = null;
            downloading = false;
            startNextDownload();
        }

        @Override
        public void onSuccess(File file) {
            super.onSuccess(file);
            downloading = false;
            // 发布状态
            if (listeners.size() > 0) {
                for (ThemeDownloadListener listener : listeners) {
                    listener.onDownloadSuccess(currentTheme, file);
                }
            }

            // Removes any queued entry equal to the finished theme so it is not fetched again.
            dequeue(currentTheme);
            currentTheme = null;
            // Threshold 3 * 1024 * 1024 + 1 = 3145729. Below it a toast is shown and the queue
            // waits for the next download call.
            if (!StorageSpaceUtils.checkInternalSpace(3 * 1024 * 1024 + 1L)) {
                ToastUtils2.show(HitapApp.initConfig(),
                        R.string.space_not_enough_tips);
                return;
            }

            startNextDownload();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // Only notifies listeners; cancelDownload resets the state and starts the next theme.
            super.onCancelled(cex);
            // 发布状态
            if (listeners.size() > 0) {
                for (ThemeDownloadListener listener : listeners) {
                    listener.onDownloadCancelled(currentTheme);
                }
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            super.onLoading(total, current, isDownloading);
            // 发布进度
            LogUtils.d("eee", "onLoading--->listeners.size" + listeners.size());
            if (listeners.size() > 0) {
                for (ThemeDownloadListener listener : listeners) {
                    listener.onDownloadProgress(currentTheme, total, current, isDownloading);
                }
            }

            // Each progress event marks a download as running.
            downloading = true;
        }

        @Override
        public void onStarted() {
            super.onStarted();
            downloading = true;
            // 更新状态
            if (listeners.size() > 0) {
                for (ThemeDownloadListener listener : listeners) {
                    listener.onDownloadStart(currentTheme);
                }
            }
        }

    };
}
