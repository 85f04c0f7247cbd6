/*
 * Shows a sideways-scrolling row of equal-width tab views built from an adapter, and draws a
 * scroll bar view under or over the tab at the current scroll position. setTabs rebuilds the row
 * and sends each tab's click to setCurrentItem. setCurrentItem marks the selection, recolours
 * titles through the transition listener, centres the tab and notifies the select listener.
 * onPageScrolled stores the pager's position and fraction, and dispatchDraw uses them to slide the
 * bar between neighbouring tabs. setClickRipple affects only tabs built by a later setTabs.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of tab views that scrolls sideways, with a scroll bar drawn under the selected tab.
 * IndicatorBinder fills it from a TabPagerAdapter and keeps it in step with a ViewPager.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    public interface OnItemSelectListener {
        void onItemSelected(View tabView, int position, int previousPosition);
    }

    /**
     * Sole child of the scroll view, holding the tabs in adapter order, so a child index equals a
     * tab position.
     */
    private final LinearLayout tabLayout;
    private ScrollBar scrollBar;
    private TabTitleFactory transitionListener;
    private OnItemSelectListener itemSelectListener;
    private boolean clickRipple = true;
    /**
     * -1 means no tab is selected; because of this, a first selection of tab 0 is not mistaken for
     * a repeat.
     */
    private int currentItem = -1;
    /**
     * Tab under the bar and the 0..1 fraction of the way toward the next tab; dispatchDraw reads
     * both.
     */
    private int scrollPosition;
    private float scrollOffset;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to at least the view's width, so a few weighted tabs share the
        // whole width.
        setFillViewport(true);
        setWillNotDraw(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(TabTitleFactory listener) {
        this.transitionListener = listener;
        updateTitles();
    }

    public void setClickRipple(boolean clickRipple) {
        this.clickRipple = clickRipple;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public View getItemView(int position) {
        return tabLayout.getChildAt(position);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Replaces every tab with fresh adapter views, since no view is passed in for reuse. A
     * selection past the new count is reset to -1; a valid one is reapplied to the new views by
     * updateTitles.
     */
    void setTabs(IndicatorBinder.TabPagerAdapter adapter) {
        tabLayout.removeAllViews();
        int count = adapter.getTabCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getTabView(i, null, tabLayout);
            final int position = i;
            tab.setClickable(true);
            if (clickRipple) {
                tab.setBackgroundResource(android.R.drawable.list_selector_background);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly: three tabs in a 300 px row get 100 px
            // each.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (currentItem >= count) {
            currentItem = -1;
        }
        updateTitles();
    }

    public void setCurrentItem(int position) {
        // Out-of-range positions and the already selected one are ignored, so the listener fires
        // only on a real change.
        if (position == currentItem || position < 0 || position >= tabLayout.getChildCount()) {
            return;
        }
        int previous = currentItem;
        currentItem = position;
        // Snaps the bar under the chosen tab even when no pager scroll follows.
        scrollPosition = position;
        scrollOffset = 0;
        updateTitles();
        View tab = tabLayout.getChildAt(position);
        // Centres the tab: a 100 px tab at left 500 in a 300 px view scrolls to 500 - (300 - 100)
        // / 2 = 400; HorizontalScrollView clamps targets past either end.
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        invalidate();
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(tab, position, previous);
        }
    }

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        invalidate();
    }

    /**
     * Only the current tab is marked selected, and each title is recoloured to match.
     */
    private void updateTitles() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == currentItem);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i, i == currentItem);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Tabs are drawn first so the bar paints over them.
        super.dispatchDraw(canvas);
        // getChildAt returns null for an index outside the row, such as before setTabs, and the
        // bar is then skipped.
        View tab = tabLayout.getChildAt(scrollPosition);
        if (scrollBar == null || tab == null) {
            return;
        }
        float left = tab.getLeft();
        View next = tabLayout.getChildAt(scrollPosition + 1);
        if (next != null) {
            // Interpolates between the left edges of the two tabs: edges 0 and 120 at offset 0.25
            // put the bar at 30.
            left += (next.getLeft() - tab.getLeft()) * scrollOffset;
        }
        int width = scrollBar.getTabWidth(tab.getWidth());
        // The bar is 3 dp tall but at least 2 px: at density 0.5 this gives max(2, 1) = 2.
        int height = Math.max(2, (int) (3 * getResources().getDisplayMetrics().density));
        View bar = scrollBar.getView();
        bar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, height);
        ScrollBar.Gravity gravity = scrollBar.getGravity();
        // TOP and TOP_FLOAT draw along the top edge; any other gravity sits on the bottom edge.
        float top = (gravity == ScrollBar.Gravity.TOP || gravity == ScrollBar.Gravity.TOP_FLOAT) ? 0 : getHeight() - height;
        canvas.save();
        // Centres the bar within the tab: a 60 px bar on a 100 px tab is shifted 20 px to the
        // right.
        canvas.translate(left + (tab.getWidth() - width) / 2f, top);
        bar.draw(canvas);
        canvas.restore();
    }
}
