/*
 * Downloads stickers one at a time through a single shared instance. queueDownload books a fixed
 * storage amount, appends the sticker to a FIFO queue, and starts the head of the queue when
 * nothing is running. DownloadCallback then saves the state to the database and informs the
 * listeners. On finish, cancel or error it clears currentSticker, drops the downloading flag and
 * calls startNext. Finished archives are unzipped into ThirdStickerManager's root directory.
 */
package com.melvalia.inputmethod.settings.ui.listener;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.keyboard.expression.ThirdStickerManager;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.StorageSpaceUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.common.Callback;

public class StickerDownloadManager {

  private final static String TAG = "f";

  private static StickerDownloadManager instance;
  /**
   * These are static, so the active task and sticker are shared process-wide along with the
   * singleton.
   */
  private static Callback.Cancelable downloadTask;
  private static StickerBean currentSticker;

  private LinkedList<StickerBean> queue = new LinkedList<>();
  /**
   * Set when a download starts and cleared when its callback finishes, errors or is cancelled;
   * startNext does nothing while it is true.
   */
  private boolean downloading = false;

  /**
   * Copy-on-write, so each notify loop walks a snapshot, and a listener may add or remove
   * listeners inside a callback without a ConcurrentModificationException.
   */
  private CopyOnWriteArrayList<StickerDownloadListener> listeners =
      new CopyOnWriteArrayList<StickerDownloadListener>();

  private StickerDownloadManager() {

  }

  public static StickerDownloadManager getInstance() {
    if (instance == null) {
      synchronized (StickerDownloadManager.class) {
        if (instance == null) {
          instance = new StickerDownloadManager();
        }
      }
    }
    return instance;
  }

  public synchronized void addListener(StickerDownloadListener listener) {
    if (listeners != null) {
      listeners.add(listener);
    }
  }

  public synchronized void removeListener(StickerDownloadListener listener) {
    if (listeners != null) {
      if (listeners.contains(listener)) {
        listeners.remove(listener);
      }
    }
  }

  /**
   * 将贴纸加入下载队列
   */
  private synchronized void enqueue(StickerBean sticker) {
    queue.addLast(sticker);
  }

  /**
   * 将贴纸移出下载对列
   */
  public synchronized boolean removeFromQueue(StickerBean sticker) {
    if (queue.contains(sticker)) {
      return queue.remove(sticker);
    }
    return false;
  }

  public boolean isQueueEmpty() {
    return queue.isEmpty();
  }


  /**
   * 从下载队列中将贴纸取出
   */
  private synchronized StickerBean dequeue() {
    // removeFirst throws NoSuchElementException on an empty queue; both callers call it right
    // after an enqueue or after an isQueueEmpty check.
    return queue.removeFirst();
  }

  /**
   * 从队列中填充贴纸列表
   */
  public void fillWithPending(List<StickerBean> stickers) {
    // Moves every queued sticker, and then the active one, to the end of the list, removing any
    // equal entry first so that none appears twice. Example: list [A, B, C], queue [B], current A
    // gives [A, C, B] and then [C, B, A]. A null or empty list is left as it is.
    if (stickers == null || stickers.size() == 0) {
      return;
    }
    if (queue.size() > 0) {
      for (StickerBean sticker : queue) {
        if (stickers.contains(sticker)) {
          stickers.remove(sticker);
        }
        stickers.add(sticker);
      }
    }
    if (currentSticker != null) {
      if (stickers.contains(currentSticker)) {
        stickers.remove(currentSticker);
      }
      stickers.add(currentSticker);
    }
  }

