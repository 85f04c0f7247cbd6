/*
 * Relative layout that shows its enabled state as a solid background colour and keeps redrawing
 * while a view animation runs. setEnabled swaps between enabledColor, which is 0 until a subclass
 * sets it, and a light grey disabled colour. The animation callbacks toggle a flag that onDraw
 * checks.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EnableTintLayout extends RelativeLayout {

    protected final Context context;

    protected int disabledColor = Color.parseColor("#E2E2E2");
    protected int enabledColor;
    public boolean highlighted = false;

    boolean animating = false;

    public EnableTintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackgroundColor(enabledColor);
        } else {
            setBackgroundColor(disabledColor);
        }
        invalidate();
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Invalidating from onDraw requests another frame each time, so redraws continue until
        // onAnimationEnd clears the flag.
        if (animating) {
            invalidate();
        }
    }
}
