/*
 * Feeds a RecyclerView of store items: type-1 items become StickerAdViewHolder rows (view type 1)
 * and all others become StickerHolder rows (view type 0). Binding applies margins from the outside
 * layout manager, wires click listeners registered by view id onto StickerHolder rows, and passes
 * the item to the holder. Recycling runs the base step and then pushes the item to the holder
 * again. Callers register TagClickListener instances with addViewTypeClickListener, and each one
 * receives the clicked row's position through the tag set during binding; refreshItem rebinds a
 * single row found by equals.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.settings.ui.fragment.ItemMarginHelper;
import com.melvalia.inputmethod.settings.ui.holder.BaseStoreHolder;
import com.melvalia.inputmethod.settings.ui.holder.StickerAdViewHolder;
import com.melvalia.inputmethod.settings.ui.holder.StickerHolder;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.melvalia.inputmethod.view.BaseViewHolder2;

import java.util.List;

public class StoreRecyclerAdapter extends BaseRecyclerAdapter<BaseStoreItem> {

    /**
     * Keyed by child view id, with one listener per id shared by every bound sticker row.
     */
    private SparseArray<TagClickListener> tagListeners = new SparseArray<>();

    private RecyclerView.LayoutManager layoutManager;

    public StoreRecyclerAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Routed through recycleViewHolder so the base step runs before the holder's item update.
        recycleViewHolder((BaseViewHolder2) holder);
    }

    @Override
    public int getItemViewType(int position) {
        BaseStoreItem storeItem = getItem(position);
        int viewType;
        switch (storeItem.getType()) {
            case 1:
                viewType = 1;
                break;
            default:
                viewType = 0;
                break;
        }
        return viewType;
    }

    public BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder2 holder;
        switch (viewType) {
            case 1:
                holder = new StickerAdViewHolder(context, parent);
                break;
            default:
                holder = new StickerHolder(context, parent);
                break;
        }
        return holder;
    }

    public void recycleViewHolder(BaseViewHolder2 holder) {
        super.onViewRecycled(holder);

        // Read after the base step; it can be RecyclerView.NO_POSITION (-1) once the holder is no
        // longer tied to a row.
        int position = holder.getAdapterPosition();

        if (holder instanceof BaseStoreHolder) {
            BaseStoreItem storeItem = getItem(position);

            if (storeItem == null) {
                return;
            }

            ((BaseStoreHolder) holder).updateItem(position, storeItem);
        }
    }

    @Override
    protected void bindItem(BaseViewHolder2 holder, int position) {
        // position is passed to the margin helper as is, with no header offset.
        ItemMarginHelper.applyItemMargins(holder, position, getLayoutManager());

        if (holder instanceof BaseStoreHolder) {
            BaseStoreItem storeItem = getItem(position);

            // Only sticker list rows get the registered tag listeners; ad rows are bound without
            // them.
            if (holder instanceof StickerHolder) {
                applyTagListeners(holder, position);
            }

            ((BaseStoreHolder) holder).bindItem(position, storeItem);
        }
    }

    private void applyTagListeners(BaseViewHolder2 holder, int position) {
        // Each registered view id gets its shared listener plus the current position as a tag; the
        // tag is rewritten on every bind because holders move between rows.
        for (int i = 0; i < tagListeners.size(); i++) {
            int viewId = tagListeners.keyAt(i);

            // 给View设置点击事件
            holder.setOnClickListener(viewId, tagListeners.valueAt(i));

            // 给View设置TAG，一般用于标记不同的项
            holder.setTag(viewId, position);
        }
    }

    /**
     * Forwards a click only when the view's plain tag is an Integer, so views without the position
     * tag ignore clicks; onClick is final, so subclasses implement only onTagClick.
     */
    public abstract static class TagClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                onTagClick(view, (Integer) tag);
            }
        }

        public abstract void onTagClick(View view, int tag);
    }

    public void refreshItem(BaseStoreItem storeItem) {
        // indexOf matches by equals, and an item not in the list gives -1, so nothing is
        // refreshed.
        int index = indexOfItem(storeItem);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public int indexOfItem(BaseStoreItem storeItem) {
        return dataList.indexOf(storeItem);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Registering the same view id again replaces the earlier listener; rows that are already
     * bound pick up the change on their next bind.
     */
    public void addViewTypeClickListener(int viewId, TagClickListener listener) {
        tagListeners.put(viewId, listener);
    }

}
