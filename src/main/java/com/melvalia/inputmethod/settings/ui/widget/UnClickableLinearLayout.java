/*
 * Consumes every touch that reaches this layout without acting on it. Children still receive
 * events first, but taps on empty areas never pass through to views behind it.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class UnClickableLinearLayout extends LinearLayout {
    public UnClickableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UnClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnClickableLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true ;
    }
}
