/*
 * Keeps a process-wide table of three executor services keyed by integer id, all created together
 * on the first submit. Callers pick one by id and get back its Future.
 */
package com.melvalia.inputmethod.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 
 * executor manager
 * 
 */
public class ExecutorManager {

    private static final String TAG = "ag";

    /**
     * executors
     */
    private static final Map<Integer, ExecutorService> executors = new HashMap<Integer, ExecutorService>();

    /**
     * Returns null instead of throwing when the id has no executor; only ids 0, 1 and 2 are ever
     * filled.
     */
    public static Future<?> submitTo(int execId, Runnable runnable) {
        initExecutors();
        synchronized (executors) {
            ExecutorService s;
            return (s = executors.get(execId)) != null ? s.submit(runnable)
                    : null;
        }
    }

    public static Future<?> submitSingle(Runnable runnable) {
        return submitTo(1, runnable);
    }

    public static Future<?> submitCached(Runnable runnable) {
        return submitTo(0, runnable);
    }

    /**
     * init all executors
     */
    public static void initExecutors() {
        synchronized (executors) {
            if (!executors.isEmpty()) {
                return;
            }
            // Id 0 is a cached pool, id 1 runs tasks one at a time in submission order, and id 2
            // is a single-thread scheduler.
            executors.put(0, Executors.newCachedThreadPool());
            executors.put(1, Executors.newFixedThreadPool(1));
            executors.put(2, Executors.newSingleThreadScheduledExecutor());
        }
    }
}
