/*
 * Shows one image tab per page of the attached ViewPager in a horizontally scrolling row, and
 * keeps the selection in step both ways. Tapping a tab moves the pager, and the pager's
 * page-selected callback selects the tab. setViewPager moves this view's listener onto the new
 * pager and rebuilds the tabs. Tabs are built only in refreshTabs, so it must run again whenever
 * the page count or drawables change. Selecting a tab marks it, tints its background and scrolls
 * it to the centre.
 */
package com.melvalia.inputmethod.keyboard.expression.indicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of tabs, one per page of a ViewPager, each showing the drawable its adapter (a
 * PageDrawableProvider) gives. Tapping a tab shows its page; the tab of the shown page is
 * selected.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The inner row is as wide as its tabs, so it can exceed this view and scroll.
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again only rebuilds the tabs, so the listener is never added
        // twice.
        if (viewPager != pager) {
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(this);
            }
            viewPager = pager;
            pager.addOnPageChangeListener(this);
        }
        refreshTabs();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void refreshTabs() {
        // Old tabs go first, so with no pager or adapter the row is left empty.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Tabs are 1.5 times this view's fixed height wide, e.g. 60 px for a 40 px height; without
        // a fixed height they wrap their image.
        int tabWidth = getLayoutParams() != null && getLayoutParams().height > 0
                ? getLayoutParams().height * 3 / 2 : ViewGroup.LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local because the anonymous click listener below can only
            // capture a final value.
            final int index = i;
            ImageView tab = new ImageView(getContext());
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Adapters that are not PageDrawableProviders give tabs with no image.
            if (adapter instanceof PageDrawableProvider) {
                Drawable drawable = ((PageDrawableProvider) adapter).getIndicatorDrawable(i);
                tab.setImageDrawable(drawable);
            }
            tab.setContentDescription(String.valueOf(adapter.getPageTitle(i)));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The selection is reapplied after rebuilding, since the new tabs start unselected.
        selectTab(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(item);
        // The tab is selected here as well as in onPageSelected, so it is set even if the pager
        // fires no page-selected callback.
        selectTab(item);
    }

    public int getTabCount() {
        return tabLayout.getChildCount();
    }

    public View getTab(int index) {
        return tabLayout.getChildAt(index);
    }

    private void selectTab(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            // The selected tab gets a translucent white background; the rest get a transparent
            // one.
            tab.setBackgroundColor(selected ? 0x33FFFFFF : 0x00000000);
            if (selected) {
                // Centres the tab, e.g. tab left 400, tab width 60, view width 300 scrolls to 280;
                // tabs near the start clamp to 0.
                smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tabs in step with swipes on the pager.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
