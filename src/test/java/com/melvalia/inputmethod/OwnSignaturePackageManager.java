package com.melvalia.inputmethod;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host gives the app's package a signature of its own, as an installed package has one, so
 * the signature checks run as they do on a device (and refuse: this is not the maker's signature).
 * Robolectric's package has none, and the checks would fail on an empty digest instead.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class OwnSignaturePackageManager extends ShadowApplicationPackageManager {
    static final Signature OWN_SIGNATURE = new Signature(new byte[]{0x30, 0x31, 0x32, 0x33});

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[]{OWN_SIGNATURE};
        }
        return info;
    }
}
