package com.daldarel.adhub;

/**
 * A loaded interstitial of one ad network.
 */
public interface InterstitialAdapter {
    /**
     * @return false when the network could not show it
     */
    boolean show();
}
