/*
 * Downloads font packages one at a time through a process-wide singleton and reports progress to
 * registered listeners. addToQueue reserves a fixed storage estimate and queues the font, starting
 * it at once if nothing is downloading. DownloadCallback then updates the static currentBean and
 * persists it. On success the package is unzipped into the app's files directory, the first .ttf
 * or .ttc found becomes the font path, and the archive is deleted. Success, cancellation and error
 * each clear currentBean and call startNext, so the queue drains in FIFO order. cancelOrDelete
 * either cancels the running download or releases a queued font's reservation.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customfont;

import android.content.Context;
import android.text.TextUtils;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.StorageSpaceUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.common.Callback;

public class CustomFontManager {
    private static final String TAG = "c";
    /**
     * Fonts waiting to download, in order; the head is the next one started.
     */
    private LinkedList<CustomFontBean> pendingQueue;
    private Context context;
    /**
     * Handle for the download in progress; cancelOrDelete uses it to cancel the current font.
     */
    private static Callback.Cancelable downloadCancelable;
    /**
     * 如果当前有正在下载的，这个不为空
     * 1：正在下载;5：下载完成;
     **/
    private static CustomFontBean currentBean;
    /**
     * 为true时正在下载，
     * 否则空闲
     */
    private boolean downloading;

    private static CustomFontManager sInstance;

    /**
     * Copy-on-write, so a listener may add or remove listeners while a callback loop is iterating.
     */
    private CopyOnWriteArrayList<DownloadListener> listeners;

    private CustomFontManager() {
        pendingQueue = new LinkedList<>();
        context = HitapApp.initConfig();
        downloading = false;
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Created lazily on the first call, under the class lock.
     */
    public static CustomFontManager getInstance() {
        if (sInstance == null) {
            synchronized (CustomFontManager.class) {
                if (sInstance == null) {
                    sInstance = new CustomFontManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void addListener(DownloadListener downloadListener) {
        if (listeners != null) {
            listeners.add(downloadListener);
        }
    }

    public synchronized void removeListener(DownloadListener downloadListener) {
        if (listeners != null && listeners.contains(downloadListener)) {
            listeners.remove(downloadListener);
        }
    }

    private synchronized void enqueue(CustomFontBean pack) {
        pendingQueue.addLast(pack);
    }

    public synchronized boolean removeFromQueue(CustomFontBean pack) {
        if (pendingQueue.contains(pack)) {
            return pendingQueue.remove(pack);
        }
        return false;
    }

    public boolean isQueueEmpty() {
        return pendingQueue.isEmpty();
    }

    /**
     * removeFirst throws on an empty queue, so callers enqueue or check isQueueEmpty first.
     */
    private synchronized CustomFontBean pollFirst() {
        return pendingQueue.removeFirst();
    }

    /**
     * Moves each queued bean and then the current bean to the end of the caller's list, replacing
     * an equal entry or adding it if missing; e.g. [A, B, C] with B queued becomes [A, C, B]. The
     * list must be mutable.
     */
    public void appendFonts(List<CustomFontBean> fontBeans) {
        if (fontBeans == null || fontBeans.size() == 0)
            return;
        if (pendingQueue.size() > 0) {
            for (CustomFontBean downloadPack : pendingQueue) {
                if (fontBeans.contains(downloadPack)) {
                    fontBeans.remove(downloadPack);
                }
                fontBeans.add(downloadPack);
            }
        }
        if (currentBean != null) {
            if (fontBeans.contains(currentBean)) {
                fontBeans.remove(currentBean);
            }
            fontBeans.add(currentBean);
        }
    }

    public synchronized void addToQueue(CustomFontBean resPack) {
        // The queue is checked by equals, but the current bean only by identity, so an equal but
        // distinct copy of the current font is queued again.
        if (pendingQueue.contains(resPack) || currentBean == resPack) {
            return;
        }

        // Reserves 6291465 bytes per font on the SD card when spaceState is 2, otherwise on
        // internal storage; cancelOrDelete releases the same amount.
        if (resPack.spaceState == 2) {
            StorageSpaceUtils.addSdcardUsage(6291465L);
        } else {
            StorageSpaceUtils.addInternalUsage(6291465L);
        }
        enqueue(resPack);
        // When idle, the queue head starts at once; it is this font only if the queue was empty.
        if (!downloading) {
            downloading = true;
            currentBean = pollFirst();
            downloadCancelable = startDownload(currentBean);
        }
        notifyChanged(resPack);
    }

    public synchronized void cancelOrDelete(final CustomFontBean resPack) {
        // Cancels only when the requested fontId matches a current bean in the downloading state;
        // onCancelled then cleans up and starts the next font. Otherwise the reservation is
        // released, spaceState is cleared and the font is removed from the queue.
        if (currentBean != null && currentBean.state == CustomFontBean.DOWNLOADING && resPack.fontId == currentBean.fontId
                && downloadCancelable != null) {
            //1：正在下载;
            downloadCancelable.cancel();
        } else {

            if (resPack.spaceState == 2) {
                StorageSpaceUtils.releaseSdcardUsage(6291465L);
            } else {
                StorageSpaceUtils.releaseInternalUsage(6291465L);
            }
            resPack.spaceState = 0;
            removeFromQueue(resPack);
            TypefaceManager.resetFont(resPack);
        }
        notifyChanged(resPack);
    }

    private synchronized void startNext() {
        // A polled bean already marked downloading is dropped from the queue without starting, and
        // downloading stays false.
        if (!downloading && !isQueueEmpty()) {
            currentBean = pollFirst();
            if (currentBean.state != CustomFontBean.DOWNLOADING) {
                downloading = true;
                downloadCancelable = startDownload(currentBean);
            }
        }
    }

    private synchronized Callback.Cancelable startDownload(CustomFontBean fontBean) {
        // spaceState 1 is passed on as the callback's external-space flag.
        DownloadCallback callBack = new DownloadCallback(BaseCallBack.FONT, fontBean.spaceState == 1);
        // Any leftover file at this path is deleted so each download starts fresh; onCancelled
        // rebuilds the same path to remove a partial file.
        File downloadFile = new File(getDownloadDir(fontBean) + fontBean.fontId + "_custom_font.hf");
        downloadFile.delete();
        return DownloadManager2.getInstance().download(fontBean.downloadUrl, downloadFile.getAbsolutePath(), callBack);
    }


    /**
     * Resolves the storage root from spaceState and creates the download folder if it is missing.
     */
    private String getDownloadDir(CustomFontBean fontBean) {
        String inputRootPath = StorageSpaceUtils.getStoragePath(fontBean.spaceState);
        String downloadDir = inputRootPath + "/customfont/down/";
        File downloadFolder = new File(downloadDir);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }
        return downloadDir;
    }

    class DownloadCallback extends BaseCallBack<File> {

        public DownloadCallback(int storeType, boolean isInExtSpace) {
            super(storeType, isInExtSpace);
        }

        @Override
        public void onStarted() {
            // Marks the current bean as downloading and saves it to the database before telling
            // listeners.
            downloading = true;
            if (currentBean != null) {
                currentBean.state = CustomFontBean.DOWNLOADING;
                DbManager2.getInstance().saveCustomFont(currentBean);
            }
            if (listeners != null) {
                for (DownloadListener listener : listeners) {
                    if (listener != null) {
                        listener.onDownloadStart(currentBean);
                    }
                }
            }
        }

        @Override
        public void onLoading(final long total, final long current, boolean isDownloading) {
            downloading = true;
            // Sizes are cast to int, so values above Integer.MAX_VALUE would wrap.
            currentBean.max = (int) total;
            currentBean.progress = (int) current;
            if (listeners != null) {
                for (DownloadListener listener : listeners) {
                    if (listener != null) {
                        listener.onProgress(currentBean, total, current);
                    }
                }
            }
        }

        @Override
        public void onSuccess(File result) {
            if (currentBean != null) {
                String downloadPath = result.getAbsolutePath();
                // Extraction always targets the app's internal files directory, keyed by fontId,
                // whatever storage the archive used.
                String localPath = context.getFilesDir().getAbsolutePath() + "/customfont/" + currentBean.fontId + "/";
                boolean decompressResult = false;
                if (currentBean.spaceState == 2) {
                    // For an SD-card download, internal space is reserved only while unzipping. If
                    // the check fails, decompressResult stays false and the font is reset.
                    if (StorageSpaceUtils.checkInternalSpace(6291465L)) {
                        StorageSpaceUtils.addInternalUsage(6291465L);
                        decompressResult = FileUtils2.unzip(downloadPath, localPath);
                        StorageSpaceUtils.releaseInternalUsage(6291465L);
                    }
                } else {
                    decompressResult = FileUtils2.unzip(downloadPath, localPath);
                }
                File file = new File(localPath);
                // The first .ttf or .ttc file found becomes the font path; if none exists,
                // localPath stays the folder.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile()) {
                            String name = f.getName();
                            if (!TextUtils.isEmpty(name) && (name.endsWith(".ttf") || name
                                    .endsWith(".ttc"))) {
                                localPath = localPath + name;
                                break;
                            }
                        }
                    }
                }
                // Only a successful unzip persists the bean as downloaded and installed and
                // notifies listeners of success.
                if (decompressResult) {
                    currentBean.state = CustomFontBean.DOWNLOADED;
                    //设置解压后字体文件位置
                    currentBean.fontDir = localPath;
                    currentBean.downloadTime = System.currentTimeMillis();
                    currentBean.fontType = CustomFontBean.FONT_INSTALL_TYPE;
                    DbManager2.getInstance().saveCustomFont(currentBean);
                    if (listeners != null) {
                        for (DownloadListener listener : listeners) {
                            if (listener != null) {
                                listener.onDownloadSuccess(currentBean);
                            }
                        }
                    }
                } else {
                    TypefaceManager.resetFont(currentBean);
                }
                //删除下载的压缩包
                file = new File(downloadPath);
                file.delete();

                currentBean.spaceState = 0;

            }
            // The base callback runs before currentBean is cleared, and startNext then begins the
            // next queued font.
            super.onSuccess(result);
            currentBean = null;
            downloading = false;
            startNext();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // currentBean is dereferenced here, so cancellation assumes a current download exists.
            File downloadFile = new File(getDownloadDir(currentBean) + currentBean.fontId + "_custom_font.hf");
            downloadFile.delete();
            super.onCancelled(cex);
            downloading = false;
            TypefaceManager.resetFont(currentBean);
            currentBean.spaceState = 0;
            currentBean = null;
            startNext();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Listeners hear of the error only when a current bean exists; the queue advances
            // either way.
            super.onError(ex, isOnCallback);
            ex.printStackTrace();
            downloading = false;
            if (currentBean != null) {
                TypefaceManager.resetFont(currentBean);
                currentBean.spaceState = 0;
                if (listeners != null) {
                    for (DownloadListener listener : listeners) {
                        if (listener != null) {
                            listener.onDownloadError(currentBean, ex, isOnCallback);
                        }
                    }
                }
            }
            currentBean = null;
            startNext();
        }
    }

    /**
     * Passes the same bean to every listener; addToQueue and cancelOrDelete call it after each
     * change.
     */
    public synchronized void notifyChanged(CustomFontBean fontBean) {
        if (listeners != null) {
            for (DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadChanged(fontBean);
                }
            }
        }
    }

    public interface DownloadListener {
        void onDownloadSuccess(CustomFontBean fontBean);

        void onProgress(CustomFontBean resPack, long total, long current);

        void onDownloadError(CustomFontBean resPack, Throwable ex, boolean isOnCallback);

        void onDownloadStart(CustomFontBean resPack);

        void onDownloadChanged(CustomFontBean resPack);
    }
}
