/*
 * Downloads a language's emoji face-map file, with the LanBean taken from the user tag, which must
 * be set before the download starts. On success the installed face-map version becomes the
 * announced new version. On success or error the callback under the face-map URL is removed from
 * DownloadManager2, so a later request can start again.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.util.Log;

import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;

import java.io.File;

public class FacemapDownloadCallBack extends BaseCallBack<File> {
    private DownloadManager2 downloader = DownloadManager2.getInstance();

    public FacemapDownloadCallBack(int taskType, boolean inner) {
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
