/*
 * Ties one word view to the row it was placed in during measurement, and keeps spare instances in
 * a free list of up to fifteen. SplitSentenceLayout creates chips in onMeasure and ChipLine
 * returns them through recycle. Selection state and text are read from and written to the wrapped
 * view itself.
 */
package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.view.View;
import android.widget.TextView;

/**
 * A WordChip wraps a {@link android.widget.TextView}.
 * It occupies some space in {@link com.melvalia.inputmethod.keyboard.function.splitsentence.SplitSentenceLayout}
 */
class WordChip {
    private View view;
    private int width;
    private int height;
    private ChipLine line;
    private int index = -1;
    private boolean isRecycled;

    private WordChip(ChipLine line, int index, View view) {
        isRecycled = false;
        this.line = line;
        this.index = index;
        this.view = view;
        this.width = view.getMeasuredWidth();
        this.height = view.getMeasuredHeight();
    }

    private static final Object POOL_LOCK = new Object();
    private static WordChip poolHead;
    private static int poolSize;
    private static final int MAX_POOL_SIZE = 15;
    private WordChip nextInPool;

    public static WordChip obtain(ChipLine line, @IntRange(from = 0) int index, View view) {
        synchronized (POOL_LOCK) {
            if (poolHead != null) {
                WordChip n = poolHead;
                poolHead = n.nextInPool;
                n.nextInPool = null;
                n.line = line;
                n.index = index;
                n.view = view;
                // Width and height are copied from the view's measured size at this point, so the
                // view must already be measured, and later re-measures are not reflected.
                n.width = view.getMeasuredWidth();
                n.height = view.getMeasuredHeight();
                n.isRecycled = false;
                --poolSize;
                return n;
            }
        }
        return new WordChip(line, index, view);
    }

    public final void recycle() {
        // A second recycle returns early, so a chip is never on the free list twice.
        if (isRecycled) {
            return;
        }

        clearFields();

        synchronized (POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                nextInPool = poolHead;
                poolHead = this;
                ++poolSize;
            }
        }
    }

    private void clearFields() {
        // After this the chip holds no view, so it must not be used until obtain hands it out
        // again.
        line = null;
        view = null;
        index = -1;
        width = height = 0;
        isRecycled = true;
    }

    public int getHeight() {
        return height;
    }

    public View getView() {
        return view;
    }

    /**
     * This rect is measured base on the containing {@link SplitSentenceLayout} view
     */
    Rect getHitRect() {
        // A new Rect is made on each call; View.getHitRect reports the view's bounds in the parent
        // layout's coordinates.
        final Rect rect = new Rect();
        view.getHitRect(rect);
        return rect;
    }

    boolean isSelected() {
        return view.isSelected();
    }

    void setSelected(boolean selected) {
        view.setSelected(selected);
    }

    CharSequence getText() {
        // Returns a String copy of the text; the cast requires the wrapped view to be a TextView.
        return ((TextView) view).getText().toString();
    }

}
