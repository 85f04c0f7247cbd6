/*
 * Reserves space and draws a drawable as a divider between the items of a LinearLayoutManager, in
 * either orientation. getItemOffsets gives each item dividerHeight above it (vertical) or
 * dividerWidth to its left (horizontal). The start-edge flag removes that space for the first
 * item, and the end-edge flag adds the same space after the last item. drawVertical and
 * drawHorizontal paint the drawable into exactly those areas. Each returns early unless the
 * orientation matches, so only one of them draws. The first and last items are found by comparing
 * a view's position with 0 and with the adapter's item count.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 适用于水平、垂直两个方向布局的分割线
 */
public class LinearDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * When this is null nothing is drawn, but getItemOffsets still reserves the space.
     */
    private Drawable divider;

    private boolean drawStartEdge;
    private boolean drawEndEdge;
    private int dividerWidth;
    private int dividerHeight;
    /**
     * Orientation comes from this manager, not from the parent's current one.
     */
    private RecyclerView.LayoutManager layoutManager;
    private Context context;

    public LinearDividerDecoration(Context context, TypedArray divArray, RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
        if (null != divArray) {
            drawStartEdge = divArray.getBoolean(1, true);
            drawEndEdge = divArray.getBoolean(3, true);
            // A nonzero size at index 0 sets both directions; otherwise height and width are read
            // separately, and a missing value means 0.
            int dividerSize = divArray.getDimensionPixelSize(0, 0);
            if (dividerSize == 0) {
                dividerHeight = divArray.getDimensionPixelSize(5, 0);
                dividerWidth = divArray.getDimensionPixelSize(2, 0);
            } else {
                dividerHeight = dividerSize;
                dividerWidth = dividerSize;
            }
            divider = divArray.getDrawable(4);
            // The array is recycled here, so the caller must not use it afterwards.
            divArray.recycle();
        }
    }

    @Override
    public void b(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (null == divider) {
            return;
        }
        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // Vertical lists only: this pass draws horizontal strips above and below items.
        if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            return;
        }
        final int childCount = parent.getChildCount();
        int left;
        int right;
        int top;
        int bottom;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            left = child.getLeft();
            right = child.getRight();
            // A lone item is both first and last, so its top and bottom strips each follow their
            // own flag and the general path is skipped.
            if (isFirstItem(parent, child)) {
                if (isLastItem(parent, child)) {
                    if (drawStartEdge) {
                        top = child.getTop() - dividerHeight;
                        bottom = child.getTop();
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(canvas);
                    }
                    if (drawEndEdge) {
                        top = child.getBottom();
                        bottom = top + dividerHeight;
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(canvas);
                    }
                    continue;
                } else if (!drawStartEdge) {
                    // A first item with the start edge off gets no top strip, and it needs no
                    // bottom strip because it is not the last item.
                    continue;
                }
            }

            // The strip fills the top offset: with child top 100 and dividerHeight 2 it covers 98
            // to 100, across the child's own width.
            top = child.getTop() - dividerHeight;
            bottom = child.getTop();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);

            // Only the last item gets a strip below it, in the bottom offset that getItemOffsets
            // gives it when drawEndEdge is set.
            if (isLastItem(parent, child) && drawEndEdge) {
                top = child.getBottom();
                bottom = top + dividerHeight;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        // Horizontal lists only: this pass mirrors drawVertical with strips to the left and right
        // of each child, at the child's full height.
        if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
            return;
        }

        final int childCount = parent.getChildCount();
        int left;
        int right;
        int top;
        int bottom;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            top = child.getTop();
            bottom = child.getBottom();
            if (isFirstItem(parent, child)) {
                if (isLastItem(parent, child)) {
                    if (drawStartEdge) {
                        left = child.getLeft() - dividerWidth;
                        right = child.getLeft();
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(canvas);
                    }

                    if (drawEndEdge) {
                        left = child.getRight();
                        right = left + dividerWidth;
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(canvas);
                    }
                    continue;
                } else if (!drawStartEdge) {
                    continue;
                }
            }

            // With child left 40 and dividerWidth 3, the strip covers 37 to 40, which is the left
            // offset reserved for this item.
            left = child.getLeft() - dividerWidth;
            right = child.getLeft();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);

            if (isLastItem(parent, child) && drawEndEdge) {
                left = child.getRight();
                right = left + dividerWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    /**
     * outRect相当于item四周的4个区域，对这四个区域的大小进行赋值，分割线画在这些区域内。
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int top, bottom, left, right;
        // This cast requires the layout manager passed in to be a LinearLayoutManager.
        int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
        switch (orientation) {
            case LinearLayoutManager.HORIZONTAL:
                // Every item reserves divider space on its leading side only, so each gap between
                // two items holds exactly one divider.
                left = dividerWidth;
                right = 0;
                if (isFirstItem(parent, view)) {
                    if (!drawStartEdge) {
                        left = 0;
                    }
                }

                if (isLastItem(parent, view) && drawEndEdge) {
                    right = dividerWidth;
                }

                top = 0;
                bottom = 0;
                break;
            case LinearLayoutManager.VERTICAL:
                // Same rule as the horizontal case, using height: space above each item, plus
                // space below the last one when drawEndEdge is set.
                top = dividerHeight;
                if (isFirstItem(parent, view)) {
                    if (!drawStartEdge) {
                        top = 0;
                    }
                }

                bottom = 0;
                if (isLastItem(parent, view) && drawEndEdge) {
                    bottom = dividerHeight;
                }

                left = 0;
                right = 0;
                break;
            default:
                // An orientation that is neither value gets no space.
                left = 0;
                right = 0;
                top = 0;
                bottom = 0;
                break;
        }

        outRect.set(left, top, right, bottom);
    }

    /**
     * 是否最后一项
     */
    private boolean isLastItem(RecyclerView parent, View view) {
        // The position is compared with the adapter's current count, so appending an item changes
        // which item counts as last.
        return getItemPosition(view) == getItemCount3(parent) - 1;
    }

    /**
     * 是否第一项
     */
    private boolean isFirstItem(RecyclerView parent, View view) {
        return getItemPosition(view) == 0;
    }

    /**
     * 获取View的位置
     *
     * @param view 当前view
     * @return 位置
     */
    private int getItemPosition(View view) {
        return ((RecyclerView.LayoutParams) view.getLayoutParams()).g();
    }

    private int getItemCount3(RecyclerView parent) {
        // The RecyclerView must have an adapter set, otherwise this call throws
        // NullPointerException.
        return parent.getAdapter().getItemCount();
    }

}
