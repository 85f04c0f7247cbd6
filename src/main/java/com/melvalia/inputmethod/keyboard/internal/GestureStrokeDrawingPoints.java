/*
 * Builds a gesture trail's points in three parallel lists. startStroke clears them and stores the
 * down point, and appendPoint keeps each later point only once it is far enough from the last kept
 * one.
 */
package com.melvalia.inputmethod.keyboard.internal;

import com.melvalia.inputmethod.imecontrol.gesture.IntList;

/**
 * The points of one pointer's gesture trail with their times since the first down, thinned to
 * the sampling distance of the params.
 */
public final class GestureStrokeDrawingPoints {
    private final GestureStrokeDrawingParams mParams;
    private final IntList mXCoordinates = new IntList();
    private final IntList mYCoordinates = new IntList();
    private final IntList mEventTimes = new IntList();
    private int mLastX;
    private int mLastY;
    /**
     * Number of points kept, equal to the length of each of the three lists.
     */
    private int mCount;

    public GestureStrokeDrawingPoints(final GestureStrokeDrawingParams params) {
        mParams = params;
    }

    public void startStroke(final int x, final int y, final int elapsedTime) {
        // Each stroke starts again with room for 16 entries, and mCount is zeroed so old points
        // are not counted.
        mXCoordinates.reset(16);
        mCount = 0;
        mYCoordinates.reset(16);
        mEventTimes.reset(16);
        addPoint(x, y, elapsedTime);
    }

    public void appendPoint(final int x, final int y, final int elapsedTime) {
        // A point closer than the minimum distance is dropped. With a distance of 10 and the last
        // point at (0,0), (6,8) is exactly 10 away and is kept, while (3,4) is 5 away and is
        // skipped.
        if (mCount > 0
                && Math.hypot(x - mLastX, y - mLastY) < mParams.mMinSamplingDistance) {
            return;
        }
        addPoint(x, y, elapsedTime);
    }

    private void addPoint(final int x, final int y, final int elapsedTime) {
        mXCoordinates.add(x);
        mYCoordinates.add(y);
        mEventTimes.add(elapsedTime);
        mLastX = x;
        mLastY = y;
        mCount++;
    }

    public int size() {
        return mCount;
    }
}
