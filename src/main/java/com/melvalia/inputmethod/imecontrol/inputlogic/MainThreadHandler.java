/*
 * Wraps a Handler bound to the main Looper and forwards each Message to a replaceable
 * Handler.Callback, returning false when none is set. BaseInputLogic uses isHandler to tell these
 * messages apart from the worker thread's when both reach the same callback. Runnables from post
 * run directly and skip the callback.
 */
package com.melvalia.inputmethod.imecontrol.inputlogic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadHandler implements Handler.Callback {
    private final Handler handler;

    private Handler.Callback callback;

    private static final String TAG = "d";

    public MainThreadHandler() {
        handler = new Handler(Looper.getMainLooper(), this);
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

    public Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    public void removeMessages(int what){
        handler.removeMessages(what);
    }

    public void cancelAll() {
        // A null token clears every pending message and runnable on this Handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void sendMessage(Message message){
        handler.sendMessage(message);
    }

    public void sendMessageDelayed(Message message, long delay){
        handler.sendMessageDelayed(message, delay);
    }

    public void post(Runnable runnable){
        handler.post(runnable);
    }

    public boolean isHandler(Handler h) {
        return handler.equals(h);
    }
}
