package com.daldarel.adhub;

import android.view.View;

/**
 * Result of NativeAd.loadAd: the filled ad view, which is already in the container, or an error.
 */
public interface Callback {
    void onLoadError();

    void onAdLoaded(View adView);
}
