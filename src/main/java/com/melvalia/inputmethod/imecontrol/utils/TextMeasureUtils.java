package com.melvalia.inputmethod.imecontrol.utils;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Sizes of text drawn with a paint.
 */
public class TextMeasureUtils {
    private static final char[] REFERENCE_CHAR = {'M'};
    private static final Rect bounds = new Rect();

    /**
     * Height of the reference character "M".
     */
    public static float getCharHeight(Paint paint) {
        synchronized (bounds) {
            paint.getTextBounds(REFERENCE_CHAR, 0, 1, bounds);
            return bounds.height();
        }
    }

    /**
     * Width of the reference character "M".
     */
    public static float getCharWidth(Paint paint) {
        synchronized (bounds) {
            paint.getTextBounds(REFERENCE_CHAR, 0, 1, bounds);
            return bounds.width();
        }
    }

    public static float getTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }
}
