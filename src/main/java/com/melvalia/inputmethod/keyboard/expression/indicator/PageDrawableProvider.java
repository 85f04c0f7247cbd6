package com.melvalia.inputmethod.keyboard.expression.indicator;

import android.graphics.drawable.Drawable;

/**
 * A provider from which the indicator pulls its page drawables.
 */
public interface PageDrawableProvider {

    /**
     * Gets an indicator drawable for a position.
     */
    public Drawable getIndicatorDrawable(int position);

}
