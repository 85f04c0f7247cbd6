/*
 * Grid adapter over BaseStoreItem entries that chooses one of two holders by item type: type 1
 * gets an AdViewHolder and every other type gets a SettingItemViewHolder. The size, text size and
 * text color setters forward their values into static fields of both holder classes. They must
 * therefore run before the grid creates any views. Binding delegates to the holder's own bind
 * method. Setting rows also get a click handler that passes the row view and its position to the
 * registered OnItemClickListener.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.melvalia.inputmethod.view.TwoWayScaledView;
import com.hitap.inputmethod.R;

import java.util.List;

class CandidateSettingAdapter extends BaseListAdapter<BaseStoreItem> {
    private OnItemClickListener listener;
    private int itemWidth;
    private int itemHeight;
    private int textSize;
    private int textColor;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public CandidateSettingAdapter(Context context, List<BaseStoreItem> list) {
        super(context, list);
    }

    /**
     * Edits the backing list only. The caller must call notifyDataSetChanged afterwards, as the ad
     * holder's failure path does.
     */
    public void removeItem(int position) {
        mDatas.remove(position);
    }

    public void setItemSize(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        SettingItemViewHolder.setItemSize(itemWidth, itemHeight);
        AdViewHolder.setItemSize(itemWidth, itemHeight);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        SettingItemViewHolder.setTextSize(textSize);
        AdViewHolder.setTextSize(textSize);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        SettingItemViewHolder.setTextColor(textColor);
        AdViewHolder.setTextColor(textColor);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 maps to the ad view type and every other type to 0, which keeps the result within
        // the two types that getViewTypeCount declares.
        return getItem(position).getType() == 1 ? 1 : 0;
    }

    @Override
    public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {
        return viewType != 1 ? new SettingItemViewHolder(mContext, parent) : new AdViewHolder(mContext, parent);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ListItemHolder holder, final int position) {
        if (holder instanceof StoreItemViewHolder) {
            ((StoreItemViewHolder) holder).bind(position, getItem(position));
        }
        if (holder instanceof SettingItemViewHolder) {
            // A new handler is set on every bind and replaces the old one, so a recycled row
            // reports its current position instead of an old one.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, clicks are ignored.
                    if (listener != null) {
                        listener.onItemClick(holder.getItemView(), position);
                    }
                }
            });
        }

    }

    /**
     * itemView must belong to a setting row; an ad row has no TwoWayScaledView with this id, and
     * the cast would fail.
     */
    public void updateIconState(View itemView, boolean state) {
        TwoWayScaledView iconView = (TwoWayScaledView) getViewHolder(itemView).findView(R.id.iv_icon);
        iconView.setOpen(state, true);
    }

    /**
     * Must match the two values that getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
