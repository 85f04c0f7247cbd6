// Stand-in for com.facebook.ads.R (Facebook Audience Network resources): the two ids the code
// looks up, pointing at the app's own ids of the same names.
package com.facebook.ads;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int ad_container = com.hitap.inputmethod.R.id.ad_container;
        public static final int toolbar = com.hitap.inputmethod.R.id.toolbar;

        private id() {
        }
    }
}
