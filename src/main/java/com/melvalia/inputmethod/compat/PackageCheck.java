/*
 * Reports every package as untrusted: isTrustedPackage returns false for any input.
 */
package com.melvalia.inputmethod.compat;

import android.content.pm.PackageInfo;

public class PackageCheck {
    public static boolean isTrustedPackage(PackageInfo packageInfo) {
        return false;
    }
}
