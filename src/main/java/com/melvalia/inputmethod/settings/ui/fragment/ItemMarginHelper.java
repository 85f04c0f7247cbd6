/*
 * Sets the top, left and right margins of a RecyclerView item's layout params according to the
 * layout manager in use. In a grid each item gets the base gaps, but the first column gets four
 * times the left gap and the last column or a full-width item gets four times the right gap. In a
 * linear list every item gets the wide side margins. Other layout managers leave the params
 * untouched.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melvalia.inputmethod.util.DisplayUtils;

/**
 * Applies the item margins used by the settings lists and grids.
 */
public class ItemMarginHelper {

    /**
     * Converted from dp to pixels once, when the class is loaded.
     */
    public static final int topGap = DisplayUtils.dpToPx(10.0F);

    public static final int leftGap = DisplayUtils.dpToPx(5.0F);

    public static final int rightGap = DisplayUtils.dpToPx(5.0F);

    public static void applyItemMargins(RecyclerView.ViewHolder viewHolder, int position, RecyclerView.LayoutManager layoutManager) {
        // GridLayoutManager extends LinearLayoutManager, so the grid case must be tested first or
        // grids would get the list margins.
        if (layoutManager instanceof GridLayoutManager) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            int spanColumns = glm.getSpanCount();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = glm.getSpanSizeLookup();
            int spanIndex = spanSizeLookup.getSpanIndex(position, spanColumns);
            int spanSize = spanSizeLookup.getSpanSize(position);
            lp.topMargin = topGap;
            lp.leftMargin = leftGap;
            lp.rightMargin = rightGap;
            if (spanIndex == 0) {
                // With leftGap at 5dp the outer column gets 20dp, so the grid's outer edges line
                // up with the inset used for linear lists.
                lp.leftMargin = leftGap * 4;
            }
            if (spanIndex == spanColumns - 1) {
                lp.rightMargin = rightGap * 4;
            }
            // A full-width item spans every column, so it also gets the wide right margin even
            // though its span index is not the last column.
            if (spanSize == spanColumns) {
                lp.rightMargin = rightGap * 4;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            lp.topMargin = topGap;
            lp.leftMargin = leftGap * 4;
            lp.rightMargin = rightGap * 4;
        }

    }
}
