package com.daldarel.adhub.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView whose height is its width times the aspect ratio, once a ratio is set.
 */
public class AspectRatioImageView extends ImageView {
    private float aspectRatio;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * aspectRatio));
        }
    }
}
