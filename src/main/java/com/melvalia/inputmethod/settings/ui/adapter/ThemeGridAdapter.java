/*
 * Shows theme cards in a BaseAdapter, building each row from ThemeCardHolder. Taps on a card's
 * click view are reported to an optional ItemClickListener together with the row position. The
 * adapter owns a copied list of ThemeBean that setThemes replaces wholesale. The holder and the
 * position are stored on views under separate tag keys, so recycling and clicks do not collide.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.holder.ThemeCardHolder;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeGridAdapter extends BaseAdapter implements View.OnClickListener {

    private List<ThemeBean> themes;
    private Context context;

    private ItemClickListener listener;

    public ThemeGridAdapter(Context context, List<ThemeBean> themes) {
        this.context = context;
        this.themes = new ArrayList<>();
        // themes must be non-null; its elements are copied into the adapter's own list.
        this.themes.addAll(themes);
    }

    @Override
    public int getCount() {
        return (themes == null ? 0 : themes.size());
    }

    @Override
    public Object getItem(int position) {
        return getTheme(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ThemeBean getTheme(int position) {
        return (themes == null ? null : themes.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeCardHolder holder;
        if (convertView == null) {
            holder = new ThemeCardHolder(context, null);
            convertView = holder.getRootView();
            // The holder sits under its own key on the root view, apart from the position tag that
            // is kept on the click view.
            convertView.setTag(R.id.theme_item_holder_key, holder);
        } else {
            holder = (ThemeCardHolder) convertView.getTag(R.id.theme_item_holder_key);
        }

        if (holder != null) {
            holder.bind(getTheme(position));
        }

        // Set again on each bind, since a recycled card may now show a different position.
        holder.getClickView().setTag(R.id.theme_special_position, position);
        holder.getClickView().setOnClickListener(this);

        return convertView;
    }

    public void setThemes(List<ThemeBean> list) {
        themes.clear();
        themes.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Falls back to position 0 when the tag is missing or not an Integer.
        int position = 0;
        Object tag = v.getTag(R.id.theme_special_position);
        if (tag instanceof Integer) {
            position = ((int) tag);
        }

        // With no listener set, the click is ignored.
        if (listener != null)
            listener.onItemClick(v, position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
