/*
 * Adapts MoreSuggestionBeans for a grid and keeps its own list of them. updateDatas replaces the
 * contents and addMoreData appends, and each then notifies observers so the grid re-reads the
 * count and cells. Each cell is the symbol-item layout showing the word, with the theme text
 * colour when the theme has one and a contact icon only for contact entries.
 */
package com.melvalia.inputmethod.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the more-suggestions grid: one word each, with the contact mark for contact names.
 * Pages loaded later are appended.
 */
public class MoreCandsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * A list of its own, so later changes to a caller's list do not reach the grid until
     * updateDatas or addMoreData is called.
     */
    private final List<MoreSuggestionBean> datas = new ArrayList<>();

    public MoreCandsAdapter(Context context, List<MoreSuggestionBean> datas) {
        this.inflater = LayoutInflater.from(context);
        if (datas != null) {
            this.datas.addAll(datas);
        }
    }

    public void updateDatas(List<MoreSuggestionBean> newDatas) {
        datas.clear();
        if (newDatas != null) {
            datas.addAll(newDatas);
        }
        notifyDataSetChanged();
    }

    public void addMoreData(List<MoreSuggestionBean> moreDatas) {
        datas.addAll(moreDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a word across updateDatas.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, so every field below is set on each call, including the
        // icon's visibility.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expression_symbol_item, parent, false);
        }
        MoreSuggestionBean bean = datas.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.symbol_text);
        textView.setText(bean.getText());
        int color = ThemeColorCache.getInstance().getColor("symbol_text_color");
        // Integer.MIN_VALUE means the theme has no such colour, and the text keeps its current
        // colour.
        if (color != Integer.MIN_VALUE) {
            textView.setTextColor(color);
        }
        convertView.findViewById(R.id.iv_contact_list_icon).setVisibility(bean.isContact() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
