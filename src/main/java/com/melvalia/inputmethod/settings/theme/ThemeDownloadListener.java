/*
 * Callback interface for the stages of one theme download. ThemeDownloadManager forwards its
 * shared callback's events, each with the ThemeBean concerned, through these methods.
 */
package com.melvalia.inputmethod.settings.theme;

import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;

import java.io.File;

/**
 * 皮肤下载监听接口
 */
public interface ThemeDownloadListener {

    void onDownloadStart(ThemeBean data);

    void onDownloadProgress(ThemeBean data, long total, long current, boolean isDownloading);

    void onDownloadSuccess(ThemeBean data, File file);

    void onDownloadError(ThemeBean data, Throwable ex, boolean isOnCallback);

    void onDownloadCancelled(ThemeBean data);

}
