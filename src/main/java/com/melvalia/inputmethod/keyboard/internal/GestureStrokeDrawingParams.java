package com.melvalia.inputmethod.keyboard.internal;

import android.content.res.TypedArray;

import com.hitap.inputmethod.R;

/**
 * How densely a gesture trail keeps its points, in pixels.
 */
public final class GestureStrokeDrawingParams {
    public final int mMinSamplingDistance;

    public GestureStrokeDrawingParams(final TypedArray mainKeyboardViewAttr) {
        mMinSamplingDistance = mainKeyboardViewAttr.getDimensionPixelSize(
                R.styleable.MainKeyboardView_gestureTrailMinSamplingDistance, 0);
    }
}
