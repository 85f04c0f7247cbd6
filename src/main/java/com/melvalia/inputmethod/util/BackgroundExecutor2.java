package com.melvalia.inputmethod.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs plain Runnables off the main thread, one at a time in submission order.
 */
public class BackgroundExecutor2 {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private BackgroundExecutor2() {
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
