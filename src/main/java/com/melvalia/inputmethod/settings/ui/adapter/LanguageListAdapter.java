/*
 * Lists language names in a plain ListView, showing each LanBean's showName in a single TextView.
 * The adapter keeps its own ArrayList, filled by copying the elements from the constructor
 * argument or from setLanBeans. Adding to or removing from the caller's list therefore has no
 * effect until setLanBeans is called again.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<LanBean> lanBeans;

    public LanguageListAdapter(Context context, List<LanBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        lanBeans = new ArrayList<>();
        // A null or empty list leaves the adapter empty instead of failing.
        if (list != null && list.size() > 0) {
            lanBeans.addAll(list);
        }
    }

    public void setLanBeans(List<LanBean> list) {
        lanBeans.clear();
        if (list != null && list.size() > 0) {
            lanBeans.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lanBeans != null ? lanBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getLanBean(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public LanBean getLanBean(int position) {
        return lanBeans != null ? lanBeans.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageHolder holder;
        if (convertView == null) {
            // The RTL or LTR layout is chosen only when a row is first inflated; recycled rows
            // keep the layout they were created with.
            int layoutRes = DeviceUtils.isRtlLanguage() ? R.layout.setting_lan_undownload_list_item_arab : R.layout.setting_lan_undownload_list_item;
            convertView = inflater.inflate(layoutRes, parent, false);
            holder = new LanguageHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.language_name);
            convertView.setTag(holder);
        } else {
            holder = (LanguageHolder) convertView.getTag();
        }

        LanBean bean = getLanBean(position);
        // A null bean shows an empty name, so a recycled row does not keep the previous language's
        // text.
        String showName = (bean == null ? "" : bean.showName);
        holder.nameView.setText(showName);

        return convertView;
    }

    private class LanguageHolder {
        public TextView nameView;
    }
}
