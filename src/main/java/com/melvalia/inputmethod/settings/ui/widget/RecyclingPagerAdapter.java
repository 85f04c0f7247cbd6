package com.melvalia.inputmethod.settings.ui.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter that reuses item views by view type.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final ViewRecycler recycler;
    
    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }
    
    /**
     * getViewTypeCount runs during construction, before subclass fields are set. Overrides must
     * return a constant.
     */
    RecyclingPagerAdapter(ViewRecycler recycler) {
        this.recycler = recycler;
        this.recycler.setViewTypeCount(getViewTypeCount());
    }
    
    @Override
    public void notifyDataSetChanged() {
        // The recycler is reset before the pager asks for items again.
        recycler.scrapActiveViews();
        
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View view = null;
        // Type -1 skips the recycler, so getView always receives null for it.
        if(viewType != -1) {
            view = recycler.getScrapView(position, viewType);
        }
        view = getView(position, view, container);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The type is recomputed from position. getItemViewType must give the same answer it gave
        // when the item was created, or the view is scrapped under the wrong type.
        int viewType = getItemViewType(position);
        if(viewType != -1) {
            recycler.addScrapView(view, position, viewType);
        }
    }
    
    /**
     * @return the number of view types
     */
    public int getViewTypeCount() {
        return 1;
    }
    
    /**
     * @param position position of the item in the adapter
     * @return the view type of the item; -1 means its view is not recycled
     */
    public int getItemViewType(int position) {
        return 0;
    }
    
    /**
     * @param position position of the item in the adapter
     * @param recycled a recycled view of the same type to reuse, or null
     * @param container the parent the view will be attached to
     * @return the view for the item
     */
    public abstract View getView(int position, View recycled, ViewGroup container);

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the view itself.
        return view == object;
    }
}
