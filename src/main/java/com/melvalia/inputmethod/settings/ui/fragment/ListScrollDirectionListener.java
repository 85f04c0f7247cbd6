/*
 * Turns AbsListView scroll callbacks into onScrollUp/onScrollDown calls for subclasses. Direction
 * is taken from a change in the first visible position, or, while that stays the same, from how
 * far the first child's top moved since the last callback. Only callbacks that arrive during a
 * touch scroll or fling are measured.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.melvalia.inputmethod.util.DisplayUtils;

public abstract class ListScrollDirectionListener implements AbsListView.OnScrollListener {

    /**
     * Set by onScrollStateChanged; onScroll does nothing while it is false, so onScroll calls made
     * during layout don't fire direction callbacks.
     */
    private boolean isScrolling;

    private int lastFirstItem;
    private int lastTop;

    /**
     * Pixel movement of the first child that must be exceeded before a direction is reported when
     * the first visible position is unchanged.
     */
    private int threshold = DisplayUtils.dpToPx(2.0F);
    private int scrollDirection = 0;
    private int DIRECTION_DOWN = 1;
    private int DIRECTION_UP = 2;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                isScrolling = false;
                onScrollIdle();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                isScrolling = true;
                break;
            case SCROLL_STATE_FLING:
                isScrolling = true;
                onFling();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!isScrolling) return;
        View c = view.getChildAt(0);
        int top = c == null ? 0 : c.getTop();
        // A higher first position means the list moved toward later items (down); a lower one
        // means up, whatever the pixel offset.
        if (firstVisibleItem > lastFirstItem) {
            scrollDirection = DIRECTION_DOWN;
        } else if (firstVisibleItem < lastFirstItem) {
            scrollDirection = DIRECTION_UP;
        } else {
            // Same first item: with a threshold of 4 px, lastTop 0 and top -10, the difference -10
            // is below -4 and gives DOWN; a move of 3 px in either direction reports nothing.
            if (top - lastTop < -threshold) {
                scrollDirection = DIRECTION_DOWN;
            } else if (top - lastTop > threshold) {
                scrollDirection = DIRECTION_UP;
            }
        }
        if (scrollDirection == DIRECTION_DOWN) {
            onScrollDown();
        } else if (scrollDirection == DIRECTION_UP) {
            onScrollUp();
        }
        // lastTop is saved on every active callback, so slow movement under the threshold per
        // callback is never summed into a direction.
        lastTop = top;
        // Reset so a direction from this callback is never reported again on the next one.
        scrollDirection = 0;
        lastFirstItem = firstVisibleItem;
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    public void onScrollIdle() {
    }

    public void onFling() {
    }
}
