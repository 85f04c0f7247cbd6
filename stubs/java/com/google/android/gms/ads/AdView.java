// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK banner): a plain "Ad" label.
// The ad services are not reached here. A load answers later on the main thread. An ad
// "fills" with plain placeholder content unless the system property stub.ads.fill is "false",
// in which case every load fails with
// AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fill();
            }
        });
    }

    private void fill() {
        if (!MobileAds.fill()) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
            return;
        }
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
        addView(label);
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
