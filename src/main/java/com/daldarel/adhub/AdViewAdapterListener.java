/*
 * Result of a banner or native load through the network chain: an error, or the loaded adapter.
 */
package com.daldarel.adhub;

public interface AdViewAdapterListener {
    void onLoadError();

    void onAdLoaded(AdViewAdapter adapter);
}
