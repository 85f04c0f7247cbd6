package com.melvalia.ad;

import android.content.Context;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads Facebook native ads for placements and keeps each loaded ad until AdManager shows it.
 */
public class NativeAdHelper {
    private static final String NATIVE_AD = ".NATIVE_AD";

    private Context context;
    private AdListener adListener;
    private final HashMap<String, String> placements = new HashMap<>();
    private final Map<String, NativeAd> loadedAds = new HashMap<>();

    public NativeAdHelper() {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * @param placements placement to ad type; only ".NATIVE_AD" is loaded
     */
    public void loadAds(Context context, HashMap<String, String> placements) {
        this.context = context.getApplicationContext();
        this.placements.putAll(placements);
        for (Map.Entry<String, String> entry : placements.entrySet()) {
            if (NATIVE_AD.equals(entry.getValue())) {
                preload(entry.getKey());
            }
        }
    }

    /**
     * Loads an ad for a placement this helper was given, unless one is waiting to be shown.
     */
    public void preload(final String placement) {
        if (!placements.containsKey(placement) || loadedAds.containsKey(placement)) {
            return;
        }
        final NativeAd nativeAd = new NativeAd(context, placement);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (adListener != null) {
                    adListener.onError(ad, adError);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loadedAds.put(placement, nativeAd);
                if (adListener != null) {
                    adListener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (adListener != null) {
                    adListener.onAdClicked(ad);
                }
            }
        });
        nativeAd.loadAd();
    }

    /**
     * After the showing screen is re-created, loads again the placements whose ad is gone.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            for (String placement : placements.keySet()) {
                preload(placement);
            }
        }
    }

    boolean hasAd(String placement) {
        return loadedAds.containsKey(placement);
    }

    /**
     * Hands the loaded ad over for showing; it is not kept any longer.
     */
    NativeAd takeAd(String placement) {
        return loadedAds.remove(placement);
    }
}
