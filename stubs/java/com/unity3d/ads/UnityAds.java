// Stand-in for com.unity3d.ads.UnityAds (Unity Ads video/interstitial ads).
// The ad services are not reached here. Unless the system property stub.ads.fill is "false",
// every placement is ready after initialize, and show() displays a plain dialog with an "Ad"
// label whose dismissal finishes the ad as SKIPPED; otherwise no placement ever becomes ready.
package com.unity3d.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

public final class UnityAds {
    private static IUnityAdsListener listener;
    private static boolean initialized;

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, SHOW_ERROR
    }

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
        initialized = true;
    }

    public static boolean isReady(String placementId) {
        return initialized && !"false".equals(System.getProperty("stub.ads.fill"));
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            if (listener != null) {
                listener.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED, placementId);
            }
            return;
        }
        Dialog dialog = new Dialog(activity);
        TextView label = new TextView(activity);
        label.setText("Ad");
        dialog.setContentView(label);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onUnityAdsFinish(placementId, FinishState.SKIPPED);
                }
            }
        });
        dialog.show();
    }
}
