package com.melvalia.inputmethod.image;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The mean colour of a bitmap.
 */
public class BitmapAverageColor {

    /**
     * Opaque mean of the red, green and blue of every pixel.
     */
    public static int averageColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long red = 0;
        long green = 0;
        long blue = 0;
        for (int pixel : pixels) {
            red += Color.red(pixel);
            green += Color.green(pixel);
            blue += Color.blue(pixel);
        }
        int count = Math.max(1, pixels.length);
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }
}
