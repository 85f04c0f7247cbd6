/*
 * Holds each supported image ratio as a float quotient, such as 19/10 giving 1.9.
 */
package com.mobile.adsdk.entity;

public enum ImageRatioType {
    RATIO_1_TO_1(1.0f),
    RATIO_19_TO_10(1.9f);

    private float value;

    ImageRatioType(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
