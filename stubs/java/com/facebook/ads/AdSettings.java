// Stand-in for com.facebook.ads.AdSettings (Facebook Audience Network).
// The ad services are not reached here. A load answers later on the main thread. An ad
// "fills" with plain placeholder content unless the system property stub.ads.fill is "false",
// in which case every load ends in AdError.NO_FILL.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }

    static boolean fill() {
        return !"false".equals(System.getProperty("stub.ads.fill"));
    }
}
