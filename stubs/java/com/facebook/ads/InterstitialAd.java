// Stand-in for com.facebook.ads.InterstitialAd (Facebook Audience Network): shows a plain dialog
// with an "Ad" label; dismissing the dialog dismisses the ad.
// The ad services are not reached here. A load answers later on the main thread. An ad
// "fills" with plain placeholder content unless the system property stub.ads.fill is "false",
// in which case every load ends in AdError.NO_FILL.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class InterstitialAd extends LoadableAd<InterstitialAdListener> {
    private final Context context;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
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
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
        }
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
