// Stand-in for com.facebook.ads.Ad (Facebook Audience Network).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
