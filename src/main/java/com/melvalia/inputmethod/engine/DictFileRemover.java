/*
 * Runs a background job at most once per file name at a time. The job passes the name to
 * core.convertText, deletes the matching file under the libs directory, and reports the core's
 * result to a listener on the main thread. pendingTasks maps each name to its Future while the job
 * is pending. The job removes its own entry before notifying, so a later request for the same name
 * starts a new job. Every map access goes through lock.
 */
package com.melvalia.inputmethod.engine;

import android.os.Handler;
import android.os.Looper;

import com.melvalia.inputmethod.theme.StoragePaths;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.ExecutorManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Future;

/**
 * 跟踪删除请求，同一个文件名在处理中时只处理一次删除。
 */
class DictFileRemover {
    private static final String TAG = "a";
    /**
     * Holds one entry per file name whose job has been submitted but has not yet reached
     * removeTask.
     */
    private final HashMap<String, Future<?>> pendingTasks = new HashMap<>();
    private final Object lock = new Object();
    private final IMECoreInterface core;
    private final Handler handler;

    private IMECoreInterface.CandidateCallback listener;

    DictFileRemover(IMECoreInterface core) {
        this.core = core;
        // Bound to the main looper, so listener callbacks run on the main thread whatever executor
        // thread ran the job.
        this.handler = new Handler(Looper.getMainLooper());
    }

    void setListener(IMECoreInterface.CandidateCallback listener) {
        this.listener = listener;
    }

    /**
     * 处理文件删除
     *
     * @param fileName 要删除的文件名
     */
    void scheduleDelete(final String fileName) {

        synchronized (lock) {
        // The check, the submit and putTask all run under one hold of the lock, so two concurrent
        // calls for the same name cannot both submit. The job's removeTask blocks on the same
        // lock, so the entry is always put before the job can remove it.
        if (getTask(fileName) != null) return;

        Future<?> future = ExecutorManager.submitCached(new Runnable() {
            @Override
            public void run() {
                // The core's result is taken before the file is deleted, and that result is what
                // the listener receives.
                int result = core.convertText(fileName);
                String dir = StoragePaths.getInstance().getLibsDir();
                String shortLayoutKey = ThemeManager2.getShortLayoutKey(fileName);
                File toBeDeletedFile = new File(dir + File.separator + shortLayoutKey);
                // The boolean from delete is not checked, so the task is removed and the listener
                // notified even when no file was there.
                toBeDeletedFile.delete();

                removeTask(fileName);

                // The listener is checked on the worker thread before posting, then checked again
                // when the post runs on the main thread.
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The service may have cleared the listener at destroy since the post.
                            if (listener != null) {
                                listener.onCandidate(fileName, result);
                            }
                        }
                    });
                }
            }
        });
        putTask(fileName, future);
        }
    }

    private void putTask(String taskName, Future<?> task) {
        synchronized (lock) {
            pendingTasks.put(taskName, task);
        }
    }

    private Future<?> getTask(String taskName) {
        synchronized (lock) {
            return pendingTasks.get(taskName);
        }
    }

    private Future<?> removeTask(String taskName) {
        synchronized (lock) {
            return pendingTasks.remove(taskName);
        }
    }
}
