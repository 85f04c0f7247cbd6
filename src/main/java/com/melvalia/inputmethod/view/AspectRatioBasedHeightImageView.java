/*
 * An ImageView that sets its own width from the height it is given. After the normal measurement,
 * any nonzero ratio makes the width equal that height times the ratio. The default ratio of 0
 * keeps the ImageView's own measurement.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioBasedHeightImageView extends ImageView {
    private float aspectRatio;

    /**
     * Only stores the value; it takes effect on the next measure pass.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public AspectRatioBasedHeightImageView(Context context) {
        super(context);
    }

    public AspectRatioBasedHeightImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (Math.abs(aspectRatio) > 0.0001) {
            // Reads the height from the incoming spec rather than the measured height; e.g. 200 px
            // at ratio 1.5 gives a width of 300.
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int newWidth = (int) (height * aspectRatio);
            setMeasuredDimension(newWidth, height);
        }
    }


}
