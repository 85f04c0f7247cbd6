package com.melvalia.inputmethod.keyboard.internal;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.PointerTracker;

/**
 * Detects a finger sliding up or down off the key it came down on. Such a slide types the key's
 * second character, its hint label, instead of the key itself. Each direction has its own switch
 * in {@link GestureEnabler}.
 */
public final class StringFilter {
    /**
     * How far, in key heights, the finger must travel up or down to slide.
     */
    private static final float SLIDE_THRESHOLD = 0.5f;

    private static final int SLIDE_NONE = 0;
    private static final int SLIDE_UP = 1;
    private static final int SLIDE_DOWN = 2;

    private final PointerTracker mTracker;
    private int mSlide = SLIDE_NONE;
    private Key mSlideKey;

    public StringFilter(final PointerTracker tracker) {
        mTracker = tracker;
    }

    /**
     * A more key spec that holds nothing to type.
     */
    public static boolean isFiltered(final String spec) {
        return spec == null || TextUtils.isEmpty(spec.trim());
    }

    public void onEvent(final MotionEvent me) {
        final int action = me.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            resetSlide();
        }
    }

    public void updateSlideKey(final Key key) {
        if (!isSliding()) {
            mSlideKey = key;
        }
    }

    /**
     * Starts a slide when the finger, still on or near the key it came down on, has moved more
     * up or down than sideways by half a key height, and the key has a second character.
     */
    public boolean detectSlide(final Key currentKey, final Key newKey, final int keyX, final int keyY,
                               final int x, final int y) {
        if (currentKey == null || TextUtils.isEmpty(currentKey.getHintLabel())) {
            return false;
        }
        final int dx = x - keyX;
        final int dy = y - keyY;
        if (Math.abs(dy) < currentKey.getHeight() * SLIDE_THRESHOLD || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        final GestureEnabler enabler = GestureEnabler.getInstance();
        if (dy < 0 && enabler.isSwipeUpEnabled()) {
            mSlide = SLIDE_UP;
        } else if (dy > 0 && enabler.isSwipeDownEnabled()) {
            mSlide = SLIDE_DOWN;
        } else {
            return false;
        }
        mSlideKey = currentKey;
        return true;
    }

    public boolean isSliding() {
        return mSlide != SLIDE_NONE;
    }

    public boolean isSlidingUp() {
        return mSlide == SLIDE_UP;
    }

    public boolean isSlidingDown() {
        return mSlide == SLIDE_DOWN;
    }

    /**
     * The text the slide types for the key, or null when the key has none or no slide is on.
     */
    public String getSlideText(final Key key) {
        if (!isSliding() || key == null || key != mSlideKey) {
            return null;
        }
        final String hint = key.getHintLabel();
        return TextUtils.isEmpty(hint) ? null : hint;
    }

    public void resetSlide() {
        mSlide = SLIDE_NONE;
        mSlideKey = mTracker.getKey();
    }
}
