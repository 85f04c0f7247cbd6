/*
 * Keeps a ScrollIndicatorView's tabs and a ViewPager's pages in step through one TabPagerAdapter.
 * That adapter wraps a FragmentPagerAdapter for the pager and serves tab views to the indicator. A
 * tab selection drives the pager without animation and then tells the optional listener the old
 * and new index. Page scrolling and page selection drive the indicator. setAdapter gives the same
 * adapter to both sides and then aligns the indicator with the pager's current item.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins a ScrollIndicatorView to a ViewPager: the adapter gives both the tab views and the pages,
 * a tab click turns the pager and a page change selects the tab.
 */
public class IndicatorBinder {

    public interface OnTabSelectedListener {
        void onTabSelected(int preTabIndex, int newTabIndex);
    }

    /**
     * Pages are fragments; each page also has a tab view.
     */
    public static abstract class TabPagerAdapter {

        /**
         * Holds the fragment the pager actually attached at each position. This can differ from a
         * fresh getItem result, because FragmentPagerAdapter reuses a fragment it already finds in
         * the FragmentManager.
         */
        private final SparseArray<Fragment> created = new SparseArray<>();

        private final FragmentPagerAdapter pagerAdapter;

        public TabPagerAdapter(FragmentManager fm) {
            pagerAdapter = new FragmentPagerAdapter(fm) {
                @Override
                public Fragment getItem(int position) {
                    return TabPagerAdapter.this.getItem(position);
                }

                @Override
                public int getCount() {
                    return TabPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    return TabPagerAdapter.this.getItemPosition(object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // super.instantiateItem returns an existing fragment when the FragmentManager
                    // holds one for this position, and calls getItem only otherwise. Recording the
                    // result here lets getTabFragment return the live page.
                    Fragment fragment = (Fragment) super.instantiateItem(container, position);
                    created.put(position, fragment);
                    return fragment;
                }
            };
        }

        public abstract int getCount();

        public abstract View getTabView(int position, View convertView, ViewGroup container);

        public abstract Fragment getItem(int position);

        /**
         * POSITION_UNCHANGED keeps existing pages where they are on notifyDataSetChanged. A
         * subclass returns POSITION_NONE to make the pager drop and rebuild a page.
         */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        public int getTabCount() {
            return getCount();
        }

        /**
         * For a position the pager has not instantiated, this falls back to whatever the
         * subclass's getItem returns, not a page that the pager holds.
         */
        public Fragment getTabFragment(int position) {
            Fragment fragment = created.get(position);
            return fragment != null ? fragment : getItem(position);
        }

        public Fragment getFragment(int position) {
            return getTabFragment(position);
        }

        /**
         * Forwards only to the pager adapter. The indicator's tabs are not rebuilt by this call.
         */
        public void notifyDataSetChanged() {
            pagerAdapter.notifyDataSetChanged();
        }

        PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }

    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;
    private TabPagerAdapter adapter;
    private OnTabSelectedListener tabSelectedListener;

    public IndicatorBinder(ScrollIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        indicatorView.setOnItemSelectListener(new ScrollIndicatorView.OnItemSelectListener() {
            @Override
            public void onItemSelected(View tabView, int position, int previousPosition) {
                // A tab click jumps without smooth scrolling. When the pager already shows that
                // position, it is left alone.
                if (IndicatorBinder.this.viewPager.getCurrentItem() != position) {
                    IndicatorBinder.this.viewPager.setCurrentItem(position, false);
                }
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(previousPosition, position);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards each scroll offset to the indicator as the pages move.
                IndicatorBinder.this.indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                IndicatorBinder.this.indicatorView.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(TabPagerAdapter adapter) {
        this.adapter = adapter;
        // The pager takes its adapter first, so the indicator is aligned with whatever item the
        // pager shows after taking it. The indicator then builds its tabs from the same adapter.
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicatorView.setTabs(adapter);
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    public TabPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * Sets the indicator as well as the pager, so the two match without waiting for the pager's
     * onPageSelected callback.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
        indicatorView.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }
}
