/*
 * A lazily created singleton that forwards posts, delayed posts and removals of runnables to one
 * static handler.
 */
package com.melvalia.inputmethod.util;

import android.os.Handler;
import android.os.Message;

public class MainThreadHandler {
    private static MainThreadHandler instance;

    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, so
     * the class must first be used on the main thread.
     */
    private static Handler mainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public static MainThreadHandler getInstance(){
        if (instance == null) {
            synchronized (MainThreadHandler.class) {
                if (instance == null) {
                    instance = new MainThreadHandler();
                }
            }
        }
        return instance;
    }


    public void postDelayed(Runnable r, int delayMillis){
        mainHandler.postDelayed(r, delayMillis);
    }

    public void post(Runnable r){
        mainHandler.post(r);
    }

    public void removeCallbacks(Runnable r){
        mainHandler.removeCallbacks(r);
    }

}
