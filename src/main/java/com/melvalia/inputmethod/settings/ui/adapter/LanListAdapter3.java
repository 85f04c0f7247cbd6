/*
 * Joins an installed-language adapter and an available-language adapter into one ListView, with a
 * title row ahead of each section. The layout is: title at 0, installed rows 1..n, second title at
 * n+1, then available rows. getItemViewType gives 0 for titles, 1 for installed and 2 for
 * available, and getSectionPosition and getRealPosition convert between list and section indexes.
 * View creation and binding are handed to the section adapter for the row's type, and each
 * section's data and listeners are set through this class.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.hitap.inputmethod.R;

import java.util.List;

/**
 * 统一的语言适配器
 */
public class LanListAdapter3 extends BaseListAdapter {

    private static final String TAG = "h";

    private LanListAdapter2 installedAdapter;
    private LanguageRecyclerAdapter availableAdapter;

    public LanListAdapter3(Context context) {
        // Passes null data because the items live in the two section adapters, not in the base
        // list.
        super(context, null);
        installedAdapter = new LanListAdapter2(context, null);
        installedAdapter.setUpdateListener(this);
        availableAdapter = new LanguageRecyclerAdapter(context, null);
    }

    @Override
    public void onBindListView(ListView listView) {
        super.onBindListView(listView);
    }

    public void setInstalledLans(List<LanBean> installedList) {
        installedAdapter.updateDatas(installedList);
        // The combined adapter is notified because all its counts and positions come from the
        // section adapters.
        notifyDataSetChanged();
    }

    public void updateInstalledItem(int pos, LanBean item) {
        installedAdapter.updateItem(pos, item);
        // Converts the installed index to a list position; installed index 0 is list position 1,
        // just after the first title.
        updateItem(getRealPosition(1, pos), null);
    }

    public void setAvailableLans(List<LanBean> availableList) {
        availableAdapter.updateDatas(availableList);
        notifyDataSetChanged();
    }

    public LanBean getInstalledItem(int position) {
        return installedAdapter.getItem(position);
    }

    public LanBean getAvailableItem(int position) {
        return availableAdapter.getItem(position);
    }

    public LanBean getLanBean(int position) {
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getLanBean(position);
    }

    @Override
    public int getItemViewType(int position) {
        int installedCount = installedAdapter.getCount();
        // With 3 installed languages, positions 0 and 4 are titles, 1 to 3 are installed and 5
        // onward are available.
        if (position == 0 || position == installedCount + 1) {
            return 0;
        }
        if (position > 0 && position < installedCount + 1) { // installed lan
            return 1;
        } else { // available lan
            return 2;
        }
    }
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        int itemCount = getInstalledCount() + getAvailableCount();
        // When both sections are empty no titles are shown; otherwise both titles are counted even
        // if one section is empty, so 0 installed and 2 available gives 4 rows.
        if (itemCount == 0) {
            return  itemCount;
        } else {
            return itemCount + 2;
        }
    }

    public int getInstalledCount() {
        return installedAdapter.getCount();
    }

    public int getAvailableCount() {
        return availableAdapter.getCount();
    }

    /**
     * Maps a list position to an index inside its section and returns title positions unchanged;
     * with 3 installed, position 6 is type 2 and becomes 6 - 3 - 2 = 1.
     */
    private int getSectionPosition(int position) {
        switch (getItemViewType(position)) {
            case 1:
                position--;
                break;
            case 2:
                position = position - installedAdapter.getCount() - 2;
                break;
        }
        return position;
    }

    /**
     * Inverse of getSectionPosition for types 1 and 2; available index 1 with 3 installed gives 1
     * + 3 + 2 = 6.
     */
    private int getRealPosition(int viewType, int sectionPosition) {
        switch (viewType) {
            case 1:
                sectionPosition++;
                break;
            case 2:
                sectionPosition = sectionPosition + installedAdapter.getCount() + 2;
                break;
        }
        return sectionPosition;
    }

    @Override
    public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {
        ListItemHolder holder = null;
        // The holder stays null for any view type other than 0, 1 or 2.
        switch (viewType) {
            case 0:
                holder = ListItemHolder.inflate2(mContext, parent,
                        R.layout.setting_lan_title_item_layout, position);
                break;
            case 1: {
                holder = installedAdapter.onCreateViewHolder(getSectionPosition(position), parent, viewType);
                break;
            }
            case 2: {
                holder = availableAdapter.onCreateViewHolder(getSectionPosition(position), parent, viewType);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // The only title positions are 0, which gets the installed title, and
                // installedCount + 1, which gets the available title.
                holder.setTextRes(R.id.title, position == 0
                        ? R.string.setting_lan_installed : R.string.setting_lan_available);
                break;
            case 1: {
                installedAdapter.onBindViewHolder(holder, getSectionPosition(position));
                break;
            }
            case 2: {
                availableAdapter.onBindViewHolder(holder, getSectionPosition(position));
                break;
            }
        }
    }

    public void setInstalledChangeListener(LanListAdapter2.LanChangeListener listener) {
        installedAdapter.setLanChangeListener(listener);
    }

    public void setInstalledClickListener(OnItemClickListener listener) {
        installedAdapter.setOnItemClickListener(listener);
    }

    public void setInstalledLongClickListener(OnItemLongClickListener listener) {
        installedAdapter.setOnItemLongClickListener(listener);
    }

    public void setAvailableClickListener(OnItemClickListener listener) {
        availableAdapter.setClickListener(listener);
    }


    @Override
    public void updateDatas(List list) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }
}
