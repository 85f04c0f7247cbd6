/*
 * Enumerates native-ad error kinds as plain constants carrying no numeric code or message.
 */
package com.mobile.adsdk.entity;

public enum NativeErrorCode {
    UNKNOWN,
    LOAD_AD_FAILED,
    NET_WORK_ERROR,
    INTERNAL_ERROR,
    CONFIG_ERROR
}
