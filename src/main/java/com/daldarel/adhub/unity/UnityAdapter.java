/*
 * Serves interstitials from Unity Ads as one link of the waterfall; other ad kinds fall through to
 * the next link. No per-request load is made: a request succeeds only if the placement in
 * param.unityAdId is already ready, and otherwise it goes down the chain. The SDK reports through
 * this object's callbacks, so showingListener records which listener must hear the close when the
 * shown ad finishes or fails.
 */
package com.daldarel.adhub.unity;

import android.content.Context;
import android.util.Log;

import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.InterstitialAdapter;
import com.daldarel.adhub.InterstitialAdapterListener;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.adhub.loader.AdChainAdapter;
import com.daldarel.util.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Unity Ads in the waterfall: interstitials, shown over the activity given in the init config.
 * Other requests go on to the next network.
 */
public class UnityAdapter extends AdChainAdapter implements IUnityAdsListener {
    private static final String TAG = AdHub.TAG + "." + UnityAdapter.class.getSimpleName();

    private final AdHub.UnityInitConfig config;
    /**
     * Listener of the interstitial shown last; told when Unity finishes it.
     */
    private InterstitialAdapterListener showingListener;

    public UnityAdapter(Context context, AdHub.UnityInitConfig config) {
        this.config = config;
        // Initialized in the constructor with this object as the SDK listener; a request made
        // before a placement is ready falls through to the next network.
        UnityAds.initialize(config.activity, config.unityApplicationId, this, config.test);
    }

    @Override
    public void loadInterstitial(final RequestParameter param, final InterstitialAdapterListener listener) {
        // Readiness stands in for loading: no load call is made, so a placement that is not ready
        // goes straight to the next link.
        if (!UnityAds.isReady(param.unityAdId)) {
            Logger.log(Log.VERBOSE, TAG, "unity placement not ready: " + param.unityAdId);
            super.loadInterstitial(param, listener);
            return;
        }
        listener.onAdLoaded(new InterstitialAdapter() {
            @Override
            public boolean show() {
                // Checked again because the placement can stop being ready between load and show.
                if (!UnityAds.isReady(param.unityAdId)) {
                    return false;
                }
                // Set before show so that the finish callback can find this listener.
                showingListener = listener;
                UnityAds.show(config.activity, param.unityAdId);
                return true;
            }
        });
    }

    @Override
    public void onUnityAdsReady(String placementId) {
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        if (showingListener != null) {
            // Cleared before the listener is told, so a second finish or error callback cannot
            // close the same ad twice.
            InterstitialAdapterListener listener = showingListener;
            showingListener = null;
            listener.onClose();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        Logger.log(Log.VERBOSE, TAG, "unity error " + error + ": " + message);
        // Any SDK error counts as the end of the shown ad, so the fetcher is not left waiting for
        // a close; with nothing showing, it does nothing.
        onUnityAdsFinish(message, UnityAds.FinishState.ERROR);
    }
}
