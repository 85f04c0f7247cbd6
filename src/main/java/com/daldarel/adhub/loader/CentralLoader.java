/*
 * Entry point for ad requests. Each method starts the request at the first element of the chain
 * list, and the links pass it along through their own next references. An empty chain, the state
 * before setChain is called, fails the listener at once. Interstitial ids are read from AdHub on
 * each call, while banner and native callers supply their own RequestParameter.
 */
package com.daldarel.adhub.loader;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.AdViewAdapterListener;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.InterstitialAdapterListener;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts each request at the first network of the chain that AdHub built from remote config.
 */
public class CentralLoader {
    private static final String TAG = AdHub.TAG + "." + CentralLoader.class.getSimpleName();

    private final AdHub adHub;
    private List<AdChainAdapter> chain = new ArrayList<>();

    public CentralLoader(AdHub adHub) {
        this.adHub = adHub;
    }

    /**
     * The list is stored as given; only its first element is used, because the links are joined by
     * setNext.
     */
    public void setChain(List<AdChainAdapter> chain) {
        this.chain = chain;
    }

    public void loadBanner(RequestParameter param, BannerSize size, AdViewAdapterListener listener) {
        // An empty chain fails at once and logs, so the listener is still answered.
        if (chain.isEmpty()) {
            Logger.log(Log.VERBOSE, TAG, "no ad network in the chain");
            listener.onLoadError();
            return;
        }
        chain.get(0).loadBanner(param, size, listener);
    }

    public void loadInterstitial(InterstitialAdapterListener listener) {
        if (chain.isEmpty()) {
            Logger.log(Log.VERBOSE, TAG, "no ad network in the chain");
            listener.onLoadError();
            return;
        }
        // Built fresh for each load with one id per network, so each link reads the field it uses.
        RequestParameter param = new RequestParameter();
        param.adUnit = adHub.getAdMobInterstitialId();
        param.placementId = adHub.getFbInterstitialId();
        param.unityAdId = adHub.getUnityInterstitialId();
        chain.get(0).loadInterstitial(param, listener);
    }

    public void loadNative(Context context, RequestParameter param, int layoutRes, ViewGroup parent,
                           AdViewAdapterListener listener) {
        if (chain.isEmpty()) {
            Logger.log(Log.VERBOSE, TAG, "no ad network in the chain");
            listener.onLoadError();
            return;
        }
        chain.get(0).loadNative(context, param, layoutRes, parent, listener);
    }
}
