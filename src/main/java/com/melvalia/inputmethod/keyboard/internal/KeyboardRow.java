package com.melvalia.inputmethod.keyboard.internal;

import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.KeyboardId;
import com.melvalia.inputmethod.theme.IniConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a layout while it is read. The row's height is its section's H (a fraction of the
 * keyboard's base height), or the default row height; keys are placed from left to right.
 */
public class KeyboardRow {
    private final KeyboardParams mParams;
    private final int mRowY;
    private final int mRowHeight;
    private final int mLeftOffset;
    private final boolean mLastRow;
    private float mCurrentX;

    public final List<Key> keys = new ArrayList<>();
    /**
     * Rows left out when the sound theme assigns sounds to the keys row by row.
     */
    public boolean skipSound;

    public KeyboardRow(KeyboardParams params, String rowSection, IniConfig config, int leftOffset,
                       boolean lastRow) {
        mParams = params;
        mLeftOffset = leftOffset;
        mLastRow = lastRow;
        mCurrentX = leftOffset;
        int rowHeight = params.mDefaultRowHeight;
        if (config != null) {
            Double h = config.getDouble(rowSection, "H");
            if (h != null) {
                rowHeight = (int) Math.round(h * params.mBaseHeight);
            }
        }
        mRowHeight = rowHeight;
        mRowY = params.mCurrentY;
        params.mCurrentY += rowHeight;
    }

    public void addKey(Key key) {
        keys.add(key);
    }

    public void advance(int width) {
        mCurrentX += width;
    }

    public void advanceX(int width) {
        mCurrentX += width;
    }

    /**
     * The last key of the last row takes what is left of the row, so the keyboard ends at its
     * right edge.
     */
    public int computeWidth(KeyboardId id, int width, boolean isLastKey) {
        if (isLastKey) {
            final int available = (int) getAvailableWidth();
            if (available > 0) {
                return available;
            }
        }
        return width;
    }

    public float getAvailableWidth() {
        return mLeftOffset + mParams.mBaseWidth - mCurrentX;
    }

    public int getX() {
        return (int) mCurrentX;
    }

    public float getCurrentX() {
        return mCurrentX;
    }

    public float getY() {
        return mRowY;
    }

    public int getRowY() {
        return mRowY;
    }

    public int getRowHeight() {
        return mRowHeight;
    }

    public boolean isLastRow() {
        return mLastRow;
    }
}
