package com.melvalia.inputmethod.keyboard.expression.symbol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows hold cells of several column widths (see AsymmetricGridAdapter). Item clicks
 * report the position in the wrapped adapter.
 */
public class AsymmetricGridView extends ListView {

    private int requestedColumnCount = 1;
    private int requestedHorizontalSpacing;
    private OnItemClickListener itemClickListener;

    public AsymmetricGridView(Context context) {
        super(context);
    }

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequestedColumnCount(int count) {
        requestedColumnCount = count;
    }

    public int getRequestedColumnCount() {
        return requestedColumnCount;
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        requestedHorizontalSpacing = spacing;
    }

    public int getRequestedHorizontalSpacing() {
        return requestedHorizontalSpacing;
    }

    /** Width of one column: the inner width less the gaps, shared by the columns. */
    public int getColumnWidth() {
        int width = getWidth();
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        width -= getPaddingLeft() + getPaddingRight();
        return (width - (requestedColumnCount - 1) * requestedHorizontalSpacing) / requestedColumnCount;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    void fireOnItemClick(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, view, position, position);
        }
    }
}
