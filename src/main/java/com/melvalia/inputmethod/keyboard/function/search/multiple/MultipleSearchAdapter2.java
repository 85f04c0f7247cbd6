/*
 * Adapter for the horizontal multiple-search list, which mixes result rows and ad slots. Each
 * item's BaseStoreItem type picks the view type: type 1 gets an ad holder and anything else gets a
 * normal result holder. The library's fallback create and convert hooks are routed to those
 * holders and their own bindPosition. A tap on a whole result cell is forwarded to the cell's
 * action container.
 */
package com.melvalia.inputmethod.keyboard.function.search.multiple;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseQuickAdapter;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseViewHolder;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.util.ViewClickUtil;

import java.util.List;

public class MultipleSearchAdapter2 extends MyBaseQuickAdapter implements BaseQuickAdapter.OnItemClickListener {

    public MultipleSearchAdapter2(List data) {
        super(data);

        // The adapter handles its own item clicks.
        setOnItemClickListener(this);
    }


    @Override
    protected int getDefItemViewType(int position) {
        BaseStoreItem item = (BaseStoreItem) getItem(position);
        if (item != null) {
            // Type 1 (AdItem) gives view type 1; every other item type, such as SearchResultItem's
            // 0, gives 0.
            return item.getType() == 1 ? 1 : 0;
        }

        return super.getDefItemViewType(position);
    }

    protected MyBaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        MyBaseViewHolder holder = null;

        switch (viewType) {
            case 0:
                holder = new NormalMultipleSearchViewHolder(mContext, parent);
                break;
            case 1:
                holder = new AdMultipleSearchViewHolder2(mContext, parent);
                break;
        }
        // Returns null for any view type other than 0 or 1.
        return holder;
    }

    protected void bindItem(MyBaseViewHolder holder, BaseStoreItem item, int position) {
        holder.bindPosition(position, item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            // A tap anywhere on a result cell acts as a tap on its action_container child; ad
            // cells ignore the item click.
            view = view.findViewById(R.id.action_container);
            ViewClickUtil.performClick(view);
        }
    }

    @Override
    protected void convertFallback(BaseViewHolder holder, Object item, int position) {
        bindItem((MyBaseViewHolder) holder, (BaseStoreItem) item, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
}
