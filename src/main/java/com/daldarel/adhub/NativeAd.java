package com.daldarel.adhub;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.daldarel.util.Logger;

/**
 * Native ad in a list row or panel: the waterfall fills the given layout and the filled view is
 * put into the container.
 */
public class NativeAd {
    private static final String TAG = AdHub.TAG + "." + NativeAd.class.getSimpleName();

    /**
     * @param param    ids to ask for; null takes the banner ids from AdHub
     * @param callback may be null
     */
    public static void loadAd(Context context, int layoutRes, final ViewGroup container,
                              RequestParameter param, final Callback callback) {
        AdHub adHub = AdHub.getBuildedInstance();
        if (adHub == null) {
            Logger.log(Log.VERBOSE, TAG, "AdHub is not built, no native ad");
            if (callback != null) {
                callback.onLoadError();
            }
            return;
        }
        if (param == null) {
            param = new RequestParameter();
            param.adUnit = adHub.getAdMobBannerId();
            param.placementId = adHub.getFbBannerId();
            param.unityAdId = adHub.getUnityBannerId();
        }
        adHub.getCentralLoader().loadNative(context, param, layoutRes, container, new AdViewAdapterListener() {
            @Override
            public void onLoadError() {
                if (callback != null) {
                    callback.onLoadError();
                }
            }

            @Override
            public void onAdLoaded(AdViewAdapter adapter) {
                View adView = adapter.getAdView();
                Util.addAdViewToContainer(adView, container);
                if (callback != null) {
                    callback.onAdLoaded(adView);
                }
            }
        });
    }
}
