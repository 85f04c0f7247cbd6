/*
 * Collects what a layout reader passes in. Rows come through onAddRow in order, and each key goes
 * through onAddKey. That call sorts keys by position, gathers shift and alt-code keys, and keeps
 * running counts of key heights and widths to find the most common size.
 */
package com.melvalia.inputmethod.keyboard.internal;

import android.util.SparseIntArray;

import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.KeyboardId;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * What KeyboardBuilder collects while it reads a layout, handed to the Keyboard it builds.
 */
public class KeyboardParams {
    public KeyboardId mId;

    public int mOccupiedHeight;
    public int mOccupiedWidth;
    public int mBaseHeight;
    public int mBaseWidth;

    public int mTopPadding;
    public int mBottomPadding;

    public int mDefaultKeyWidth;
    public int mDefaultRowHeight;
    public int mHorizontalGap;
    public int mVerticalGap;

    public int mMaxMoreKeysKeyboardColumn;
    public boolean mSupportAutoCaps;
    public boolean hasShiftCode;

    public KeyStyle mKeyVisualAttributes;
    public KeyboardViewAttributes mKeyboardViewVisualAttributes;

    public int GRID_WIDTH;
    public int GRID_HEIGHT;

    /**
     * Hold the size that the most keys share so far, updated with every key added, and stay 0
     * before any key is added.
     */
    public int mMostCommonKeyHeight = 0;
    public int mMostCommonKeyWidth = 0;

    /**
     * y of the next row, advanced by each KeyboardRow.
     */
    public int mCurrentY;

    public final List<KeyboardRow> rows = new ArrayList<>();

    /**
     * Keys by row (y) and then column (x).
     */
    public final SortedSet<Key> mSortedKeys = new TreeSet<>(ROW_COLUMN_COMPARATOR);
    public final List<Key> mShiftKeys = new ArrayList<>();
    public final List<Key> mAltCodeKeysWhileTyping = new ArrayList<>();
    public final TouchPositionCorrection mTouchPositionCorrection = new TouchPositionCorrection();

    /**
     * Map each key height or width to the number of keys that have it.
     */
    private final SparseIntArray mHeightHistogram = new SparseIntArray();
    private final SparseIntArray mWidthHistogram = new SparseIntArray();
    private int mMaxHeightCount = 0;
    private int mMaxWidthCount = 0;

    /**
     * Compares y first and then x. Two keys at the same position compare as equal, so the sorted
     * set holds only the first of them.
     */
    private static final Comparator<Key> ROW_COLUMN_COMPARATOR = new Comparator<Key>() {
        @Override
        public int compare(Key a, Key b) {
            if (a.getY() < b.getY()) return -1;
            if (a.getY() > b.getY()) return 1;
            if (a.getX() < b.getX()) return -1;
            if (a.getX() > b.getX()) return 1;
            return 0;
        }
    };

    public void onAddRow(KeyboardRow row) {
        rows.add(row);
    }

    public void onAddKey(Key key) {
        // A key at a position already in the set is not added to it, yet it is still counted and
        // listed below.
        mSortedKeys.add(key);
        updateHistogram(key);
        if (key.isShift()) {
            mShiftKeys.add(key);
        }
        if (key.altCodeWhileTyping()) {
            mAltCodeKeysWhileTyping.add(key);
        }
    }

    private void updateHistogram(Key key) {
        final int height = key.getHeight();
        // SparseIntArray.get gives 0 for a size not yet seen, so the first key of a size counts as
        // 1.
        final int heightCount = mHeightHistogram.get(height) + 1;
        mHeightHistogram.put(height, heightCount);
        // The strict > keeps the earlier size on a tie. For heights 50, 60, 60, 50, the value goes
        // 50, stays 50, becomes 60 at count 2, then stays 60 when 50 also reaches 2.
        if (heightCount > mMaxHeightCount) {
            mMaxHeightCount = heightCount;
            mMostCommonKeyHeight = height;
        }

        final int width = key.getWidth();
        final int widthCount = mWidthHistogram.get(width) + 1;
        mWidthHistogram.put(width, widthCount);
        if (widthCount > mMaxWidthCount) {
            mMaxWidthCount = widthCount;
            mMostCommonKeyWidth = width;
        }
    }
}
