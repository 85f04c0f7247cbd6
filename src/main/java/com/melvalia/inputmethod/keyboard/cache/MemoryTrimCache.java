package com.melvalia.inputmethod.keyboard.cache;

import android.content.ComponentCallbacks2;
import android.util.LruCache;

import com.melvalia.inputmethod.util.LogUtils;

public class MemoryTrimCache<K, V> extends LruCache<K, V> {
    private static final String TAG = "a";

    public MemoryTrimCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Forwards to the superclass only when maxSize() is positive.
     */
    @Override
    public void trimToSize(int newSize) {
        if (maxSize() > 0)
            super.trimToSize(newSize);
    }

    public void clear() {
        evictAll();
    }

    public void trimMemory(int level) {
        // Level 60 and above is TRIM_MEMORY_MODERATE or stronger. Levels 40 to 59 pass half of
        // maxSize() instead.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            clear();
            LogUtils.log(TAG, "onTrimMemory, TRIM_MEMORY_MODERATE");
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            trimToSize(maxSize() / 2);
            LogUtils.log(TAG, "onTrimMemory, TRIM_MEMORY_BACKGROUND");
        }
    }
}
