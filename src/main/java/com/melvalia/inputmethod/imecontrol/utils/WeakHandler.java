/*
 * A Handler that holds its target only through a WeakReference, so queued messages do not keep the
 * target reachable, and getRef returns null once it is collected. The one-argument constructor
 * uses the calling thread's looper.
 */
package com.melvalia.inputmethod.imecontrol.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    private final WeakReference<T> ref;

    public WeakHandler(@NonNull T ref) {
        this(ref, Looper.myLooper());
    }

    public WeakHandler(@NonNull T ref, Looper looper) {
        super(looper);
        this.ref = new WeakReference<>(ref);
    }

    @Nullable
    public T getRef() {
        return ref.get();
    }
}
