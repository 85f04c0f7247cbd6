/*
 * Adapter for the video search list that mixes videos and ads. Each row's view type comes from its
 * BaseStoreItem type, 1 for an ad and anything else for a video. The view type picks the holder
 * class, and binding is handed to that holder's bindPosition. Clicking a video row toggles its
 * action area, while ad rows ignore clicks.
 */
package com.melvalia.inputmethod.keyboard.function.search.video;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseQuickAdapter;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseViewHolder;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.util.ViewClickUtil;
import com.hitap.inputmethod.R;

import java.util.List;

public class VideoSearchAdapter2 extends MyBaseQuickAdapter implements BaseQuickAdapter.OnItemClickListener{

    public VideoSearchAdapter2(List data) {
        super(R.layout.video_search_item_layout, data);
        setOnItemClickListener(this);
    }

    // view type 1 is an ad, 0 a video
    @Override
    protected int getDefItemViewType(int position) {
        // Any item type other than 1 counts as a video, e.g. type 0 or 2 both give view type 0; a
        // missing item falls back to the base type.
        BaseStoreItem item = (BaseStoreItem) getItem(position);
        if (item!=null) {
            return item.getType() == 1 ? 1 : 0;
        } else {
            return super.getDefItemViewType(position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    @Override
    protected void convertFallback(BaseViewHolder helper, Object item, int position) {
        bindHolder((MyBaseViewHolder) helper, (BaseStoreItem) item, position);
    }

    /**
     * Only view types 0 and 1 get a holder; any other type returns null.
     */
    protected MyBaseViewHolder createHolderForType(ViewGroup parent, int viewType) {
        MyBaseViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new NormalVideoSearchHolder(mContext, parent);
                break;
            case 1:
                holder = new AdVideoSearchHolder2(mContext, parent);
                break;
        }
        return holder;
    }

    protected void bindHolder(MyBaseViewHolder holder, BaseStoreItem item, int position) {
        holder.bindPosition(position, item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only video rows have an action_container to pass to ViewClickUtil.toggle; clicks on ad
        // rows do nothing here.
        if (getItemViewType(position)== 0) {
            ViewClickUtil.toggle(view.findViewById(R.id.action_container));
        }
    }
}
