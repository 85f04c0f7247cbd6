package com.melvalia.inputmethod.keyboard;

import android.support.annotation.Nullable;

/**
 * Finds the key under a touch point of a keyboard, the view's offsets taken off first.
 */
public class KeyDetector {
    private final int mKeyHysteresisDistanceSquared;
    private final int mKeyHysteresisDistanceForSlidingModifierSquared;

    private Keyboard mKeyboard;
    private int mCorrectionX;
    private int mCorrectionY;

    public KeyDetector() {
        this(0, 0);
    }

    /**
     * @param keyHysteresisDistance how far a finger must go past a key's edge to leave it
     * @param keyHysteresisDistanceForSlidingModifier the same while sliding from a modifier key
     */
    public KeyDetector(final float keyHysteresisDistance, final float keyHysteresisDistanceForSlidingModifier) {
        mKeyHysteresisDistanceSquared = (int) (keyHysteresisDistance * keyHysteresisDistance);
        mKeyHysteresisDistanceForSlidingModifierSquared = (int) (
                keyHysteresisDistanceForSlidingModifier * keyHysteresisDistanceForSlidingModifier);
    }

    public void setKeyboard(final Keyboard keyboard, final float correctionX, final float correctionY) {
        mKeyboard = keyboard;
        mCorrectionX = (int) correctionX;
        mCorrectionY = (int) correctionY;
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public int getTouchX(final int x) {
        return x + mCorrectionX;
    }

    public int getTouchY(final int y) {
        return y + mCorrectionY;
    }

    public int getKeyHysteresisDistanceSquared(final boolean isSlidingFromModifier) {
        return isSlidingFromModifier
                ? mKeyHysteresisDistanceForSlidingModifierSquared : mKeyHysteresisDistanceSquared;
    }

    public boolean alwaysAllowsKeySelectionByDraggingFinger() {
        return false;
    }

    /**
     * The key whose area holds the point, else the nearest key within the keyboard's proximity
     * grid, else null.
     */
    @Nullable
    public Key detectHitKey(final int x, final int y) {
        if (mKeyboard == null) {
            return null;
        }
        final int touchX = getTouchX(x);
        final int touchY = getTouchY(y);
        Key nearest = null;
        int minDistance = Integer.MAX_VALUE;
        for (final Key key : mKeyboard.getNearestKeys(touchX, touchY)) {
            if (key.isSpacer()) {
                continue;
            }
            if (key.isOnKey(touchX, touchY)) {
                return key;
            }
            final int distance = key.squaredDistanceToEdge(touchX, touchY);
            if (distance < minDistance) {
                minDistance = distance;
                nearest = key;
            }
        }
        return nearest;
    }
}
