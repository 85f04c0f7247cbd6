/*
 * Collects gesture samples in four parallel int arrays that share one count, mSize. addPointer
 * writes at that index and doubles all four arrays when they are full. reset only zeroes the
 * count, so the arrays are reused. The getters return the live backing arrays, which are usually
 * longer than mSize. Readers must take getPointerSize as the valid length and fetch the arrays
 * again after an add, because growth replaces them.
 */
package com.android.inputmethod.latin.common;

import java.util.Arrays;

/** The points of a gesture: for each, x, y, the pointer's id and the time, in the order added. */
public final class InputPointers {

    private int[] mXCoordinates;
    private int[] mYCoordinates;
    private int[] mPointerIds;
    private int[] mTimes;
    private int mSize;

    public InputPointers(int defaultCapacity) {
        // At least 1, so the doubling in addPointer never leaves the capacity at 0.
        int capacity = Math.max(defaultCapacity, 1);
        mXCoordinates = new int[capacity];
        mYCoordinates = new int[capacity];
        mPointerIds = new int[capacity];
        mTimes = new int[capacity];
    }

    public void addPointer(int x, int y, int pointerId, int time) {
        if (mSize == mXCoordinates.length) {
            // A full capacity of 4 becomes 8; all four arrays grow together so one index still
            // means one sample.
            int capacity = mSize * 2;
            mXCoordinates = Arrays.copyOf(mXCoordinates, capacity);
            mYCoordinates = Arrays.copyOf(mYCoordinates, capacity);
            mPointerIds = Arrays.copyOf(mPointerIds, capacity);
            mTimes = Arrays.copyOf(mTimes, capacity);
        }
        mXCoordinates[mSize] = x;
        mYCoordinates[mSize] = y;
        mPointerIds[mSize] = pointerId;
        mTimes[mSize] = time;
        mSize++;
    }

    public void reset() {
        mSize = 0;
    }

    public int getPointerSize() {
        return mSize;
    }

    public int[] getXCoordinates() {
        return mXCoordinates;
    }

    public int[] getYCoordinates() {
        return mYCoordinates;
    }

    public int[] getPointerIds() {
        return mPointerIds;
    }

    public int[] getTimes() {
        return mTimes;
    }
}
