package com.melvalia.inputmethod.compat;

import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * What the editor's app needs handled the old way, read from its package info.
 */
public class AppWorkaround {
    private final PackageInfo mPackageInfo;

    public AppWorkaround(final PackageInfo packageInfo) {
        mPackageInfo = packageInfo;
    }

    /**
     * True when the app targets an SDK before Jelly Bean.
     */
    public boolean isBeforeJellyBean() {
        if (mPackageInfo == null || mPackageInfo.applicationInfo == null) {
            return false;
        }
        return mPackageInfo.applicationInfo.targetSdkVersion < Build.VERSION_CODES.JELLY_BEAN;
    }
}
