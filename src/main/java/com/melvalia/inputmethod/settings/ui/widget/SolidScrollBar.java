package com.melvalia.inputmethod.settings.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * A plain colored view used as the tab indicator. The three-argument constructor places it at the
 * bottom.
 */
public class SolidScrollBar implements ScrollBar {
    protected View view;
    protected int color;
    protected int fixedWidth;
    protected int fixedHeight;
    protected Gravity gravity;

    /**
     * Create a solid colored scroll bar.
     *
     * @param context
     * @param color   color of the scroll bar
     * @param height  height in pixels
     */
    public SolidScrollBar(Context context, int color, int height) {
        this(context, color, height, Gravity.BOTTOM);
    }

    /**
     * Create a solid colored scroll bar.
     *
     * @param context
     * @param color   color of the scroll bar
     * @param height  height in pixels
     * @param gravity position of the scroll bar
     */
    public SolidScrollBar(Context context, int color, int height, Gravity gravity) {
        this.view = new View(context);
        this.color = color;
        view.setBackgroundColor(color);
        fixedWidth = height;
        this.gravity = gravity;
    }

    /**
     * A non-zero fixedWidth overrides the tab's width; 0 follows the tab.
     */
    @Override
    public int getTabWidth(int tabWidth) {
        return fixedWidth == 0 ? tabWidth : fixedWidth;
    }

    /**
     * fixedHeight is not assigned in this class, so tabLeft is returned unchanged unless a
     * subclass sets it.
     */
    @Override
    public int getTabLeft(int tabLeft) {
        return fixedHeight == 0 ? tabLeft : fixedHeight;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }
}
