// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, AdMob).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
