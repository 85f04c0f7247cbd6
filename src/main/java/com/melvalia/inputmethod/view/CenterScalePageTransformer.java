/*
 * Scales each ViewPager page about its centre. The centred page grows to the shared scale value,
 * and the scale falls linearly back to 1 at position ±1 and beyond.
 */
package com.melvalia.inputmethod.view;

import android.os.Build;
import android.view.View;

public class CenterScalePageTransformer extends BasePageTransformer {

    private static final float MIN_SCALE = 1F;
    /**
     * A static field, so setScale changes the peak scale for every instance at once.
     */
    public  static float  scale = 1.38F;

    public static void setScale(float scale) {
        CenterScalePageTransformer.scale = scale;
    }

    @Override
    public void transformPage(View page, float position) {
        if (position < -1F) {
            position = -1F;
        } else if (position > 1F) {
            position = 1F;
        }
        float factor;
        if (position < 0F) {
            factor = position + 1F;
        } else {
            factor = 1F - position;
        }
        // Interpolates between 1 and scale; e.g. with 1.38 at position 0.5 the factor is 0.5,
        // giving 1 + 0.38*0.5 = 1.19.
        float scaleFactor = MIN_SCALE + (scale - MIN_SCALE) * factor;
        float pivotX = page.getWidth() / 2F;
        float pivotY = page.getHeight() / 2F;
        page.setPivotX(pivotX);
        page.setPivotY(pivotY);
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        //系统版本小于19(Android4.4以下)时强制父布局重新layout一次
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            page.getParent().requestLayout();
        }
    }
}
