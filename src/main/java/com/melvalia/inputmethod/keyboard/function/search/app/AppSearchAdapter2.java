/*
 * Adapter for the app search list that mixes two row kinds: items of type 1 get an ad holder and
 * other non-null items a normal app holder. Binding passes each item to its holder's bindPosition.
 * A tap on a normal row is forwarded to that row's action container, and taps on ad rows are
 * ignored.
 */
package com.melvalia.inputmethod.keyboard.function.search.app;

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

public class AppSearchAdapter2 extends MyBaseQuickAdapter
        implements BaseQuickAdapter.OnItemClickListener {

    //////////////////////////////////////////////////////////////////////////////
    //////////////////////////      Instance Methods       ///////////////////////
    //////////////////////////////////////////////////////////////////////////////

    @Override
    protected void convertFallback(BaseViewHolder viewHolder, Object o, int position) {
        bindItem((MyBaseViewHolder) viewHolder, (BaseStoreItem) o, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public  AppSearchAdapter2(List data) {
        super(data);

        // The adapter handles its own whole-row taps through onItemClick.
        setOnItemClickListener(this);
    }

    @Override
    protected int getDefItemViewType(int position) {
        BaseStoreItem item = (BaseStoreItem) getItem(position);
        if (item != null) {
            int type = item.getType();
            // Type 1 is the type AdAppItem passes to its base class and NormalAppItem passes 0, so
            // the item type maps straight to the view type.
            if (type == 1) {  //ad
                return 1;
            }
            return 0;
        }
        // A null item falls back to the base adapter's view type.
        return super.getDefItemViewType(position);
    }

    protected MyBaseViewHolder createHolder(ViewGroup parent, int viewType) {
        MyBaseViewHolder holder = null;
        switch (viewType) {
            case 0: {
                holder = new NormalAppViewHolder(mContext, parent);
                break;
            }
            case 1: {
                holder = new AdAppSearchViewHolder2(mContext, parent);
                break;
            }

            default:
                break;
        }
        return holder;
    }

    protected void bindItem(MyBaseViewHolder viewHolder, BaseStoreItem item, int position) {
        viewHolder.bindPosition(position, item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // Only normal rows have an action container; the whole-row tap is turned into a click
            // on it through ViewClickUtil.
            View actionContainer = view.findViewById(R.id.action_container);
            ViewClickUtil.handleClick(actionContainer);
        }
    }
}
