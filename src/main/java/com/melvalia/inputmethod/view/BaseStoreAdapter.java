/*
 * Puts header views ahead of the data rows of BaseRecyclerAdapter. Headers take adapter positions
 * 0 to h-1 and view types HEADER_TYPE_BASE + index. Every hook (item type, span size, bind, click
 * position) has the header count subtracted first. With 2 headers, adapter position 5 is data
 * position 3.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseRecyclerAdapter with header rows on top of the data rows. Hooks take data positions
 * (header rows not counted), and so do click listeners; headers span the whole grid row.
 */
public abstract class BaseStoreAdapter<T> extends BaseRecyclerAdapter<T> {

    /**
     * Any view type at or above this value is taken to be a header. So getItemType must return
     * values below 100000.
     */
    private static final int HEADER_TYPE_BASE = 100000;

    private final List<View> headerViews = new ArrayList<>();

    protected BaseStoreAdapter(Context context) {
        super(context, null);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // Every data row shifts down by one position, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    protected abstract int getItemType(int position);

    public abstract BaseViewHolder2 createHolder(ViewGroup parent, int viewType);

    /**
     * The default ignores defaultSpanSize and gives each data row one span.
     */
    protected int getSpanSize(int defaultSpanSize, int position) {
        return 1;
    }

    protected void bindItemView(BaseViewHolder2 holder, int position) {
    }

    protected void updateItemView(BaseViewHolder2 holder, int position) {
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            // Each header gets its own type, so RecyclerView never binds one header's holder where
            // another header belongs.
            return HEADER_TYPE_BASE + position;
        }
        return getItemType(position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE_BASE) {
            // The stored header view is wrapped directly rather than inflated.
            return new BaseViewHolder2(headerViews.get(viewType - HEADER_TYPE_BASE));
        }
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Headers carry no data, so binding does nothing for them.
        if (position < getHeaderCount()) {
            return;
        }
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // With payloads, only the partial update runs, and it gets the data position.
            updateItemView((BaseViewHolder2) holder, position - getHeaderCount());
        }
    }

    @Override
    public void bindViewHolder(BaseViewHolder2 holder, int position) {
        if (position < getHeaderCount()) {
            return;
        }
        super.bindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    protected void bindItem(BaseViewHolder2 holder, int position) {
        bindItemView(holder, position);
    }

    @Override
    protected void bindViewTypeClick(BaseViewHolder2 holder, int position) {
        // Takes a data position, because getItemType counts without headers.
        OnItemClickListener listener = clickListenersByType.get(getItemType(position));
        if (listener != null) {
            attachClickListener(holder.itemView, listener);
        }
    }

    @Override
    protected void bindViewTypeLongClick(BaseViewHolder2 holder, int position) {
        OnItemLongClickListener listener = longClickListenersByType.get(getItemType(position));
        if (listener != null) {
            attachLongClickListener(holder.itemView, listener);
        }
    }

    @Override
    protected int getSpanSize2(int position, int spanCount) {
        if (position < getHeaderCount()) {
            // A header fills the whole grid row.
            return spanCount;
        }
        return getSpanSize(spanCount, position - getHeaderCount());
    }

    @Override
    protected int getItemPosition(View v) {
        // Turns the base class's adapter position into a data position for click listeners.
        return super.getItemPosition(v) - getHeaderCount();
    }
}
