/*
 * Declares a single no-argument callback, onUnityBannerLoaded, for listeners to implement.
 */
package com.daldarel.adhub.unity;

public interface UnityBannerLoadListener {
    void onUnityBannerLoaded();
}
