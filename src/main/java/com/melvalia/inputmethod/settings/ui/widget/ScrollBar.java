package com.melvalia.inputmethod.settings.ui.widget;

import android.view.View;

/**
 * Tab indicator driven by pager scrolling. It reports each tab's left edge and width so the bar
 * can follow the current page.
 */
public interface ScrollBar {

    /**
     * @param position current page position
     * @param positionOffset (at <code>0</code> to <code>1</code>)
     * @param positionOffsetPixels offset in pixels
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * @return the placement of the bar
     */
    public Gravity getGravity();
    
    /**
     * @param position tab position
     */
    public int getTabLeft(int position);
    
    /**
     * @param position tab position
     */
    public int getTabWidth(int position);
    
    /**
     * @return the scroll bar view
     */
    public View getView();
    
    /**
     * Placement of the scroll bar.
     */
    public enum Gravity {
        TOP, TOP_FLOAT, BOTTOM, BOTTOM_FLOAT, CENTENT, CENTENT_BACKGROUND
    }
}
