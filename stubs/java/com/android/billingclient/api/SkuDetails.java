// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library 1.x): used as
// a type only; the stand-in store has no products.
package com.android.billingclient.api;

public class SkuDetails {
    private SkuDetails() {
    }
}
