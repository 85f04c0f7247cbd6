/*
 * Downloads sound packs one at a time. enqueueDownload reserves storage, queues the bean and
 * starts the download right away if nothing is running. SoundDownloadCallback updates the current
 * bean's state, saves it through CustomSoundDao and reports to the one SoundDownloadListener; on
 * success it unzips the pack into the app's files directory. The success, cancel and error paths
 * clear currentBean, reset downloading and call startNext to take the next bean from pendingQueue.
 * Storage is reserved per bean by spaceState: 2 means the sdcard and any other value means
 * internal storage.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customsound;

import android.content.Context;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.CustomSoundDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.StorageSpaceUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.Callback;

public class SoundDownloadManager {

    private static final String TAG = "c";

    /**
     * getInstance creates this on its first call and returns the same object after that.
     */
    private static SoundDownloadManager instance;
    private LinkedList<CustomSoundBean> pendingQueue = new LinkedList<CustomSoundBean>();
    /**
     * The bean being downloaded, which is null while idle. The callback reads it to know which
     * bean its events belong to.
     */
    private static CustomSoundBean currentBean;
    private static Callback.Cancelable currentCancelable;
    private Context context;
    private SoundDownloadListener listener = null;
    /**
     * Set when a download starts and cleared by each finishing callback. While it is true,
     * enqueueDownload and startNext do not start another download.
     */
    private boolean downloading = false;
    private final CustomSoundDao database = DbManager2.getCustomSoundDao();

    /**
     * This context supplies the files directory that onSuccess unzips into.
     */
    private SoundDownloadManager() {
        this.context = HitapApp.initConfig();
    }

    public static SoundDownloadManager getInstance() {
        if (instance == null) {
            synchronized (SoundDownloadManager.class) {
                if (instance == null) {
                    instance = new SoundDownloadManager();
                }
            }
        }
        return instance;
    }

    public void setListener(SoundDownloadListener listener) {
        this.listener = listener;
    }

    private synchronized void addToQueue(CustomSoundBean bean) {
        pendingQueue.addLast(bean);
    }

    /**
     * The contains and remove calls use CustomSoundBean.equals, so any bean with the same audioId
     * matches.
     */
    public synchronized boolean removeFromQueue(CustomSoundBean bean) {
        if (pendingQueue.contains(bean)) {
            return pendingQueue.remove(bean);
        } else {
            return false;
        }
    }

    public boolean isQueueEmpty(){
        return pendingQueue.isEmpty();
    }

    /**
     * removeFirst throws on an empty list, so callers either check the queue first or have just
     * added to it.
     */
    private synchronized CustomSoundBean pollQueue() {
        return pendingQueue.removeFirst();
    }

    /**
     * Appends the queued beans and then the current bean to vector, removing any entry equal to
     * each by audioId first. The list then holds the objects whose state and progress the callback
     * updates. For example, with vector [A7 in NONE] and B7 queued, A7 is removed and B7 is
     * appended.
     */
    public void mergePending(List<CustomSoundBean> vector) {
        if (vector == null || vector.size() == 0) return;
        if (pendingQueue.size() > 0) {
            for (CustomSoundBean bean : pendingQueue) {
                if (vector.contains(bean)) {
                    vector.remove(bean);
                }
                vector.add(bean);
            }
        }

        if (currentBean != null) {
            if (vector.contains(currentBean)) {
                vector.remove(currentBean);
            }
            vector.add(currentBean);
        }
    }

    public synchronized void enqueueDownload(CustomSoundBean soundBean) {
        // Queued beans are matched by audioId, but the current download is matched only by the
        // same object.
        if (pendingQueue.contains(soundBean) || currentBean == soundBean) {
            return;
        }

        // A fixed amount is reserved on the sdcard when spaceState is 2 and internally otherwise.
        // cancelDownload and startNext release the same amount.
        if (soundBean.spaceState == 2) {
            StorageSpaceUtils.addSdcardUsage(2097160L);
        } else {
            StorageSpaceUtils.addInternalUsage(2097160L);
        }

        addToQueue(soundBean);
        // When idle, this takes the head of the queue, which is this bean if nothing else was
        // waiting, and starts it.
        if (!downloading) {
            downloading = true;
            currentBean = pollQueue();
            currentCancelable = startDownload(currentBean);
        }
    }

    /**
     * If the bean is the active download (same audioId, in state DOWNLOADING, with a request to
     * cancel), only the request is cancelled and onCancelled does the cleanup. Otherwise the
     * reservation is released, the bean is dropped from the queue and its database row is deleted.
     */
    public synchronized void cancelDownload(CustomSoundBean soundBean) {
        //是否我们正在下载
        if (currentBean != null && currentBean.state == CustomSoundBean.DOWNLOADING &&
                soundBean.audioId == currentBean.audioId && currentCancelable != null) {
            currentCancelable.cancel();
        } else {
            if (soundBean.spaceState == 2) {
                StorageSpaceUtils.releaseSdcardUsage(2097160L);
            } else {
                StorageSpaceUtils.releaseInternalUsage(2097160L);
            }

            soundBean.spaceState = 0;
            removeFromQueue(soundBean);
            database.deleteSound(soundBean);
        }
    }

    /**
     * Returns at once while a download runs. A polled bean that is already in DOWNLOADING state is
     * dropped, its reservation is released, and the next bean is tried. For example, a queue of [A
     * in DOWNLOADING, B in NONE] drops A and starts B.
     */
    private synchronized void startNext() {
        if (downloading) {
            return;
        }
        if (!isQueueEmpty()) {
            currentBean = pollQueue();

            if (currentBean.state == CustomSoundBean.DOWNLOADING) {
                if (currentBean.spaceState == 2) {
                    StorageSpaceUtils.releaseSdcardUsage(2097160L);
                } else {
                    StorageSpaceUtils.releaseInternalUsage(2097160L);
                }
                currentBean.spaceState = 0;
                currentBean = null;
                startNext();
                return;
            }
            downloading = true;
            currentCancelable = startDownload(currentBean);
        }
    }

    private synchronized Callback.Cancelable startDownload(CustomSoundBean soundBean) {
        // The callback is asked to check space only when spaceState is 1.
        SoundDownloadCallback callback = new SoundDownloadCallback(BaseCallBack.SOUND, soundBean.spaceState == 1);
        // The cache file name is built from the download directory and audioId. Any leftover file
        // is deleted so the download starts fresh, and onCancelled rebuilds the same path to
        // remove a partial file.
        File cacheFile = new File(getDownloadDir(soundBean) + soundBean.audioId + "_custom_sound.ha");
        cacheFile.delete();
        return DownloadManager2.getInstance().download(soundBean.downloadUrl,
                cacheFile.getAbsolutePath(), callback);
    }

    /**
     * The directory is under the storage path chosen by spaceState, and it is created if it does
     * not exist.
     */
    private String getDownloadDir(CustomSoundBean soundBean) {
        String dir = StorageSpaceUtils.getStoragePath(soundBean.spaceState) + "/customsound/down/";
        File downloadDir = new File(dir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return dir;
    }

    class SoundDownloadCallback extends BaseCallBack<File> {
        public SoundDownloadCallback(int type, boolean needCheckSpace) {
            super(type, needCheckSpace);
        }

        /**
         * The bean is marked DOWNLOADING and saved here, and cancelDownload relies on that state
         * to recognise the active download.
         */
        @Override
        public void onStarted() {
            downloading = true;
            if (currentBean != null) {
                currentBean.state = CustomSoundBean.DOWNLOADING;
                database.saveSound(currentBean);
            }

            if (listener != null) {
                listener.onDownloadStarted(currentBean);
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            downloading = true;
            // total and current are stored on the bean so list rows can show progress.
            currentBean.max = (int) total;
            currentBean.progress = (int) current;
            if (listener != null) {
                listener.onDownloadProgress(currentBean, total, current);
            }
        }

        @Override
        public void onSuccess(File downFile) {
            if (currentBean != null) {
                String zipPath = downFile.getAbsolutePath();
                // Packs are always unzipped into internal storage under customsound/<audioId>/,
                // wherever the zip itself was downloaded.
                String toPath = context.getFilesDir().getAbsolutePath() + File.separator
                        + "customsound" + File.separator + currentBean.audioId + File.separator;
                boolean unzip = false;
                // An sdcard download still needs internal space to unpack. That space is reserved
                // during the unzip and released afterwards. If the space check fails, unzip stays
                // false and the download is handled as a failure.
                if (currentBean.spaceState == 2) {
                    if (StorageSpaceUtils.checkInternalSpace(2097160L)) {
                        StorageSpaceUtils.addInternalUsage(2097160L);
                        unzip = FileUtils2.unzip(zipPath, toPath);
                        StorageSpaceUtils.releaseInternalUsage(2097160L);
                    }
                } else {
                    unzip = FileUtils2.unzip(zipPath, toPath);
                }

                // downloadTime feeds the comparator's newest-first order, and configPath points
                // into the unpacked directory.
                if (unzip) {
                    currentBean.state = CustomSoundBean.DOWNLOADED;
                    currentBean.soundDir = toPath;
                    currentBean.downloadTime = System.currentTimeMillis();
                    currentBean.configPath = currentBean.soundDir + "voices_config.ini";
                    database.saveSound(currentBean);

                    if (listener != null) {
                        listener.onDownloadSuccess(currentBean);
                    }
                } else {
                    // A failed unzip removes the database row and reports a non-network error.
                    database.deleteSound(currentBean);
                    if (listener != null) {
                        listener.onDownloadError(currentBean, new Exception("Unzip failed"), false);
                    }
                }
                // The downloaded zip is removed whether or not the unzip worked.
                File file = new File(zipPath);
                file.delete();
                currentBean.spaceState = 0;
            }
            super.onSuccess(downFile);
            // currentBean and downloading are cleared before startNext, which would otherwise
            // return early without starting the next bean.
            currentBean = null;
            downloading = false;
            startNext();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // The path is rebuilt while currentBean.spaceState still holds its value, because it
            // is reset to 0 a few steps later.
            File file = new File(getDownloadDir(currentBean) + currentBean.audioId + "_custom_sound.ha");
            file.delete();
            super.onCancelled(cex);
            downloading = false;
            database.deleteSound(currentBean);
            currentBean.spaceState = 0;
            currentBean = null;
            startNext();
        }

        @Override
        public void onError(Throwable exception, boolean isNetError) {
            // On error the bean's database row is deleted and the listener is told whether it was
            // a network error before the next bean starts.
            super.onError(exception, isNetError);
            exception.printStackTrace();
            downloading = false;
            if (currentBean != null) {
                database.deleteSound(currentBean);
                currentBean.spaceState = 0;

                if (listener != null) {
                    listener.onDownloadError(currentBean, exception, isNetError);
                }
            }
            currentBean = null;
            startNext();
        }
    }

    public interface SoundDownloadListener {
        void onDownloadSuccess(CustomSoundBean soundBean);

        void onDownloadProgress(CustomSoundBean soundBean, long total, long current);

        void onDownloadError(CustomSoundBean soundBean, Throwable exception, boolean isNetError);

        void onDownloadStarted(CustomSoundBean soundBean);
    }

}
