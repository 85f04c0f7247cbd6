/*
 * Row holder that inflates its own layout and keeps its Context only through a SoftReference.
 * getContext returns null once that reference is cleared, or when the Context is an Activity that
 * is finishing or destroyed. bindPosition stores the position and ignores the data here.
 */
package com.melvalia.inputmethod.keyboard.function.search;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

import java.lang.ref.SoftReference;

public abstract class MyBaseViewHolder<T extends BaseStoreItem> extends BaseViewHolder {
    @Nullable
    protected final Context getContext() {
        Context context = contextRef.get();
        if (context instanceof Activity) {
            // Activity.isDestroyed exists only from API 17, so older devices rely on the
            // isFinishing check alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && ((Activity)context).isDestroyed())
                context = null;
            if (context != null && ((Activity)context).isFinishing())
                context = null;
        }
        return context;
    }

    protected int position ;

    private final SoftReference<Context> contextRef;

    public void bindPosition(int position, T data) {
        this.position = position;
    }

    public MyBaseViewHolder(Context context, ViewGroup container, int layoutId) {
        // Passing false uses the container only for layout params; the RecyclerView attaches the
        // view itself.
        super(LayoutInflater.from(context).inflate(layoutId, container, false));
        this.contextRef = new SoftReference<>(context);
    }
}
