/*
 * Rebuilds every row from the adapter whenever an adapter is set or the current one reports a
 * change. Each row gets click and long-click listeners that report the row's position and its
 * adapter id. No rows are kept between rebuilds, so each change costs a full pass over the
 * adapter.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical LinearLayout that takes its children from a ListAdapter, for short lists placed
 * inside a scrolling parent. Clicks and long clicks on a row reach the listeners with its
 * position.
 */
public class LinearListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * A change and an invalidation both rebuild every row, because rows are not tracked one by
     * one.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes cannot rebuild rows for the
        // new one. Setting a null adapter simply clears the rows.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRows();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    private void fillRows() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // position is copied into a final local so each listener keeps its own row's index.
            // The item id is read from the adapter at click time, not when the row is built.
            final int position = i;
            // convertView is passed as null, so the adapter is never offered a view to reuse.
            final View row = adapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(LinearListView.this, row, position, adapter.getItemId(position));
                    }
                }
            });
            row.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no listener this returns false, so the long click is not consumed and
                    // the row's usual long-press handling goes on.
                    return itemLongClickListener != null
                            && itemLongClickListener.onItemLongClick(LinearListView.this, row, position, adapter.getItemId(position));
                }
            });
            addView(row);
        }
    }
}
