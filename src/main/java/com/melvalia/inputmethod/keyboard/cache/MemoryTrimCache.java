package com.melvalia.inputmethod.keyboard.cache;

import com.bumptech.glide.g.e;
import com.melvalia.inputmethod.util.LogUtils;

public class MemoryTrimCache<K, V> extends e<K, V> {
    private static final String TAG = "a";

    public MemoryTrimCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Forwards to the superclass only when b() is positive.
     */
    @Override
    protected void b(int newSize) {
        if (b() > 0)
            super.b(newSize);
    }

    public void trimMemory(int level) {
        // Level 60 and above is TRIM_MEMORY_MODERATE or stronger. Levels 40 to 59 pass half of b()
        // instead.
        if (level >= 60) {
            a();
            LogUtils.log(TAG, "onTrimMemory, TRIM_MEMORY_MODERATE");
        } else if (level >= 40) {
            b(b() / 2);
            LogUtils.log(TAG, "onTrimMemory, TRIM_MEMORY_BACKGROUND");
        }
    }
}
