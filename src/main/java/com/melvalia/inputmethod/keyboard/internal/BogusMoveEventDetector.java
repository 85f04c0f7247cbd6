package com.melvalia.inputmethod.keyboard.internal;

import android.content.res.Resources;

/**
 * Tells a real slide from the jitter some touch screens report between a down and an up: a
 * move that stays close to where the finger came down, after little travel.
 */
public final class BogusMoveEventDetector {
    /**
     * Travel, in key widths, under which a move counts as jitter.
     */
    private static final float BOGUS_MOVE_ACCUMULATED_DISTANCE_THRESHOLD = 0.53f;
    /**
     * Distance from the down point, in key diagonals, under which a move counts as jitter.
     */
    private static final float BOGUS_MOVE_RADIUS_THRESHOLD = 0.1f;

    private static int sMinRadius;

    private int mAccumulatedDistanceThreshold;
    private int mRadiusThreshold;

    private int mAccumulatedDistanceFromDownKey;
    private int mActualDownX;
    private int mActualDownY;

    public static void init(final Resources res) {
        sMinRadius = (int) (2 * res.getDisplayMetrics().density);
    }

    public void setKeyboardGeometry(final int keyWidth, final int keyHeight) {
        final float keyDiagonal = (float) Math.hypot(keyWidth, keyHeight);
        mAccumulatedDistanceThreshold = (int) (keyDiagonal * BOGUS_MOVE_ACCUMULATED_DISTANCE_THRESHOLD);
        mRadiusThreshold = Math.max(sMinRadius, (int) (keyDiagonal * BOGUS_MOVE_RADIUS_THRESHOLD));
    }

    public void reset() {
        mAccumulatedDistanceFromDownKey = 0;
    }

    public void setVirtualDownPoint(final int x, final int y) {
        mActualDownX = x;
        mActualDownY = y;
    }

    public void addMoveDistance(final int distance) {
        mAccumulatedDistanceFromDownKey += distance;
    }

    public int getDistanceFromDownPoint(final int x, final int y) {
        return (int) Math.hypot(x - mActualDownX, y - mActualDownY);
    }

    public int getVirtualDownDistance() {
        return mAccumulatedDistanceFromDownKey;
    }

    public boolean isBogusDownMoveUp(final int x, final int y) {
        return mAccumulatedDistanceFromDownKey < mAccumulatedDistanceThreshold
                && getDistanceFromDownPoint(x, y) < mRadiusThreshold;
    }

    public boolean isProximateBogusMove(final int x, final int y) {
        return getDistanceFromDownPoint(x, y) < mRadiusThreshold;
    }
}
