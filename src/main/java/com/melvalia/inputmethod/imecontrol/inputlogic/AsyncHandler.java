/*
 * Runs a Handler on its own background HandlerThread and forwards each Message it handles to a
 * replaceable Handler.Callback. With no callback set, the message goes unhandled. Runnables from
 * postDelayed are run by the Handler itself and never reach the callback.
 */
package com.melvalia.inputmethod.imecontrol.inputlogic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class AsyncHandler implements Handler.Callback {
    private volatile boolean quit = false;
    private final Handler handler;

    private Handler.Callback callback;

    private static final String TAG = "c";

    public AsyncHandler() {
        HandlerThread thread = new HandlerThread(AsyncHandler.class.getSimpleName());
        thread.start();

        handler = new Handler(thread.getLooper(), this);
    }

    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (callback != null) {
            return callback.handleMessage(msg);
        }
        return false;
    }


    public void cancelAll() {
        // A null token removes every pending Runnable and message.
        handler.removeCallbacksAndMessages(null);
    }


    public void postDelayed(Runnable r, long delay) {
        if (quit) {
            throw new RuntimeException("this AsyncHandler has been quited");
        }

        if (r == null) return;
        // A negative delay is clamped to zero, so the runnable is queued to run as soon as
        // possible.
        if (delay < 0) delay = 0;

        handler.postDelayed(r, delay);
    }

    public boolean isHandler(Handler h) {
        return handler.equals(h);
    }
}
