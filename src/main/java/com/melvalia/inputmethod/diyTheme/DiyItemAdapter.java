/*
 * Grid adapter for theme-editor thumbnails with two row types: type 0 shows a smaller square image
 * on a placeholder color, type 1 shows a full-cell cropped image plus a check mark that appears
 * only at selectedPosition. Cell sizes are computed once from screen width, holders are built per
 * type in onCreateViewHolder and filled in onBindViewHolder, and setSelectedPosition or addItems
 * refresh the whole list.
 */
package com.melvalia.inputmethod.diyTheme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvalia.inputmethod.settings.ui.bean.DiyBean2;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.hitap.inputmethod.R;

import java.util.List;

class DiyItemAdapter extends BaseListAdapter<DiyBean2> {
    /**
     * Six cells across the screen, rounded to nearest: a 1080-pixel width gives 1080 / 6 + 0.5 =
     * 180.5, cast to 180.
     */
    public static int itemSize = (int) (DisplayUtils.getScreenWidth() / 6f + 0.5f);
    /**
     * With itemSize 180 this is 180 * 0.8 / 3 = 48; the check mark's height is then 48 * 3 / 4 =
     * 36.
     */
    public static int chooseIconSize = (int) (itemSize * 0.8f / 3f);
    /**
     * The third item starts selected before any call to setSelectedPosition.
     */
    private int selectedPosition = 2;
    /**
     * Field initializers run after super(context, datas), so mContext here is whatever the base
     * constructor left.
     */
    private int placeholderColor = mContext.getResources().getColor(R.color.main_color2);

    public DiyItemAdapter(Context context, List<DiyBean2> datas) {
        super(context, datas);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values of DiyBean2.type returned by getItemViewType; only types 0 and 1
        // get a holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {
        ListItemHolder holder = null;
        switch (viewType) {
            case 0:
                // 一般图片类型
                holder = createPlainViewHolder(position, parent);
                break;
            case 1:
                // 有图片，有选择类型
                holder = createChooseViewHolder(position, parent);
                break;
        }
        return holder;
    }

    private ListItemHolder createChooseViewHolder(int position, ViewGroup parent) {
        ListItemHolder holder = ListItemHolder.inflate2(mContext, parent, R.layout.diy_item_background2, position);
        ViewGroup.LayoutParams params = holder.getItemView().getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        ImageView iv = (ImageView) holder.findView(R.id.iv);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        View ivChoose = holder.findView(R.id.iv_choose);
        params = ivChoose.getLayoutParams();
        params.width = chooseIconSize;
        params.height = params.width * 3 / 4;
        return holder;
    }

    private ListItemHolder createPlainViewHolder(int position, ViewGroup parent) {
        ListItemHolder holder = ListItemHolder.inflate2(mContext, parent, R.layout.diy_item_background, position);
        ViewGroup.LayoutParams params = holder.getItemView().getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        View iv = holder.findView(R.id.iv);
        iv.setBackgroundColor(placeholderColor);
        params = iv.getLayoutParams();
        // The image fills two thirds of the cell and stays square, 120 pixels for a 180-pixel
        // cell.
        params.width = itemSize * 2 / 3;
        params.height = params.width;
        holder.findView(R.id.iv_choose).setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindPlainViewHolder(holder, position);
                break;
            case 1:
                bindChooseViewHolder(holder, position);
                break;
        }
    }

    private void bindChooseViewHolder(ListItemHolder holder, int position) {
        ImageView iv = (ImageView) holder.findView(R.id.iv);
        ImageView ivChoose = (ImageView) holder.findView(R.id.iv_choose);
        DiyBean2 data = getItem(position);
        // Sources are tried in order bitmap, drawable, path, and only a path goes through Glide;
        // an item with none of them sets no image.
        if (data.srcBitmap != null) {
            iv.setImageBitmap(data.srcBitmap);
        } else if (data.drawable != null) {
            iv.setImageDrawable(data.drawable);
        } else if (data.path != null) {
            Glide.with(mContext).load(data.path).into(iv);
        }
        if (selectedPosition == position) {
            ivChoose.setVisibility(View.VISIBLE);
        } else {
            ivChoose.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the choose type, an item with only a path gets no image here.
     */
    private void bindPlainViewHolder(ListItemHolder holder, int position) {
        ImageView iv = (ImageView) holder.findView(R.id.iv);
        DiyBean2 data = getItem(position);
        if (data.srcBitmap != null) {
            iv.setImageBitmap(data.srcBitmap);
        } else if (data.drawable != null) {
            iv.setImageDrawable(data.drawable);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Refreshes every row so the old selection's check mark hides and the new one shows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void addItems(List<DiyBean2> list) {
        mDatas.addAll(list);
        notifyDataSetChanged();
    }
}
