/*
 * Tints a GradientDrawable with one of four fixed colours chosen by index, cycling every four, and
 * returns the same drawable.
 */
package com.melvalia.inputmethod.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class GradientColorUtils {

    public static Drawable applyPaletteColor(GradientDrawable dr, int index) {
        // Index 5 gives 5 % 4 = 1, the second colour. A negative index leaves a negative remainder
        // that matches no case, so the colour stays unchanged.
        switch (index % 4) {
            case 0:
                dr.setColor(Color.parseColor("#c5c2c5"));
                break;
            case 1:
                dr.setColor(Color.parseColor("#b5e7c5"));
                break;
            case 2:
                dr.setColor(Color.parseColor("#dbcde3"));
                break;
            case 3:
                dr.setColor(Color.parseColor("#a1c9e3"));
                break;
        }
        return dr;
    }
}
