package com.melvalia.ad;

import android.app.Activity;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the Facebook native ads that the added NativeAdHelpers have loaded, one showing per ad.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private final List<NativeAdHelper> helpers = new ArrayList<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void addAdHelper(NativeAdHelper helper) {
        helpers.add(helper);
    }

    /**
     * The helper added last, or null before any was added.
     */
    public NativeAdHelper getAdLoader() {
        return helpers.isEmpty() ? null : helpers.get(helpers.size() - 1);
    }

    public boolean hasAd(String placement) {
        return findHelper(placement) != null;
    }

    /**
     * Fills the display with the loaded ad of the placement and registers its view for clicks.
     *
     * @return false when no ad is loaded for the placement
     */
    public boolean bindNativeAd(Activity activity, String placement, AdDisplay display) {
        NativeAdHelper helper = findHelper(placement);
        if (helper == null) {
            return false;
        }
        NativeAd nativeAd = helper.takeAd(placement);
        display.setTitle(nativeAd.getAdTitle());
        display.setBody(nativeAd.getAdBody());
        display.setCallToAction(nativeAd.getAdCallToAction());
        display.setSocialContext(nativeAd.getAdSocialContext());
        display.setNativeAd(nativeAd);
        display.addAdChoicesView(new AdChoicesView(activity, nativeAd, true));
        nativeAd.registerViewForInteraction(display.getAdView());
        return true;
    }

    private NativeAdHelper findHelper(String placement) {
        for (NativeAdHelper helper : helpers) {
            if (helper.hasAd(placement)) {
                return helper;
            }
        }
        return null;
    }
}
