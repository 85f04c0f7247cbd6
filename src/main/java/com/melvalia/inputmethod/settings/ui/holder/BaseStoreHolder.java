/*
 * Base for store list rows built on BaseViewHolder2. It keeps the context only through a
 * SoftReference and hands it out through getContext() only while it is still usable. It also gives
 * subclasses empty bindItem and updateItem hooks to override.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.view.BaseViewHolder2;

import java.lang.ref.SoftReference;

public abstract class BaseStoreHolder<T extends BaseStoreItem> extends BaseViewHolder2 {
    /**
     * A soft reference, so the holder by itself does not keep the context reachable.
     */
    private final SoftReference<Context> contextRef;

    public BaseStoreHolder(Context context, ViewGroup parent, int layoutResId) {
        super(context, parent, layoutResId);
        contextRef = new SoftReference<Context>(context);
    }

    /** 返回仍可用的 Context，Activity 已销毁或正在结束时返回 null */
    @Nullable
    protected final Context getContext() {
        Context context = contextRef.get();
        if (context instanceof Activity) {
            // isDestroyed() exists only from API 17, so on older devices only the isFinishing()
            // check below applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && ((Activity) context).isDestroyed()) {
                context = null;
            }
            if (context != null && ((Activity) context).isFinishing()) {
                context = null;
            }
        }

        return context;
    }

    public void bindItem(int position, T data) {}

    public void updateItem(int position, T data) {}
}
