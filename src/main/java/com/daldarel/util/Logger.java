package com.daldarel.util;

import android.util.Log;

/**
 * Log output of the ad, billing and game code. Plain messages are written only while debugging is
 * on (set by Sdk.init); errors and warnings always are.
 */
public class Logger {

    public static boolean debug;

    /**
     * level is an android.util.Log priority, or a module number (8 game, 16 billing) that is
     * written at debug priority.
     */
    public static void log(int level, String tag, String msg) {
        if (debug) {
            Log.println(level <= Log.ASSERT ? level : Log.DEBUG, tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
