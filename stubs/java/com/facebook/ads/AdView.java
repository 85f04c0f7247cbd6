// Stand-in for com.facebook.ads.AdView (Facebook Audience Network banner): a plain "Ad" label.
// The ad services are not reached here. A load answers later on the main thread. An ad
// "fills" with plain placeholder content unless the system property stub.ads.fill is "false",
// in which case every load ends in AdError.NO_FILL.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fill();
            }
        });
    }

    private void fill() {
        if (!AdSettings.fill()) {
            if (adListener != null) {
                adListener.onError(AdView.this, AdError.NO_FILL);
            }
            return;
        }
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
        addView(label);
        if (adListener != null) {
            adListener.onAdLoaded(AdView.this);
        }
    }

    @Override
    public void destroy() {
        removeAllViews();
    }
}
