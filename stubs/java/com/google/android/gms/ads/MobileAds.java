// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, AdMob).
// The ad services are not reached here. A load answers later on the main thread. An ad
// "fills" with plain placeholder content unless the system property stub.ads.fill is "false",
// in which case every load fails with
// AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    static boolean fill() {
        return !"false".equals(System.getProperty("stub.ads.fill"));
    }
}
