/*
 * Shows language names in a list built on BaseListAdapter, with click and long-click callbacks
 * typed by LanListAdapter3's listener interfaces. Each bind writes the row position into a tag and
 * registers this adapter as the click handler. onClick and onLongClick read that tag back and
 * report the position to the outside listener. The row layout is picked once, from the RTL check,
 * when the adapter is created.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.balysv.materialripple.MaterialRippleLayout;
import com.hitap.inputmethod.R;

import java.util.List;

public class LanguageRecyclerAdapter extends BaseListAdapter<LanBean> implements View.OnClickListener, View.OnLongClickListener {


    /**
     * Fixed at construction; a change in text direction afterwards needs a new adapter.
     */
    private final int layoutRes;
    private LanListAdapter3.OnItemClickListener clickListener;
    private LanListAdapter3.OnItemLongClickListener longClickListener;

    public LanguageRecyclerAdapter(Context context, List<LanBean> dataList) {
        super(context, dataList);

        layoutRes = DeviceUtils.isRtlLanguage() ? R.layout.setting_lan_undownload_list_item_arab : R.layout.setting_lan_undownload_list_item;
    }

    @Override
    public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {
        return ListItemHolder.inflate2(mContext, parent, layoutRes, position);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {

        LanBean bean = getItem(position);
        // A missing bean shows an empty name, which clears text left from the holder's earlier
        // row.
        String showName = (bean == null ? "" : bean.showName);

        holder.setText2(R.id.language_name, showName);

        bindClickTags(holder, position);
    }

    private void bindClickTags(ListItemHolder holder, int position) {
        View itemView = holder.getItemView();
        // The tag and handler are attached only when the matching outside listener exists at bind
        // time, so setClickListener should come before rows are bound or be followed by a refresh.
        if (clickListener != null) {
            // When the row is wrapped in a MaterialRippleLayout, the position tag goes on the
            // wrapper's child view instead of on the wrapper itself.
            if (itemView instanceof MaterialRippleLayout) {
                ((MaterialRippleLayout) itemView).getChildView().setTag(R.id.position_key, position);
            } else {
                itemView.setTag(R.id.position_key, position);
            }
            holder.setOnClickListener2(this);
        }

        if (longClickListener != null) {
            if (itemView instanceof MaterialRippleLayout) {
                ((MaterialRippleLayout) itemView).getChildView().setTag(R.id.position_key, position);
            } else {
                itemView.setTag(R.id.position_key, position);
            }
            holder.setOnLongClickListener2(this);
        }

    }

    public void setClickListener(LanListAdapter3.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view, (int) view.getTag(R.id.position_key));
        }
    }

    @Override public boolean onLongClick(View view) {
        if (longClickListener != null) {
            // The listener's return value decides whether the long press is consumed; with no
            // listener, false leaves it unconsumed.
            return longClickListener.onItemLongClick(view, (Integer) view.getTag(R.id.position_key));
        }
        return false;
    }
}
