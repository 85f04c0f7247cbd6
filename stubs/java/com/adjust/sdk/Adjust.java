// Stand-in for the Adjust attribution SDK's com.adjust.sdk.Adjust: it keeps the config it was
// started with and whether the app is in the foreground; nothing is sent anywhere.
package com.adjust.sdk;

public class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
