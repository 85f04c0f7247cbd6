/*
 * Base for adapters that hand out item views from their own pool instead of Android's convertView
 * mechanism. Subclasses create views in createView and fill them in bindView. The owner returns
 * views with recycleView, which detaches them from their parent and keeps up to maxRecycled of
 * them for later getView calls. The items list is a private copy that setItems refreshes.
 */
package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple view recycling adapter to reduce view inflating and object creation
 */
abstract class RecyclingAdapter<Element, ItemView extends View> extends BaseAdapter {

    protected final List<Element> items;

    protected int maxRecycled = 10;
    protected final LinkedList<ItemView> recycledViews = new LinkedList<>();
    protected Context context;

    public RecyclingAdapter(Context context, List<Element> initialItems) {
        this.context = context;
        items = new ArrayList<>();
        if (initialItems != null) {
            items.addAll(initialItems);
        }
    }

    /**
     * Replaces the contents of the copy rather than the list reference, then notifies registered
     * observers.
     */
    public void setItems(List<Element> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Element getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ItemView getView(int position, View convertView, ViewGroup parent) {
        final ItemView view = obtainView(position, parent);
        bindView(view, position);
        return view;
    }

    @NonNull
    private ItemView obtainView(int position, ViewGroup parent) {
        // Takes the oldest pooled view first; the pool ignores view types, so any pooled view is
        // reused for any position.
        View view = recycledViews.poll();
        if (view == null) {
            view = createView(position, parent, getItemViewType(position));
        } else {
            onRebindView((ItemView) view, position);
        }
        return (ItemView) view;
    }

    public void recycleView(@NonNull ItemView view) {
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        // When the pool is full the view is still detached but is not kept.
        if (recycledViews.size() < maxRecycled) {
            recycledViews.addLast(view);
        }
    }

    public abstract ItemView createView(int position, ViewGroup parent, int viewType);

    /**
     * Hook that runs only on pooled views, before bindView; fresh views from createView skip it.
     */
    public void onRebindView(ItemView reusedView, int position) {
        // no-op
    }

    public abstract void bindView(ItemView view, int position);
}
