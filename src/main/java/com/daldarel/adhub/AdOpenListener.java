package com.daldarel.adhub;

/**
 * Told when a shown interstitial has closed, or could not be shown.
 */
public interface AdOpenListener {
    void onClose();
}
