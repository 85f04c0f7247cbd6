/*
 * Wraps a row view and caches the child views found by id in a SparseArray. The first findView for
 * an id searches the item view, and later calls reuse the result. getView and the setters all go
 * through findView.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView holder that caches the child views it has looked up, by id.
 */
public class BaseViewHolder2 extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder2(View itemView) {
        super(itemView);
    }

    public BaseViewHolder2(Context context, ViewGroup parent, int layoutResId) {
        // Inflates with the parent for layout params but does not attach the view, as RecyclerView
        // expects.
        this(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    public static BaseViewHolder2 create(Context context, ViewGroup parent, int layoutResId) {
        return new BaseViewHolder2(context, parent, layoutResId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // Only found views are cached. An id that is missing is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) view;
    }

    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        // The id must exist in the item view, because findView returns null otherwise.
        findView(viewId).setOnClickListener(listener);
    }

    public void setTag(int viewId, Object tag) {
        findView(viewId).setTag(tag);
    }
}
