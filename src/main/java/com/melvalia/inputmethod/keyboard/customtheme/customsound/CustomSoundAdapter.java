/*
 * Shows sound-effect store items in a RecyclerView with two kinds of holder, and tracks a single
 * selected position. getItemViewType maps items whose type is 1 to view type 1, and createHolder
 * turns that into a CustomSoundAdViewHolder; every other item gets a CustomSoundHolder. bindItem
 * applies margins using the layout manager stored by setLayoutManager. It then gives sound holders
 * the current selection and lets each store holder bind its own item. setSelectedPosition asks the
 * new and old selected rows to redraw so both reflect the change.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customsound;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.ui.fragment.ItemMarginHelper;
import com.melvalia.inputmethod.settings.ui.holder.BaseStoreHolder;
import com.melvalia.inputmethod.settings.ui.holder.CustomSoundAdViewHolder;
import com.melvalia.inputmethod.settings.ui.holder.CustomSoundHolder;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.melvalia.inputmethod.view.BaseViewHolder2;

import java.util.List;

public class CustomSoundAdapter extends BaseRecyclerAdapter<BaseStoreItem> {

    private static final int itemWidth = (int) (DisplayUtils.getScreenWidth() / 2.05f + 0.5f);
    private static final int itemHeight = KeyboardLayout.getInstance().scaleWidth(366);

    private RecyclerView.LayoutManager layoutManager;

    private int selectedPosition = -1;

    public CustomSoundAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemViewType(int position) {
        // An item type of 1 becomes view type 1; any other value becomes 0. For example, type 2
        // gives 0.
        final BaseStoreItem item = (BaseStoreItem) getItem(position);
        int itemType;
        if(item.getType() == 1){
            itemType = 1;
        }else{
            itemType = 0;
        }
        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((BaseViewHolder2) holder);
    }

    /**
     * View type 1 gets the ad holder and every other value falls to the default branch, so an
     * unexpected type still yields a sound holder rather than null.
     */
    public BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder2 holder = null;
        switch (viewType) {
            case 1:
                holder = new CustomSoundAdViewHolder(context, parent);
                break;
            default:
                holder = new CustomSoundHolder(context, parent);
                break;
        }
        return holder;
    }

    /**
     * After the base recycle handling, this passes the item at the holder's current adapter
     * position back to store holders through updateItem, and skips it when getItem returns null.
     */
    public void recycleHolder(BaseViewHolder2 holder) {
        super.onViewRecycled(holder);
        int position = holder.getAdapterPosition();
        if (holder instanceof BaseStoreHolder) {
            BaseStoreItem item = (BaseStoreItem) getItem(position);
            if (item != null) {
                ((BaseStoreHolder) holder).updateItem(position, item);
            }
        }
    }


    @Override
    protected void bindItem(BaseViewHolder2 holder, int position) {

        // The layout manager is whatever setLayoutManager stored, and it stays null until that
        // call.
        ItemMarginHelper.applyItemMargins(holder, position, getLayoutManager());

        // Holders that are not store holders only get their margins applied.
        if (holder instanceof BaseStoreHolder) {
            BaseStoreItem item = (BaseStoreItem) getItem(position);
            // The selection is handed over before bindItem so the holder already knows it while
            // binding.
            if (holder instanceof CustomSoundHolder) {
                ((CustomSoundHolder) holder).setSelectedPosition(selectedPosition);
            }
            ((BaseStoreHolder) holder).bindItem(position, item);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * A non-negative position that differs from the current one redraws the new row and, if one
     * was selected, the old row. For example, with 2 selected, calling 5 redraws rows 5 and 2, and
     * calling 5 again redraws nothing. A negative position is stored without redrawing any row.
     */
    public void setSelectedPosition(int position) {
        if (position >= 0 && selectedPosition != position) {
            notifyItemChanged(position);
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }
        }
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only the row whose item equals bean is redrawn. A bean that is not in the list causes no
     * change.
     */
    public void refreshItem(BaseStoreItem bean) {
        int index = indexOfItem(bean);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * List.indexOf uses the items' equals and returns the first match, or -1 when there is none.
     */
    public int indexOfItem(BaseStoreItem item) {
        return dataList.indexOf(item);
    }
}
