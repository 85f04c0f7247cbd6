/*
 * Holds a type code with an optional source bitmap, drawable and path. It can only be created
 * through the nested Builder, since the constructor is private. The Builder takes the type up
 * front, each setter returns the builder for chaining, and build copies the current values into a
 * new DiyBean2. Any field never set stays null.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class DiyBean2 {
    public int type;
    public Bitmap srcBitmap;
    public Drawable drawable;
    public String path;

    private DiyBean2(int type, Bitmap srcBitmap, Drawable drawable, String path) {
        this.type = type;
        this.srcBitmap = srcBitmap;
        this.drawable = drawable;
        this.path = path;
    }

    public static class Builder {

        private int type;
        private Bitmap srcBitmap;
        private Drawable drawable;
        private String path;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setSrcBitmap(Bitmap srcBitmap) {
            this.srcBitmap = srcBitmap;
            return this;
        }

        public Builder setDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several beans.
         */
        public DiyBean2 build() {
            return new DiyBean2(type, srcBitmap, drawable, path);
        }
    }
}
