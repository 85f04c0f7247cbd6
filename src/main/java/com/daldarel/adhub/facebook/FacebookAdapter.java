/*
 * Serves banners, interstitials and native ads from Facebook Audience Network as one link of the
 * AdChainAdapter waterfall, using param.placementId. Each load creates a new Audience Network
 * object and reports a loaded ad through an AdViewAdapter or an InterstitialAdapter. On error it
 * calls the superclass, which hands the same request to the next link or reports failure. Native
 * ads are inflated from the caller's layout and bound field by field. viewAdapter ties the view
 * that is shown to the ad object whose destroy releases it.
 */
package com.daldarel.adhub.facebook;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.AdViewAdapter;
import com.daldarel.adhub.AdViewAdapterListener;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.InterstitialAdapter;
import com.daldarel.adhub.InterstitialAdapterListener;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.adhub.loader.AdChainAdapter;
import com.daldarel.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.hitap.inputmethod.R;

/**
 * Facebook Audience Network in the waterfall: banners, interstitials and native ads.
 */
public class FacebookAdapter extends AdChainAdapter {
    private static final String TAG = AdHub.TAG + "." + FacebookAdapter.class.getSimpleName();

    private final Context context;

    public FacebookAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void loadBanner(final RequestParameter param, final BannerSize size, final AdViewAdapterListener listener) {
        // Fixed 50 dp height; the requested BannerSize is not read.
        final AdView adView = new AdView(context, param.placementId, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(Log.VERBOSE, TAG, "banner error: " + adError.getErrorMessage());
                // super passes the request down the chain instead of retrying this network.
                FacebookAdapter.super.loadBanner(param, size, listener);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The banner is both the view that is shown and the ad that destroy releases.
                listener.onAdLoaded(viewAdapter(adView, adView));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        adView.loadAd();
    }

    @Override
    public void loadInterstitial(final RequestParameter param, final InterstitialAdapterListener listener) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, param.placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Destroyed after it is dismissed and before onClose, because the onClose that
                // follows makes the fetcher request a new interstitial, which builds a fresh
                // object.
                interstitialAd.destroy();
                listener.onClose();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(Log.VERBOSE, TAG, "interstitial error: " + adError.getErrorMessage());
                FacebookAdapter.super.loadInterstitial(param, listener);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(new InterstitialAdapter() {
                    @Override
                    public boolean show() {
                        // False when the ad is no longer loaded or the SDK refuses to show it, so
                        // the fetcher reports a close and loads again.
                        return interstitialAd.isAdLoaded() && interstitialAd.show();
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void loadNative(final Context context, final RequestParameter param, final int layoutRes,
                           final ViewGroup parent, final AdViewAdapterListener listener) {
        // The context parameter shadows the field, so the ad and its inflated views use the
        // caller's context.
        final NativeAd nativeAd = new NativeAd(context, param.placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(Log.VERBOSE, TAG, "native error: " + adError.getErrorMessage());
                FacebookAdapter.super.loadNative(context, param, layoutRes, parent, listener);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Binding waits for the load, because the title, body and media come from the
                // loaded ad.
                listener.onAdLoaded(viewAdapter(bindNative(context, nativeAd, layoutRes, parent), nativeAd));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Fills the views of the layout that it has; a layout may leave any of them out.
     */
    private View bindNative(Context context, NativeAd nativeAd, int layoutRes, ViewGroup parent) {
        // attachToRoot is false: the view takes the parent's layout params but is added later by
        // Util.addAdViewToContainer.
        View adView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        TextView title = (TextView) adView.findViewById(R.id.native_ad_title);
        if (title != null) {
            title.setText(nativeAd.getAdTitle());
        }
        TextView body = (TextView) adView.findViewById(R.id.native_ad_body);
        if (body != null) {
            body.setText(nativeAd.getAdBody());
        }
        TextView callToAction = (TextView) adView.findViewById(R.id.native_ad_call_to_action);
        if (callToAction != null) {
            callToAction.setText(nativeAd.getAdCallToAction());
        }
        MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
        if (mediaView != null) {
            mediaView.setNativeAd(nativeAd);
        }
        ViewGroup adChoices = (ViewGroup) adView.findViewById(R.id.ad_choices_view);
        if (adChoices != null) {
            // The AdChoices badge goes into a holder that the layout provides; a layout without
            // one shows no badge.
            adChoices.addView(new AdChoicesView(context, nativeAd, true));
        }
        // Registers the whole inflated view for the ad's clicks and impressions, after its fields
        // have been filled.
        nativeAd.registerViewForInteraction(adView);
        return adView;
    }

    /**
     * view is what is shown and ad is what destroy releases; for a banner both are the same
     * AdView.
     */
    private static AdViewAdapter viewAdapter(final View view, final Ad ad) {
        return new AdViewAdapter() {
            @Override
            public View getAdView() {
                return view;
            }

            @Override
            public void close() {
            }

            @Override
            public void destroy() {
                ad.destroy();
            }
        };
    }
}
