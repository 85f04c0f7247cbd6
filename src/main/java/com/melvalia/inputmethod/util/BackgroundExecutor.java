/*
 * Runs tasks one at a time on a private worker thread and hands their results back to the main
 * thread. execute calls onPreExecute on the caller's thread, stamps the task with the executor as
 * its token and submits it. run then computes doInBackground on the worker and posts onPostExecute
 * to a main-looper handler, tagged with that token. Cancellation is a flag, checked after the
 * background work and again on the main thread. A task counts as finished only once its
 * main-thread step has run or been skipped.
 */
package com.melvalia.inputmethod.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.UiThread;

import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于简化创建后台Task的类
 */
public class BackgroundExecutor {
    private ExecutorService executor;

    /**
     * Every executor shares this handler. Posts are told apart by their token, so one instance's
     * shutdown leaves other instances' posts alone.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public BackgroundExecutor() {
        // A single thread means tasks run in submission order, never in parallel.
        executor = Executors.newSingleThreadExecutor();
    }

    public void execute(BackgroundTask task){
        task.onPreExecute();
        task.token = this;
        executor.submit(task);
    }

    public void shutdown(){
        // Drops only this instance's pending onPostExecute posts; those tasks never become
        // finished.
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(this);
    }

    public static abstract class BackgroundTask<Param,Result> implements Runnable {
        /**
         * Soft references let the context and parameter be reclaimed while the task waits, so
         * getParam and contextRef.get() can return null.
         */
        protected SoftReference<Context> contextRef;
        protected SoftReference<Param> paramRef;

        private volatile boolean cancelled = false;
        private volatile boolean finished = false;
        private Object token;

        public BackgroundTask(Context context, Param param) {
            this.contextRef = new SoftReference<Context>(context);
            this.paramRef = new SoftReference<Param>(param);
        }

        public void cancel(){
            cancelled = true;
        }

        public boolean isCancelled(){
            return cancelled;
        }

        public boolean isFinished(){
            return finished;
        }

        private void markFinished(){
            finished = true;
        }

        public Param getParam(){
            return paramRef.get();
        }

        protected void onPreExecute(){
        }


        @Override
        public void run() {
            // If this throws, the task is marked finished and the Future from submit keeps the
            // exception.
            final Result result;
            try {
                result = doInBackground();
            } catch (RuntimeException e) {
                markFinished();
                throw e;
            }
            if (cancelled) {
                markFinished();
                return;
            }
            mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if(!cancelled){
                        onPostExecute(result);
                    }
                    markFinished();
                }
            }, token, SystemClock.uptimeMillis());
        }

        @UiThread
        protected abstract void onPostExecute(Result result);

        protected abstract Result doInBackground();

    }


}
