package com.melvalia.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.melvalia.inputmethod.keyboard.Key;

/**
 * The enlarged label shown above a pressed key. A key with more keys gets a small dot at the
 * bottom edge, on the side the preview was pushed to at the keyboard's edge.
 */
public class KeyPreviewView extends TextView {
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mHasMoreKeys;
    private int mAlign;

    public KeyPreviewView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void bindKey(final Key key, final KeyDrawParams2 params) {
        if (params != null && params.typeface != null) {
            setTypeface(params.typeface);
        }
        setText(key.getLabel());
    }

    /**
     * @param align 0 centred, 1 at the left edge, 2 at the right edge
     */
    public void setIndicator(final boolean hasMoreKeys, final int align) {
        mHasMoreKeys = hasMoreKeys;
        mAlign = align;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (!mHasMoreKeys) {
            return;
        }
        final float radius = getHeight() / 20f;
        final float x = mAlign == 1 ? getWidth() / 4f : mAlign == 2 ? getWidth() * 3 / 4f : getWidth() / 2f;
        mIndicatorPaint.setColor(getCurrentTextColor());
        canvas.drawCircle(x, getHeight() - 2 * radius, radius, mIndicatorPaint);
    }
}
