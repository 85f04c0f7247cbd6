/*
 * Drives a store grid on top of BaseStoreAdapter with two kinds of rows. Items whose type is 1 get
 * view type 3001, are built as ThemeAdViewHolder and stretch across the whole row. All other items
 * get view type 3000 and are built as ThemeListHolder with the base span. Binding first applies
 * margins through ItemMarginHelper using the layout manager set from outside, then passes the item
 * to the holder when it is a BaseStoreHolder; updateItemView pushes the item again after the base
 * update.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.settings.ui.fragment.ItemMarginHelper;
import com.melvalia.inputmethod.settings.ui.holder.BaseStoreHolder;
import com.melvalia.inputmethod.settings.ui.holder.ThemeAdViewHolder;
import com.melvalia.inputmethod.settings.ui.holder.ThemeListHolder;
import com.melvalia.inputmethod.view.BaseStoreAdapter;
import com.melvalia.inputmethod.view.BaseViewHolder2;

public class StoreFragmentAdapter2 extends BaseStoreAdapter<BaseStoreItem> {

    private final Fragment fragment;

    private RecyclerView.LayoutManager layoutManager;

    public StoreFragmentAdapter2(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected int getItemType(int pos) {
        BaseStoreItem storeItem = getItem(pos);
        int viewType;
        // Any type other than 1 falls back to the list card, so unrecognised item types render as
        // ordinary cards.
        switch (storeItem.getType()) {
            case 1:
                viewType = 3001;
                break;
            default:
                viewType = 3000;
                break;
        }
        return viewType;
    }

    @Override
    protected int getSpanSize(int defaultSpanSize, int position) {
        // List cards keep the base span, while 3001 rows take defaultSpanSize; in a 3-column grid
        // that is all 3 columns.
        int spanSize = super.getSpanSize(defaultSpanSize, position);
        switch (getItemType(position)) {
            case 3001:
                spanSize = defaultSpanSize;
                break;
            default:
                break;
        }
        return spanSize;
    }

    @Override
    public BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder2 holder;
        switch (viewType) {
            case 3001:
                holder = new ThemeAdViewHolder(context, parent);
                break;
            default:
                holder = new ThemeListHolder(context, parent);
                break;
        }
        return holder;
    }

    @Override
    protected void updateItemView(BaseViewHolder2 holder, int position) {
        super.updateItemView(holder, position);

        if (holder instanceof BaseStoreHolder) {
            BaseStoreItem storeItem = getItem(position);

            // A position with no item is skipped instead of being passed to the holder.
            if (storeItem == null) {
                return;
            }

            ((BaseStoreHolder) holder).updateItem(position, storeItem);
        }
    }

    @Override
    protected void bindItemView(BaseViewHolder2 holder, int position) {
        // position counts data items only, so the header count is added to give the margin helper
        // the row's place in the whole list; for example, data item 0 behind one header is row 1.
        ItemMarginHelper.applyItemMargins(holder, getHeaderCount() + position, getLayoutManager());

        if (holder instanceof BaseStoreHolder) {
            BaseStoreItem storeItem = getItem(position);
            ((BaseStoreHolder) holder).bindItem(position, storeItem);
        }
    }

    /**
     * Must be set before rows are bound, because bindItemView passes it to the margin helper.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

}
