package com.melvalia.inputmethod.upload;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.stats.cache.DailyUsageStatistics;
import com.melvalia.inputmethod.stats.cache.ItemStatistics;
import com.melvalia.inputmethod.stats3.StatsScheduler;

/**
 * The keyboard's side of the statistics upload: what was counted while typing is kept on file
 * and sent through StatsScheduler, at each input session while auto upload is on, or when
 * syncPending is called.
 */
public class UploadManager {
    private static UploadManager instance;

    private boolean autoUpload;

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public void init() {
        autoUpload = true;
        DailyUsageStatistics.getInstance().flushToFile();
    }

    /** Keeps today's counts on file when the keyboard goes away. */
    public void release() {
        DailyStatistics.getInstance().flushToFile();
        ItemStatistics.getInstance().flushToFile();
    }

    public void syncPending() {
        StatsScheduler.runIfDue();
    }

    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    public void recordInputSession(EditorInfo editorInfo, InputController inputController) {
        if (editorInfo != null && autoUpload) {
            syncPending();
        }
    }
}
