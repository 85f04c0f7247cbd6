package com.melvalia.inputmethod.keyboard.internal;

import android.content.res.TypedArray;

import com.hitap.inputmethod.R;

/**
 * When a stroke over the keys counts as a gesture: long enough, fast enough and not right after
 * fast typing. Distances are in key widths, speeds in key widths per second.
 */
public final class GestureStrokeRecognitionParams {
    public final int mTypingTimeWindow;
    public final int mRecognitionMinimumTime;
    public final float mRecognitionSpeedThreshold;
    public final int mRecognitionUpdateTime;
    public final float mStartMinimumDistance;
    public final float mSamplingMinimumDistance;

    public GestureStrokeRecognitionParams(final TypedArray mainKeyboardViewAttr) {
        mTypingTimeWindow = mainKeyboardViewAttr.getInt(
                R.styleable.MainKeyboardView_gestureStaticTimeThresholdAfterFastTyping, 350);
        mRecognitionMinimumTime = mainKeyboardViewAttr.getInt(
                R.styleable.MainKeyboardView_gestureRecognitionMinimumTime, 100);
        mRecognitionSpeedThreshold = mainKeyboardViewAttr.getFloat(
                R.styleable.MainKeyboardView_gestureRecognitionSpeedThreshold, 5.5f);
        mRecognitionUpdateTime = mainKeyboardViewAttr.getInt(
                R.styleable.MainKeyboardView_gestureRecognitionUpdateTime, 100);
        mStartMinimumDistance = mainKeyboardViewAttr.getFloat(
                R.styleable.MainKeyboardView_gestureStartMinimumDistance, 0.5f);
        mSamplingMinimumDistance = mainKeyboardViewAttr.getFloat(
                R.styleable.MainKeyboardView_gestureSamplingMinimumDistance, 0.08f);
    }
}
