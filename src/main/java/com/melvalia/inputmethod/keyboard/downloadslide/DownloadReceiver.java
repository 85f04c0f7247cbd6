/*
 * Waits for a download-completion broadcast whose id matches the id saved in settings under this
 * receiver's key, then unregisters itself and reports that key as complete to the download
 * tracker.
 */
package com.melvalia.inputmethod.keyboard.downloadslide;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvalia.inputmethod.download.DownloadTracker;
import com.melvalia.inputmethod.settings.SettingsStore;
import com.hitap.inputmethod.R;

/**
 * Unregisters itself once the download stored under its key has completed.
 */
public class DownloadReceiver extends BroadcastReceiver {
    private String downloadKey;

    public DownloadReceiver(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An id of -1 means the broadcast carried no id, and it still matches when settings hold
        // no id for the key.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        long currentId = SettingsStore.getInstance().getLong(context.getString(R.string.download_id, downloadKey), -1L);
        if (currentId == downloadId) {
            // Later broadcasts no longer reach this instance.
            context.unregisterReceiver(this);
            DownloadTracker.getInstance().onDownloadComplete(downloadKey);
        }
    }
}
