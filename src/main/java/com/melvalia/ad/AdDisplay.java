package com.melvalia.ad;

import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

/**
 * A screen that shows one native ad; AdManager.bindNativeAd fills it.
 */
public interface AdDisplay {
    void setCallToAction(String callToAction);

    void setTitle(String title);

    void setBody(String body);

    void setSocialContext(String socialMessage);

    ImageView getIconView();

    void setNativeAd(NativeAd nativeAd);

    void addAdChoicesView(AdChoicesView adChoicesView);

    /**
     * The view that takes the ad's clicks.
     */
    View getAdView();
}
