/*
 * Clips everything the children draw to a rounded rectangle the size of this view, with the corner
 * radius read from the layout. onSizeChanged rebuilds the clip path whenever the size changes, and
 * dispatchDraw applies that path around the children's drawing only.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.hitap.inputmethod.R;

public class RoundCornerFrameLayout extends AspectRatioFrameLayout2 {

    private final Path path = new Path();

    private float cornerRadius = 0.0f;

    public RoundCornerFrameLayout(final Context context) {
        this(context, null);
    }

    public RoundCornerFrameLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The radius is a dimension in pixels and defaults to 0, which gives square corners.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerFrameLayout, 0, 0);
        try {
            cornerRadius = typedArray.getDimension(R.styleable.RoundCornerFrameLayout_roundCornerRadius, 0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The path is reused, so it must be reset first; otherwise each resize would add another
        // rectangle to the old ones.
        path.reset();
        final RectF rect = new RectF(0, 0, w, h);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void dispatchDraw(@NonNull final Canvas canvas) {
        // Saving first lets restoreToCount remove the clip, so it does not affect anything drawn
        // after the children.
        final int count = canvas.save();
        canvas.clipPath(path);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(count);
    }
}
