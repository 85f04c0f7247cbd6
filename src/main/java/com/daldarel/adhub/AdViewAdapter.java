package com.daldarel.adhub;

import android.view.View;

/**
 * A loaded banner of one ad network.
 */
public interface AdViewAdapter {
    View getAdView();

    void close();

    void destroy();
}
