package com.daldarel.adhub.loader;

import android.content.Context;
import android.view.ViewGroup;

import com.daldarel.adhub.AdViewAdapter;
import com.daldarel.adhub.AdViewAdapterListener;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.InterstitialAdapter;
import com.daldarel.adhub.InterstitialAdapterListener;
import com.daldarel.adhub.RequestParameter;

/**
 * One ad network in the waterfall. A network that cannot serve a request, or fails to load it,
 * hands the request to the next network; the listener hears an error only when the last one fails.
 * Networks override the kinds of ad they serve.
 */
public abstract class AdChainAdapter {
    private AdChainAdapter next;

    public void setNext(AdChainAdapter next) {
        this.next = next;
    }

    public void loadBanner(RequestParameter param, BannerSize size, AdViewAdapterListener listener) {
        if (next != null) {
            next.loadBanner(param, size, listener);
        } else {
            listener.onLoadError();
        }
    }

    public void loadInterstitial(RequestParameter param, InterstitialAdapterListener listener) {
        if (next != null) {
            next.loadInterstitial(param, listener);
        } else {
            listener.onLoadError();
        }
    }

    /**
     * Loads a native ad and fills layoutRes with it; the filled view is handed over as the banner
     * of an AdViewAdapter.
     */
    public void loadNative(Context context, RequestParameter param, int layoutRes, ViewGroup parent,
                           AdViewAdapterListener listener) {
        if (next != null) {
            next.loadNative(context, param, layoutRes, parent, listener);
        } else {
            listener.onLoadError();
        }
    }
}
