/*
 * Turns RecyclerView scroll deltas into onScrollUp/onScrollDown calls for subclasses. Each
 * onScrolled call made while the user drags or the list settles is compared against a pixel
 * threshold on its own vertical delta.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.support.v7.widget.RecyclerView;

import com.melvalia.inputmethod.util.DisplayUtils;

public abstract class RecyclerScrollDirectionListener extends RecyclerView.OnScrollListener {

    private boolean isScrolling;
    /**
     * Minimum size of one callback's vertical delta before a direction is reported.
     */
    private int threshold = DisplayUtils.dpToPx(2.0F);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                isScrolling = false;
                onScrollIdle();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                isScrolling = true;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                isScrolling = true;
                onFling();
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!isScrolling) return;
        // A dy of -10 with a threshold of 4 gives onScrollUp; dy of 3 or -3 reports nothing, and
        // deltas are never added across callbacks.
        if (dy < -threshold) {
            onScrollUp();
        } else if (dy > threshold) {
            onScrollDown();
        }
    }


    public abstract void onScrollUp();

    public abstract void onScrollDown();

    public void onScrollIdle() {
    }

    public void onFling() {
    }
}
