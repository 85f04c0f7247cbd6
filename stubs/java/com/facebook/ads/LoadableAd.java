// Part of the Facebook Audience Network stand-in (not a class of the SDK): the load that
// InterstitialAd and NativeAd share. The ad services are not reached here. A load answers later
// on the main thread. An ad "fills" unless the system property stub.ads.fill is "false", in which
// case every load ends in AdError.NO_FILL.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class LoadableAd<L extends AdListener> implements Ad {
    L adListener;
    boolean loaded;

    public void setAdListener(L adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = AdSettings.fill();
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded(LoadableAd.this);
                } else {
                    adListener.onError(LoadableAd.this, AdError.NO_FILL);
                }
            }
        });
    }
}
