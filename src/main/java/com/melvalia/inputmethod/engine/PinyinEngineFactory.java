/*
 * Returns the native PinyinDecoder when its dictionaries load, and otherwise the EMPTY engine, so
 * callers always get a non-null engine. Each call retries the load, so a later call can return the
 * decoder after an earlier one fell back.
 */
package com.melvalia.inputmethod.engine;

import android.support.annotation.NonNull;

public class PinyinEngineFactory {
    @NonNull
    public static PinyinEngine getEngine() {
        PinyinEngine pinyinEngine = com.melvalia.inputmethod.engine.PinyinDecoder.getInstance();
        if (!pinyinEngine.loadPinyinDict()) {
            pinyinEngine = getFallbackEngine();
        }
        return pinyinEngine;
    }

    @NonNull
    public static PinyinEngine getFallbackEngine() {
        return PinyinEngine.EMPTY;
    }
}
