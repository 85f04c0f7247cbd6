package com.daldarel.adhub;

import android.util.Log;

import com.daldarel.Sdk;
import com.daldarel.util.Logger;

/**
 * One interstitial kept loaded through the waterfall. After it is shown and closed, the next one
 * is loaded.
 */
public class InterstitialAdFetcher {

    private final static String TAG = AdHub.TAG + "." + InterstitialAdFetcher.class.getSimpleName();

    private static volatile InterstitialAdFetcher instance;

    private final static int IDLE = 0;
    private final static int LOADING = 1;
    private final static int LOAD_SUCCESS = 2;
    private final static int LOAD_FAIL = 3;
    private int status = IDLE;

    private InterstitialAdapter adapter;
    private AdLoadListener adLoadListener;
    private AdOpenListener adOpenListener;

    /**
     * Requires AdHub to be built already; the first call starts a load.
     */
    public static InterstitialAdFetcher get() {
        if (instance == null) {
            synchronized (InterstitialAdFetcher.class) {
                if (instance == null) {
                    instance = new InterstitialAdFetcher();
                }
            }
        }
        return instance;
    }

    private InterstitialAdFetcher() {
        load();
    }

    private void load() {
        if (status == LOADING) {
            Logger.log(Log.VERBOSE, TAG, "Interstitial ad is loading,please wait");
            return;
        }
        status = LOADING;
        adapter = null;
        AdHub.getBuildedInstance().getCentralLoader().loadInterstitial(new InterstitialAdapterListener() {
            @Override
            public void onLoadError() {
                status = LOAD_FAIL;
                if (adLoadListener != null) {
                    adLoadListener.onError();
                }
            }

            @Override
            public void onAdLoaded(InterstitialAdapter loaded) {
                status = LOAD_SUCCESS;
                adapter = loaded;
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
            }

            @Override
            public void onClose() {
                closed();
            }
        });
    }

    private void closed() {
        if (adOpenListener != null) {
            adOpenListener.onClose();
        }
        load();
    }

    public void setAdLoadListener(AdLoadListener listener) {
        this.adLoadListener = listener;
    }

    public void setAdOpenListener(AdOpenListener listener) {
        this.adOpenListener = listener;
    }

    /**
     * Starts a new load when none is loaded or loading.
     */
    public boolean isLoaded() {
        boolean isLoaded = status == LOAD_SUCCESS;
        if (!isLoaded && status != LOADING) {
            load();
        }
        return isLoaded;
    }

    /**
     * Shows the loaded interstitial on the main thread. When none is loaded or the network cannot
     * show it, the open listener is told at once, as if it had closed.
     */
    public void showImmediately() {
        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdapter shown = adapter;
                adapter = null;
                if (status != LOADING) {
                    status = IDLE;
                }
                if (shown == null || !shown.show()) {
                    Logger.log(Log.VERBOSE, TAG, "no interstitial to show");
                    closed();
                }
            }
        });
    }
}
