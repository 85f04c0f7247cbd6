/*
 * Reports an SDK level: the platform SDK_INT on release builds, and one higher when the codename
 * isn't REL.
 */
package com.melvalia.inputmethod.compat;

import android.os.Build;

public final class BuildCompat {

    private static final boolean isReleaseBuild;

    static {
        isReleaseBuild = Build.VERSION.CODENAME.equals("REL");
    }

    public static final int sdkLevel =
            (isReleaseBuild ? Build.VERSION.SDK_INT : Build.VERSION.SDK_INT + 1);
}
