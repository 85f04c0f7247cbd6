// Stand-in for the Adjust attribution SDK's com.adjust.sdk.AdjustReferrerReceiver: it keeps the
// install referrer it is given instead of sending it to Adjust.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    private static String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            lastReferrer = referrer;
        }
    }

    public static String getLastReferrer() {
        return lastReferrer;
    }
}
