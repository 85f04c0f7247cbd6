/*
 * Runs tasks one after another by chaining each new continuation onto the tail of a Bolts task
 * chain. The chain is held by a double-checked singleton.
 */
package com.melvalia.inputmethod;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Executor;

/**
 * 处理串行任务
 */
public class TaskQueue {
    private static TaskQueue instance = null;

    public static TaskQueue getInstance() {
        if (instance == null) {
            synchronized (TaskQueue.class) {
                if (instance == null) {
                    instance = new TaskQueue();
                }
            }
        }
        return instance;
    }

    private Task<Void> tail;//任务链的尾端

    public synchronized Task<Void> enqueue(Continuation continuation, Executor executor) {
        if (tail == null) {
            tail = Task.forResult(null);
        }
        // continueWith runs even after the previous task has failed or been cancelled, so one
        // failing task does not stop later ones. The synchronized method keeps two callers from
        // chaining onto the same tail.
        tail = tail.continueWith(continuation, executor);

        return tail;
    }


}
