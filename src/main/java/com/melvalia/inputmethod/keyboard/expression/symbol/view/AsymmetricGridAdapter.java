/*
 * Turns a flat adapter of items with column spans into rows for a grid. buildRows packs
 * consecutive positions into rows by span, and getView builds one row as a horizontal LinearLayout
 * of the wrapped adapter's views. Clicks on a cell go back to the grid view with the wrapped
 * position. An observer on the wrapped adapter repacks the rows and then forwards the change or
 * invalidation, so the row count follows the wrapped data. The grid view's requested column count
 * is read when rows are packed; its column width and spacing are read when a row is drawn.
 */
package com.melvalia.inputmethod.keyboard.expression.symbol.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter of AsymmetricItems and shows them as rows of the grid: items go into a row in
 * order while their column spans fit, a wider item starts the next row.
 */
public class AsymmetricGridAdapter extends BaseAdapter {

    private final Context context;
    private final AsymmetricGridView gridView;
    private final ListAdapter wrappedAdapter;
    /** For each row, the wrapped positions it shows. */
    private final List<int[]> rows = new ArrayList<>();

    public AsymmetricGridAdapter(Context context, AsymmetricGridView gridView, ListAdapter adapter) {
        this.context = context;
        this.gridView = gridView;
        this.wrappedAdapter = adapter;
        // Changes to the wrapped data repack the rows before observers of this adapter are told.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildRows();
                notifyDataSetInvalidated();
            }
        });
        // Initial packing, so getCount is correct before any change notification.
        buildRows();
    }

    public ListAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    private void buildRows() {
        rows.clear();
        int columns = gridView.getRequestedColumnCount();
        List<Integer> row = new ArrayList<>();
        int used = 0;
        for (int i = 0; i < wrappedAdapter.getCount(); i++) {
            // Spans are clamped to 1 through columns, so an item wider than the grid takes a whole
            // row to itself.
            int span = Math.max(1, Math.min(columns, spanOf(i)));
            // A row is closed when the next span no longer fits, and the emptiness check lets a
            // row always take its first item; e.g. with 4 columns and spans 2, 1, 2, items 0 and 1
            // use 3 columns, item 2 would need 5, so it starts row two.
            if (used + span > columns && !row.isEmpty()) {
                addRow(row);
                row.clear();
                used = 0;
            }
            row.add(i);
            used += span;
        }
        // The last row is kept even when it is only partly filled.
        if (!row.isEmpty()) {
            addRow(row);
        }
    }

    private void addRow(List<Integer> row) {
        int[] positions = new int[row.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = row.get(i);
        }
        rows.add(positions);
    }

    private int spanOf(int position) {
        Object item = wrappedAdapter.getItem(position);
        return item instanceof AsymmetricItem ? ((AsymmetricItem) item).getColumnSpan() : 1;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // A row's item is its int[] of wrapped positions.
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row layout is built on every call and convertView is not used, so the wrapped
        // adapter also gets null and makes fresh cells.
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        int columnWidth = gridView.getColumnWidth();
        int spacing = gridView.getRequestedHorizontalSpacing();
        int[] positions = rows.get(position);
        for (int i = 0; i < positions.length; i++) {
            final int itemPosition = positions[i];
            final View child = wrappedAdapter.getView(itemPosition, null, rowLayout);
            // Same clamping as buildRows, so each cell's width matches the columns it was packed
            // into.
            int span = Math.max(1, Math.min(gridView.getRequestedColumnCount(), spanOf(itemPosition)));
            ViewGroup.LayoutParams given = child.getLayoutParams();
            // The width covers span columns plus the gaps between them, e.g. column width 80,
            // spacing 8, span 3 gives 256; the height comes from the cell's own params when it has
            // any.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    columnWidth * span + spacing * (span - 1),
                    given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gaps go only between cells, so the first cell has no left margin.
            if (i > 0) {
                lp.leftMargin = spacing;
            }
            // This listener replaces any click listener the wrapped adapter set on the cell, and
            // reports the wrapped position rather than the row.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gridView.fireOnItemClick(itemPosition, child);
                }
            });
            rowLayout.addView(child, lp);
        }
        return rowLayout;
    }
}
