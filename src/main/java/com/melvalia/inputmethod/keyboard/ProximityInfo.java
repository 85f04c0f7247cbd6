/*
 * Precomputes, for each cell of a grid laid over the keyboard, the non-spacer keys whose edge lies
 * near the cell's centre. A touch then finds its candidate keys with one index lookup instead of a
 * scan of every key. The grid and cell sizes are fixed at construction, and the per-cell lists
 * cannot be modified afterwards.
 */
package com.melvalia.inputmethod.keyboard;

import com.melvalia.inputmethod.keyboard.internal.TouchPositionCorrection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Splits the keyboard into a grid and keeps, for each cell, the keys near enough to be meant by
 * a touch in it.
 */
public class ProximityInfo {
    private final int mGridWidth;
    private final int mGridHeight;
    private final int mCellWidth;
    private final int mCellHeight;
    private final List<Key>[] mGridNeighbors;

    @SuppressWarnings("unchecked")
    public ProximityInfo(int gridWidth, int gridHeight, int minWidth, int height,
                         int mostCommonKeyWidth, int mostCommonKeyHeight, List<Key> sortedKeys,
                         TouchPositionCorrection touchPositionCorrection) {
        mGridWidth = Math.max(1, gridWidth);
        mGridHeight = Math.max(1, gridHeight);
        // Ceiling division, so the cells cover the whole width; e.g. 1080 px over 32 columns gives
        // 34 px cells, 1088 px in all.
        mCellWidth = Math.max(1, (minWidth + mGridWidth - 1) / mGridWidth);
        mCellHeight = Math.max(1, (height + mGridHeight - 1) / mGridHeight);
        mGridNeighbors = new List[mGridWidth * mGridHeight];
        // A key counts as near when its edge lies within 1.2 common key widths of the cell centre.
        final int threshold = (int) (mostCommonKeyWidth * 1.2f);
        // Squared and held as a long to compare with squared distances without a square root; e.g.
        // a common width of 100 gives 120 and 14400.
        final long thresholdSquared = (long) threshold * threshold;
        for (int i = 0; i < mGridNeighbors.length; i++) {
            // Cell i is at column i % gridWidth and row i / gridWidth.
            final int centerX = (i % mGridWidth) * mCellWidth + mCellWidth / 2;
            final int centerY = (i / mGridWidth) * mCellHeight + mCellHeight / 2;
            List<Key> neighbors = new ArrayList<>();
            for (Key key : sortedKeys) {
                if (key.isSpacer()) {
                    continue;
                }
                // Strictly less, so a key exactly at the threshold is left out.
                if (key.squaredDistanceToEdge(centerX, centerY) < thresholdSquared) {
                    neighbors.add(key);
                }
            }
            mGridNeighbors[i] = Collections.unmodifiableList(neighbors);
        }
    }

    public List<Key> getNearestKeys(int x, int y) {
        // Negative points and points right of the grid get an empty list; a point below the last
        // row fails the index check instead.
        if (x >= 0 && y >= 0 && x / mCellWidth < mGridWidth) {
            final int index = (y / mCellHeight) * mGridWidth + (x / mCellWidth);
            if (index < mGridNeighbors.length) {
                return mGridNeighbors[index];
            }
        }
        return Collections.emptyList();
    }
}
