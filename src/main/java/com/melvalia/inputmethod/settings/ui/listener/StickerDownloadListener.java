/*
 * Callbacks that StickerDownloadManager sends to each registered listener for start, progress,
 * success, error, and queue or cancel changes of a sticker.
 */
package com.melvalia.inputmethod.settings.ui.listener;

import com.melvalia.inputmethod.settings.ui.bean.StickerBean;

public interface StickerDownloadListener {

  void onDownloadSuccess(StickerBean stickerBean);

  void onDownloadProgress(StickerBean stickerBean, long total, long current);

  void onDownloadError(StickerBean stickerBean, Throwable ex, boolean isOnCallback);

  void onDownloadStarted(StickerBean stickerBean);

  void onStickerChanged(StickerBean stickerBean);
}
