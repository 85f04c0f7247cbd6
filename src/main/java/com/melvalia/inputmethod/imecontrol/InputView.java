/*
 * Root frame of the input view that holds a keyboard top padding for others to read and a loading
 * flag. While setConvertLoading(true) is in force it intercepts and consumes every touch, so no
 * child receives one; with the flag off, touches follow normal FrameLayout handling.
 */
package com.melvalia.inputmethod.imecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root of the input view. While a dictionary is being converted it takes every touch, so the
 * keyboard under the loading overlay gets none.
 */
public class InputView extends FrameLayout {
    private int mKeyboardTopPadding;
    private boolean mConvertLoading;

    public InputView(final Context context) {
        super(context);
    }

    public InputView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardTopPadding(final int keyboardTopPadding) {
        mKeyboardTopPadding = keyboardTopPadding;
    }

    public int getKeyboardTopPadding() {
        return mKeyboardTopPadding;
    }

    public void setConvertLoading(final boolean loading) {
        mConvertLoading = loading;
    }

    /**
     * Intercepting takes the gesture from the children, and onTouchEvent then returns true so the
     * rest of the stream comes here and is dropped.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return mConvertLoading || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return mConvertLoading || super.onTouchEvent(ev);
    }
}