  public synchronized void queueDownload(final StickerBean sticker) {
    // A sticker already waiting (by equals), or the same object already downloading, is ignored so
    // its space is not booked twice.
    if (queue.contains(sticker)) {
      return;
    }
    if (currentSticker == sticker) {
      return;
    }
    // A fixed amount is booked for each queued sticker: on the SD card when spaceState is 2,
    // internally otherwise. cancelDownload releases the same amount from the same pool.
    long spaceNeeded = 3145735L;

    if (sticker.spaceState == 2) {
      StorageSpaceUtils.addSdcardUsage(spaceNeeded);
    } else {
      StorageSpaceUtils.addInternalUsage(spaceNeeded);
    }

    enqueue(sticker);
    // When nothing is running, the head of the queue starts at once; if the queue was empty before
    // this call, that head is the sticker just added.
    if (!downloading) {
      downloading = true;
      currentSticker = dequeue();
      downloadTask = startDownload(currentSticker);
    }

    notifyChanged(sticker);
  }

  public synchronized void cancelDownload(final StickerBean sticker) {
    // Only the active sticker that is in DOWNLOADING, with the same stickerId and a live task, is
    // stopped through its task; its cleanup then runs in DownloadCallback.onCancelled.
    if (currentSticker != null && currentSticker.state == StickerBean.DOWNLOADING &&
        sticker.stickerId == currentSticker.stickerId && downloadTask != null) {
      // 终止当前正在执行的任务
      downloadTask.cancel();
    } else {
      // Here the booking is released from the pool that spaceState selects, so spaceState may only
      // be reset afterwards.
      long spaceNeeded = 3145735L;
      if (sticker.spaceState == 2) {
        StorageSpaceUtils.releaseSdcardUsage(spaceNeeded);
      } else {
        StorageSpaceUtils.releaseInternalUsage(spaceNeeded);
      }
      sticker.spaceState = 0;
      // 不在下载队列里，则从排队队列中将其删除即可
      removeFromQueue(sticker);
      ThirdStickerManager.getInstance().clearSticker(sticker);
    }
    notifyChanged(sticker);
  }

  private synchronized void startNext() {
    if (!downloading && !isQueueEmpty()) {
      currentSticker = dequeue();
      // A head already in DOWNLOADING is taken off the queue without starting a task, and
      // downloading stays false.
      if (currentSticker.state == StickerBean.DOWNLOADING) {
        // 如果该元素已开启执行了, 就无需再执行了
        return;
      }
      // 开启第一个元素的下载任务
      downloading = true;
      downloadTask = startDownload(currentSticker);
    }
  }

  private synchronized Callback.Cancelable startDownload(final StickerBean sticker) {
    // Books space for type STICKER. The flag is true only when spaceState is 1.
    DownloadCallback callback = new DownloadCallback(BaseCallBack.STICKER,
        sticker.spaceState == 1);
    // onCancelled rebuilds this same path to delete a partial file, so the two must stay in step.
    File targetFile = new File(getDownloadDir(sticker) + sticker.stickerId + "_sticker.hs");
    // 文件已存在，先删除，再下载
    targetFile.delete();
    return DownloadManager2.getInstance().download(sticker.downloadUrl,
        targetFile.getAbsolutePath(),
        callback
    );
  }

  private String getDownloadDir(StickerBean sticker) {
    // Example: a storage path of /x gives /x/sticker/down/. The trailing slash lets callers append
    // the file name directly.
    String downloadDir = StorageSpaceUtils.getStoragePath(sticker.spaceState) +
        "/sticker/down/";
    File downloadFile = new File(downloadDir);
    if (!downloadFile.exists()) {
      downloadFile.mkdirs();
    }
    return downloadDir;
  }

  public void notifyChanged(StickerBean stickerBean) {
    if (listeners == null) {
      return;
    }
    for (StickerDownloadListener listener : listeners) {
      if (listener == null) {
        continue;
      }
      listener.onStickerChanged(stickerBean);
    }
  }

  /**
   * An inner class, so it can read and reset the manager's fields; every callback acts on
   * currentSticker.
   */
  private class DownloadCallback extends BaseCallBack<File> {

    DownloadCallback(int taskType, boolean inner) {
      super(taskType, inner);
    }

