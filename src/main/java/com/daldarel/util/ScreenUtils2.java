package com.daldarel.util;

import android.content.res.Resources;

public class ScreenUtils2 {

    /**
     * Width of the screen in pixels, in the current orientation.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
