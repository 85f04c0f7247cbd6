package com.daldarel.adhub;

public interface InterstitialAdapterListener {
    void onLoadError();

    void onAdLoaded(InterstitialAdapter adapter);

    /**
     * The shown interstitial was closed.
     */
    void onClose();
}
