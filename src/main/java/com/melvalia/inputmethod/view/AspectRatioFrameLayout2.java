/*
 * Measures a FrameLayout whose height is capped by an optional maximum read from layout attributes
 * and whose width can be derived from that height by a ratio set in code. onMeasure first turns an
 * AT_MOST dimension into EXACTLY when a child asks to match the parent in it. It then clamps the
 * height, recomputes the width from it, and hands the adjusted specs to FrameLayout's own
 * measuring.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

/**
 * 按最大高度和宽高比测量的FrameLayout
 */

public class AspectRatioFrameLayout2 extends FrameLayout {
    private static final String TAG = "c";
    private float aspectRatio;
    private int maxHeight;

    public AspectRatioFrameLayout2(@NonNull Context context) {
        super(context);
    }

    public AspectRatioFrameLayout2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This constructor, also reached from the two-argument one, reads maxHeight. The
        // one-argument constructor leaves it at 0, which means no height cap.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FreeBugFrameLayout);
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.FreeBugFrameLayout_frameMaxHeight, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A wrap-content frame with a MATCH_PARENT child would otherwise size to that child;
        // forcing EXACTLY makes the frame take the full offered size. One such child in a
        // dimension is enough, and children without layout params are skipped.
        if (heightMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.AT_MOST) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                FrameLayout.LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                if (layoutParams == null) {
                    continue;
                }
                if (heightMode == MeasureSpec.AT_MOST && layoutParams.height == LayoutParams.MATCH_PARENT) {
                    heightMode = MeasureSpec.EXACTLY;
                }
                if (widthMode == MeasureSpec.AT_MOST && layoutParams.width == LayoutParams.MATCH_PARENT) {
                    widthMode = MeasureSpec.EXACTLY;
                }
            }
        }
        LogUtils.log(TAG, "widthMode:" + widthMode);
        LogUtils.log(TAG, "heightMode:" + heightMode);
        LogUtils.log(TAG, "specHeight:" + specHeight);
        LogUtils.log(TAG, "maxHeight:" + maxHeight);

        // A maxHeight of 0 disables the cap; otherwise, for example, a spec height of 800 with
        // maxHeight 600 yields 600.
        specHeight = maxHeight > 0 ? Math.min(specHeight, maxHeight) : specHeight;
        LogUtils.log(TAG, "resultHeight:" + specHeight);

        LogUtils.log(TAG, "specWidth:" + specWidth);
        LogUtils.log(TAG, "aspectRatio:" + aspectRatio);
        // Width follows the already clamped height: ratio 1.5 and height 600 give width 900,
        // truncated to int. A ratio within 0.0001 of zero, including the default 0, keeps the spec
        // width.
        specWidth = Math.abs(aspectRatio) > 0.0001 ? (int) (aspectRatio * specHeight) : specWidth;
        LogUtils.log(TAG, "resultWidth:" + specWidth);
        super.onMeasure(MeasureSpec.makeMeasureSpec(specWidth, widthMode), MeasureSpec.makeMeasureSpec(specHeight, heightMode));
    }

    /**
     * Only stored here; the ratio is applied on the next measure pass.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
