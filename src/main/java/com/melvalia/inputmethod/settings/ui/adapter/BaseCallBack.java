/*
 * Tracks the lifecycle of one download and books temporary storage space for it. The constructor
 * turns a content type code into a space key through StorageSpaceUtils, and the inner flag picks
 * the internal or SD card pool for that key. addTempFileSize books the space. onSuccess, onError
 * and onCancelled each set the final state and release the same key. onStarted and onLoading only
 * move the state forward. Callers can read the state and keep a Cancelable for stopping the
 * request.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import org.xutils.common.Callback;

import com.melvalia.inputmethod.download.DownloadCallback;
import com.melvalia.inputmethod.util.StorageSpaceUtils;

/**
 * Download callback that tracks its state and the reserved temporary file space.
 *
 * @param <T> result type
 */
public class BaseCallBack<T> extends DownloadCallback<T> {

    /**
     * Type codes 0 to 9. A caller passes one of them to the constructor, which hands it to
     * StorageSpaceUtils.getSpaceForType to get the space key.
     */
    public static final int THEME = 0;

    public static final int WHOLE_LAN = 1;

    public static final int SOUND = 2;

    public static final int EMOJI = 3;

    public static final int INSTALL = 4;

    public static final int WORDLIB = 5;

    public static final int KEYBOARD = 6;

    public static final int FACEMAP = 7;

    public static final int STICKER = 8;

    public static final int FONT = 9;

    private Callback.Cancelable cancelable;

    /**
     * Key that is passed unchanged to every add and release call. It is fixed once by the
     * constructor.
     */
    private long tempFileKey = 0L;
    /**
     * Picks the pool: true books internal storage, false books SD card storage. Each add and
     * release reads the flag at call time, so it must have the same value at both calls or the
     * release goes to the other pool.
     */
    private boolean inner = false;


    /**
     * Stays WAITING until the first callback arrives.
     */
    private State state = State.WAITING;

    public BaseCallBack(int type, boolean inner) {
        this.inner = inner;
        tempFileKey = StorageSpaceUtils.getSpaceForType(type);
    }

    public void setInner(boolean inner) {
        this.inner = inner;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    public Callback.Cancelable getCancelable() {
        return cancelable;
    }

    @Override
    public void onSuccess(T s) {
        state = State.SUCCESS;
        deleteTempFileSize();

    }

    @Override
    public void onError(Throwable throwable, boolean b) {
        state = State.ERROR;
        deleteTempFileSize();
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
        state = State.CANCELLED;
        deleteTempFileSize();
    }

    @Override
    public void onStarted() {
        state = State.STARTED;
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        state = State.LOADING;
    }


    /**
     * Nothing in this class calls this method. The caller decides when to book the space, and the
     * terminal callbacks release it.
     */
    public void addTempFileSize() {
        if (inner) {
            StorageSpaceUtils.addInternalUsage(tempFileKey);
        } else {
            StorageSpaceUtils.addSdcardUsage(tempFileKey);
        }
    }

    public void deleteTempFileSize() {
        if (inner) {
            StorageSpaceUtils.releaseInternalUsage(tempFileKey);
        } else {
            StorageSpaceUtils.releaseSdcardUsage(tempFileKey);
        }

    }

    public State getState() {
        return state;
    }


    public enum State {
        WAITING(0), STARTED(1), LOADING(2), ERROR(3), CANCELLED(4), SUCCESS(5);

        private int value = 0;

        private State(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Reverses value(), so valueOf(4) gives CANCELLED. Any code outside 0 to 5, for example 9,
         * is read as ERROR rather than rejected.
         */
        public static State valueOf(int value) {

            switch (value) {
                case 0:
                    return WAITING;
                case 1:
                    return STARTED;
                case 2:
                    return LOADING;
                case 3:
                    return ERROR;
                case 4:
                    return CANCELLED;
                case 5:
                    return SUCCESS;
                default:
                    return ERROR;
            }
        }
    }
}
