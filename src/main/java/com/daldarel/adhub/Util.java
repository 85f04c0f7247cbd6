package com.daldarel.adhub;

import android.view.View;
import android.view.ViewGroup;

public class Util {

    /**
     * Moves the ad view into the container, replacing what the container showed. The view is
     * taken out of its old parent first, since a cached ad view may still sit in a recycled row.
     */
    public static void addAdViewToContainer(View adView, ViewGroup container) {
        if (adView.getParent() == container) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }
}