    @Override
    public void onStarted() {
      downloading = true;
      if (currentSticker != null) {
        currentSticker.state = StickerBean.DOWNLOADING;
        DbManager2.getInstance().save(currentSticker);
      }
      if (listeners == null) {
        return;
      }
      for (StickerDownloadListener listener : listeners) {
        if (listener == null) {
          continue;
        }
        listener.onDownloadStarted(currentSticker);
      }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
      downloading = true;
      currentSticker.state = StickerBean.DOWNLOADING;
      // Byte counts are narrowed to int, so sizes above 2,147,483,647 bytes wrap in max and
      // progress.
      currentSticker.max = (int) total;
      currentSticker.progress = (int) current;
      if (listeners == null) {
        return;
      }
      for (StickerDownloadListener listener : listeners) {
        if (listener == null) {
          continue;
        }
        listener.onDownloadProgress(currentSticker, total, current);
      }
    }

    @Override
    public void onSuccess(File file) {
      if (currentSticker != null) {
        String zipPath = file.getAbsolutePath();
        String targetDir = ThirdStickerManager.getInstance().getRootDir();
        boolean unzipSucceed = false;
        // An SD-card sticker unzips only if an internal-space check passes, and the space is
        // booked just for the length of the unzip. If the check fails, unzipSucceed stays false
        // and the sticker is cleared, as with a failed unzip.
        if (currentSticker.spaceState == 2) {
          long spaceNeeded = 6291465L;
          boolean readyToUnzip = StorageSpaceUtils.checkInternalSpace(spaceNeeded);
          if (readyToUnzip) {
            StorageSpaceUtils.addInternalUsage(spaceNeeded);
            unzipSucceed = FileUtils2.unzip(zipPath, targetDir);
            StorageSpaceUtils.releaseInternalUsage(spaceNeeded);
          }
        } else {
          unzipSucceed = FileUtils2.unzip(zipPath, targetDir);
        }

        if (unzipSucceed) {
          // 下载成功，开启下一个下载任务
          currentSticker.state = StickerBean.DOWNLOADED;
          currentSticker.stickerDir = targetDir + currentSticker.showName
              + "/";
          currentSticker.downloadTime = System.currentTimeMillis();
          DbManager2.getInstance().save(currentSticker);
          if (listeners != null) {
            for (StickerDownloadListener listener : listeners) {
              if (listener == null) {
                continue;
              }
              listener.onDownloadSuccess(currentSticker);
            }
          }
        } else {
          // 解压失败，删除相关配置信息
          ThirdStickerManager.getInstance().clearSticker(currentSticker);
        }
        // 删除贴纸包的打包zip
        new File(zipPath).delete();
        // Whether or not the unzip worked, the archive has been deleted by this point and
        // spaceState returns to 0.
        currentSticker.spaceState = 0;
      }
      super.onSuccess(file);
      // Both fields must be cleared before startNext, which starts the next download only while
      // downloading is false.
      currentSticker = null;
      downloading = false;
      startNext();
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
      // The path must be built before spaceState is reset below, because getDownloadDir chooses
      // the storage root from spaceState.
      File file = new File(getDownloadDir(currentSticker)
          + currentSticker.stickerId + "_sticker.hs");
      file.delete();
      super.onCancelled(e);
      downloading = false;
      ThirdStickerManager.getInstance().clearSticker(currentSticker);
      currentSticker.spaceState = 0;
      currentSticker = null;
      startNext();
    }

    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
      super.onError(throwable, isOnCallback);
      throwable.printStackTrace();
      downloading = false;
      if (currentSticker != null) {
        ThirdStickerManager.getInstance().clearSticker(currentSticker);
        currentSticker.spaceState = 0;
        if (listeners != null) {
          for (StickerDownloadListener listener : listeners) {
            if (listener == null) {
              continue;
            }
            listener.onDownloadError(currentSticker, throwable, isOnCallback);
          }
        }
      }
      currentSticker = null;
      startNext();
    }
  }
}
