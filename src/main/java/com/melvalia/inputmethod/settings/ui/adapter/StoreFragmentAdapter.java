/*
 * Pages four store fragments in a fixed order—themes, sounds, fonts and stickers—with tab views
 * whose titles come from tabTitles at the same index. A tab's indicator is visible only when
 * tabHasUpdate is true and tabRead is false at that index.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.ui.fragment.FontStoreFragment;
import com.melvalia.inputmethod.settings.ui.fragment.LazyFragment;
import com.melvalia.inputmethod.settings.ui.fragment.SoundStoreFragment;
import com.melvalia.inputmethod.settings.ui.fragment.StickerStoreFragment;
import com.melvalia.inputmethod.settings.ui.fragment.ThemeStoreFragment;
import com.melvalia.inputmethod.settings.ui.widget.IndicatorBinder;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店页面适配器
 */
public class StoreFragmentAdapter extends IndicatorBinder.TabPagerAdapter {

    /**
     * 标题resId
     */
    private int[] tabTitles = { R.string.theme_store_name,R.string.setting_voice_press_voice, R.string.font_store_name,R.string.sticker_store_name };

    private LayoutInflater inflater;
    private List<LazyFragment> fragments;
    /**
     * Read together with tabRead by tab index; both start all false, so every indicator starts
     * hidden.
     */
    private boolean[] tabHasUpdate = { false, false, false, false };
    private boolean[] tabRead = { false, false, false, false };
    private final ThemeStoreFragment themeFragment;
    private final LazyFragment soundFragment;
    private final LazyFragment fontFragment;
    private final LazyFragment stickerFragment;
    private Context context;

    /**
     * All four fragments are created at once, and their list order must match tabTitles because
     * getTabView looks titles up by the same index.
     */
    public StoreFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        themeFragment = new ThemeStoreFragment();
        soundFragment = new SoundStoreFragment();
        fontFragment = new FontStoreFragment();
        stickerFragment = new StickerStoreFragment();

        fragments = new ArrayList<>();
        fragments.add(themeFragment);
        fragments.add(soundFragment);
        fragments.add(fontFragment);
        fragments.add(stickerFragment);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public View getTabView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.store_tap, container,
                    false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.text);
        final View indicatorView = convertView.findViewById(R.id.indicator);
        // Wraps the index by the four titles so a larger position reuses a title instead of going
        // out of bounds; 5 maps to 1.
        position = position % tabTitles.length;
        if (tabHasUpdate[position] && !tabRead[position]) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.INVISIBLE);
        }

        tv.setText(context.getResources().getString(tabTitles[position]));
        // setTextSize(float) reads the value as scaled pixels, so this is 15sp.
        tv.setTextSize(15);
        tv.setTextColor(context.getResources().getColor(R.color.white));
        return convertView;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for a position past the end of the list.
        if (fragments != null && fragments.size() > position) {
            return fragments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // After every notifyDataSetChanged the pager treats each page as removed and rebuilds it.
        return PagerAdapter.POSITION_NONE;
    }
}
