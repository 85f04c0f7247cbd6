/*
 * Wraps one Bitmap in a public field, which getBitmap also returns.
 */
package com.melvalia.inputmethod.event;

import android.graphics.Bitmap;

public class BitmapHolder {

    public Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
