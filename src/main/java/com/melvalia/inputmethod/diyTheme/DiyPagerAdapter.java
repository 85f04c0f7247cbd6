/*
 * Supplies the four theme-editor pages (background, key style, key font and color, sound) and
 * their tab icons to a pager with a tab indicator. The fragments are created once in the
 * constructor and returned by index, and tabIcons is indexed by the same position, so the two
 * lists must stay in the same order and length.
 */
package com.melvalia.inputmethod.diyTheme;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvalia.inputmethod.settings.ui.widget.IndicatorBinder;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class DiyPagerAdapter extends IndicatorBinder.TabPagerAdapter {
    private final DiyBackgroundFragment backgroundFragment;
    private final DiyKeyStyleFragment keyStyleFragment;
    private final DiyKeyFontAndColorFragment keyFontAndColorFragment;
    private final DiySoundFragment soundFragment;
    private List<Fragment> fragments;
    private LayoutInflater inflater;
    /**
     * One selector drawable per page, in the order the fragments are added below.
     */
    private int[] tabIcons = {R.drawable.diy_backgroud_selector, R.drawable.diy_keystyle_selector,
            R.drawable.diy_keyfontandcolor_selector, R.drawable.diy_sound_selector};

    private Context context;

    public DiyPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        inflater = LayoutInflater.from(context);
        backgroundFragment = new DiyBackgroundFragment();
        keyStyleFragment = new DiyKeyStyleFragment();
        keyFontAndColorFragment = new DiyKeyFontAndColorFragment();
        soundFragment = new DiySoundFragment();
        fragments = new ArrayList<>();
        fragments.add(backgroundFragment);
        fragments.add(keyStyleFragment);
        fragments.add(keyFontAndColorFragment);
        fragments.add(soundFragment);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public android.view.View getTabView(int position, android.view.View convertView, ViewGroup parent) {
        // Reuses a passed-in tab view and only inflates when there is none.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.diy_theme_tap,parent,false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
        imageView.setImageResource(tabIcons[position]);
        return convertView;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the list return null instead of throwing.
        if (fragments != null && fragments.size() > position) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 (POSITION_NONE): every page is always treated as changed
        return PagerAdapter.POSITION_NONE;
    }
}
