/*
 * Scales each ViewPager page about its bottom edge. The centred page (position 0) grows to about
 * 1.1 times its size, and the scale falls linearly back to 1.0 at position ±1 and beyond.
 */
package com.melvalia.inputmethod.view;

import android.os.Build;
import android.view.View;

public class BottomScalePageTransformer extends BasePageTransformer {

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

        // factor runs from 1 at the centre to 0 at ±1; e.g. position -0.5 gives a factor of 0.5
        // and a scale of about 1.05.
        float scale = factor * 0.100000024F + 1F;

        float pivotX = page.getWidth() * page.getScaleX() / 2F;
        float pivotY = page.getHeight();
        page.setPivotX(pivotX);
        page.setPivotY(pivotY);
        page.setScaleX(scale);
        page.setScaleY(scale);
        //系统版本小于19(Android4.4以下)时强制父布局重新layout一次
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            page.getParent().requestLayout();
        }
    }
}
