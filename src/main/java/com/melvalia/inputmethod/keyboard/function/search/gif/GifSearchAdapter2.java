/*
 * Adapter for the mixed GIF result list. It maps each BaseStoreItem's type to a view type, where 1
 * builds an ad holder and any other type builds a normal GIF holder. Binding is passed on to the
 * holder's bindPosition, so each holder type draws its own item.
 */
package com.melvalia.inputmethod.keyboard.function.search.gif;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseQuickAdapter;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseViewHolder;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

import java.util.List;

public class GifSearchAdapter2 extends MyBaseQuickAdapter {
    @Override
    protected void convertFallback(BaseViewHolder holder, Object item, int position) {
        bindViewHolder((MyBaseViewHolder) holder, (BaseStoreItem) item, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createGifViewHolder(parent, viewType);
    }

    public GifSearchAdapter2(List data) {
        super(data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        BaseStoreItem item = (BaseStoreItem) getItem(position);
        if (item != null) {
            // Only type 1 becomes an ad row; every other type, for example 0 or 5, falls back to
            // the normal GIF row, so this method only returns 0 or 1 for non-null items.
            return item.getType() == 1 ? 1 : 0;
        } else {
            return super.getDefItemViewType(position);
        }
    }

    protected MyBaseViewHolder createGifViewHolder(ViewGroup parent, int viewType) {
        MyBaseViewHolder holder = null;
        // Any view type other than 0 or 1 leaves holder null and returns it.
        switch (viewType) {
            case 0:
                holder = new NormalGifSearchViewHolder(mContext, parent);
                break;
            case 1:
                holder = new AdGifSearchViewHolder2(mContext, parent);
                break;
        }
        return holder;
    }

    protected void bindViewHolder(MyBaseViewHolder holder, BaseStoreItem item, int position) {
        holder.bindPosition(position, item);
    }
}
