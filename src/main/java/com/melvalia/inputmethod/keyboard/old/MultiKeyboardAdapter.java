/*
 * Adapts a SparseArray of layout strings, keyed from 1, into text rows for a ListView. The row
 * whose 1-based index equals the selected position gets the highlight colour. Each row shows the
 * part of its string between the first and last hyphen. Row clicks are forwarded with the 0-based
 * position, which getView keeps in a view tag.
 */
package com.melvalia.inputmethod.keyboard.old;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hitap.inputmethod.R;

public class MultiKeyboardAdapter extends BaseAdapter {
    private ItemClickCallback itemClickCallback;

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    /**
     * Keys are expected to run from 1 to size with no gaps. getItem looks up position + 1, so a
     * missing key gives a row with null text.
     */
    private SparseArray<String> items;

    private Context context;

    /**
     * Position 0, or any index past the end, highlights no row, because position + 1 is always at
     * least 1.
     */
    private int selectedPosition;//从1开始

    private int normalColor;

    private int selectedColor;

    public MultiKeyboardAdapter(Context context, SparseArray<String> items) {
        this.items = items;
        this.context = context;
        normalColor = context.getResources().getColor(R.color.white);
        selectedColor = context.getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public int getCount() {
        if (items != null) return items.size();
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (items != null) {
            if (items.size() > 0) {
                // For example, position 0 reads key 1, and a value of "a-Qwerty-b" displays as
                // "Qwerty".
                String str = items.get(i + 1);
                if (str != null)
                    //取第一个和最后一个"-"之间的部分
                    return str.substring(str.indexOf("-") + 1, str.lastIndexOf("-"));
            }
        }
        return null;
    }

    /**
     * The caller must call notifyDataSetChanged afterwards. The old selected position is kept, so
     * the caller should set it again as well.
     */
    public void setItems(SparseArray<String> items) {
        this.items = items;
    }

    @Override
    public long getItemId(int i) {
        // Row ids are not used; every row reports 0.
        return 0;
    }

    /**
     * @param position 从1开始
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TextView textView = null;
        // A recycled view is reused as-is. The item layout's root must be a TextView for both
        // casts to work.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.multi_keyboard_item, null);
            textView = (TextView) convertView;
        } else {
            textView = (TextView) convertView;
        }

        String text = (String) getItem(position);

        textView.setText(text);
        if (selectedPosition == position + 1) {
            textView.setTextColor(selectedColor);
        } else {
            textView.setTextColor(normalColor);
        }
        // The position is stored on the view because rows are recycled. The shared listener reads
        // it back at click time instead of capturing it.
        textView.setTag(R.id.position_key, position);
        textView.setOnClickListener(itemClickListener);
        return convertView;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickCallback != null) {
                // Reads back the 0-based position that getView stored on the row.
                int pos = (int) v.getTag(R.id.position_key);
                itemClickCallback.onItemClick(v, pos);
            }
        }
    };

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }
}
