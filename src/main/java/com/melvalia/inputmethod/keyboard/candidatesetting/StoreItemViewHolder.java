/*
 * Base holder for grid rows that records the position of the latest bind. AdViewHolder calls this
 * bind first and then fills its views from the typed item.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting;

import android.content.Context;
import android.view.ViewGroup;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.view.ListItemHolder;

public abstract class StoreItemViewHolder<T extends BaseStoreItem> extends ListItemHolder {
    protected int position;

    public StoreItemViewHolder(Context context, ViewGroup parentView, int layoutId) {
        super(context, parentView, layoutId);
    }

    public void bind(int position, T item) {
        this.position = position;

    }
}
