// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK): shows a plain
// dialog with an "Ad" label; dismissing the dialog closes the ad.
// The ad services are not reached here. A load answers later on the main thread. An ad
// "fills" with plain placeholder content unless the system property stub.ads.fill is "false",
// in which case every load fails with
// AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.content.DialogInterface;
import android.widget.TextView;

public final class InterstitialAd {
    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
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
                loaded = MobileAds.fill();
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Dialog dialog = new Dialog(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        dialog.setContentView(label);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        dialog.show();
    }
}
