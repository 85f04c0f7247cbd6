/*
 * Pages two local theme fragments, one for ordinary themes and one for DIY themes, with text-only
 * tabs whose titles come from tabTitles by index. refreshTheme and setOnThemeSelectedListener pass
 * a position or a listener to every page that implements SettingsItemCallback and skip the rest.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.fragment.LazyFragment;
import com.melvalia.inputmethod.settings.ui.fragment.LocalDiyThemeFragment;
import com.melvalia.inputmethod.settings.ui.fragment.LocalThemeFragment;
import com.melvalia.inputmethod.settings.ui.fragment.SettingsItemCallback;
import com.melvalia.inputmethod.settings.ui.widget.IndicatorBinder;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class ThemePagerAdapter extends IndicatorBinder.TabPagerAdapter {

    /**
     * 标题resId
     */
    private int[] tabTitles = { R.string.hitap_store_my_theme,R.string.wallpaper_theme_name
            };


    private Context context;
    private LayoutInflater inflater;


    private List<LazyFragment> fragments;

    /**
     * Fragments are created here, and their order must match tabTitles because titles are looked
     * up by page index.
     */
    public ThemePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        fragments = new ArrayList<LazyFragment>();
        fragments.add(new LocalThemeFragment());
        fragments.add(new LocalDiyThemeFragment());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public View getTabView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.theme_tap, container,
                    false);
        }
        // The root of the inflated layout is cast straight to TextView, so theme_tap must have a
        // TextView as its root.
        TextView tv = (TextView) convertView;
        // With two titles, position 3 maps to 1.
        position = position % tabTitles.length;
        tv.setText(tabTitles[position]);
        return convertView;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments != null && fragments.size() > position) {
            return fragments.get(position);
        } else {
            return null;
        }
    }

    /**
     * Every callback page gets the same position, whichever page is showing.
     */
    public void refreshTheme(int position) {
        for (int i = 0; i < getCount(); i++) {
            Fragment fragment = getItem(i);
            if (fragment instanceof SettingsItemCallback) {
                ((SettingsItemCallback) fragment).onPositionChanged(position);
            }
        }
    }

    public void setOnThemeSelectedListener(OnThemeSelectedListener listener) {
        // A null listener is replaced by EMPTY, so pages always receive one they can call without
        // a null check.
        if (listener == null) {
            listener = OnThemeSelectedListener.EMPTY;
        }
        for (int i = 0; i < getCount(); i++) {
            Fragment fragment = getItem(i);
            if (fragment instanceof SettingsItemCallback) {
                ((SettingsItemCallback) fragment).onItemAction(listener);
            }
        }
    }

    public interface OnThemeSelectedListener {
        /**
         * No-op listener that stands in for null.
         */
        OnThemeSelectedListener EMPTY = new OnThemeSelectedListener() {
            @Override
            public void onThemeSelected(Fragment fragment, View view, int position, ThemeBean bean) {}
        };
        void onThemeSelected(Fragment fragment,View view, int position, ThemeBean bean);
    }
}
