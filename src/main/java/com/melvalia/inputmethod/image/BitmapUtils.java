package com.melvalia.inputmethod.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Bitmap helpers of the custom and DIY themes.
 */
public class BitmapUtils {

    /**
     * Scales to exactly width x height; the source is kept.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Decodes the file sampled down by powers of two until both sides fit size, or null.
     */
    public static Bitmap loadScaledBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (size > 0 && (options.outWidth / sample > size || options.outHeight / sample > size)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes width and height into size[0] and size[1]; -1 each when the file is no image.
     */
    public static void readImageSize(File file, int[] size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        size[0] = options.outWidth > 0 ? options.outWidth : -1;
        size[1] = options.outHeight > 0 ? options.outHeight : -1;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
