package com.melvalia.inputmethod.imecontrol.utils;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Class used for synchronous access to the value that is retrieved asynchronously
 * Blocks all calls to get() until a given value is set via set()
 */
public class BlockingValue<E> {

    private final Object lock = new Object();

    private final CountDownLatch latch;

    private E value;

    private final String tag;

    public BlockingValue(String tag) {
        this.tag = tag;
        latch = new CountDownLatch(1);
    }

    /**
     * Only the first set() is kept; once the latch is open, later calls are ignored.
     */
    public void set(E value) {
        synchronized (lock) {
            if (latch.getCount() > 0) {
                this.value = value;
                latch.countDown();
            }
        }
    }

    /**
     * This waits at most timeout ms and returns defaultValue on timeout or interrupt. The latch
     * makes the value written in set() visible here.
     */
    public E get2(E defaultValue, long timeout) {
        try {
            return latch.await(timeout, TimeUnit.MILLISECONDS) ? value : defaultValue;
        } catch (InterruptedException e) {
            Log.w(tag, "get() : Interrupted after " + timeout + " ms");
            return defaultValue;
        }
    }
}
