package com.daldarel.adhub;

/**
 * Told when a fetcher's ad has loaded or failed to load.
 */
public interface AdLoadListener {
    void onLoaded();

    void onError();
}
