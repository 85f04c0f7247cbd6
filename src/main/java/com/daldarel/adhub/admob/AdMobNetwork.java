/*
 * Wraps AdMob banner and interstitial loading as one link of the AdChainAdapter waterfall. Each
 * load builds a fresh ad object from param.adUnit and reports success to the listener through an
 * adapter. On failure it calls the superclass method, which passes the same request to the next
 * network or reports the error. Native loading is not overridden, so native requests go straight
 * to the next link.
 */
package com.daldarel.adhub.admob;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.AdViewAdapter;
import com.daldarel.adhub.AdViewAdapterListener;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.InterstitialAdapter;
import com.daldarel.adhub.InterstitialAdapterListener;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.adhub.loader.AdChainAdapter;
import com.daldarel.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob in the waterfall: banners and interstitials. Native requests go on to the next network.
 */
public class AdMobNetwork extends AdChainAdapter {
    private static final String TAG = AdHub.TAG + "." + AdMobNetwork.class.getSimpleName();

    private final Context context;

    public AdMobNetwork(Context context) {
        this.context = context;
    }

    @Override
    public void loadBanner(final RequestParameter param, final BannerSize size, final AdViewAdapterListener listener) {
        // A fresh AdView for every request, built with the stored context; its size stays BANNER
        // whatever BannerSize was asked for.
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(param.adUnit);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded(new AdViewAdapter() {
                    @Override
                    public View getAdView() {
                        return adView;
                    }

                    // Nothing to do when an AdMob banner is closed; only destroy releases it.
                    @Override
                    public void close() {
                    }

                    @Override
                    public void destroy() {
                        adView.destroy();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.log(Log.VERBOSE, TAG, "banner failed to load, code " + errorCode);
                // Calls super, not this, so the request moves to the next link instead of retrying
                // AdMob.
                AdMobNetwork.super.loadBanner(param, size, listener);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void loadInterstitial(final RequestParameter param, final InterstitialAdapterListener listener) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(param.adUnit);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded(new InterstitialAdapter() {
                    @Override
                    public boolean show() {
                        // The ad may no longer be loaded by the time show runs; returning false
                        // lets InterstitialAdFetcher treat it as closed and load again.
                        if (!interstitialAd.isLoaded()) {
                            return false;
                        }
                        interstitialAd.show();
                        return true;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.log(Log.VERBOSE, TAG, "interstitial failed to load, code " + errorCode);
                AdMobNetwork.super.loadInterstitial(param, listener);
            }

            @Override
            public void onAdClosed() {
                // Closing the shown ad is what makes InterstitialAdFetcher load the next one.
                listener.onClose();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
