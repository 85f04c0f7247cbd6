/*
 * Maps each ad slot kind to a fixed integer code, returned unchanged by getValue.
 */
package com.mobile.adsdk.entity;

public enum AdSlotType {
    AD_BANNER(8),
    AD_INTERSTITIAL(6),
    AD_SPLASH(4),
    AD_NATIVE(20);

    private int value;

    AdSlotType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
