/*
 * Thin wrappers over android.util.Log. Each method passes the message through String.valueOf, so a
 * null message is logged as the text "null". The long names (debug, verbose, info, error) and log
 * forward to the short ones, and b logs at error level just like e.
 */
package com.melvalia.inputmethod.util;

import android.util.Log;
import android.view.MotionEvent;

import java.util.Arrays;

/**
 * The app's log calls. The one-letter names are the levels the callers use: a = warn with an
 * optional error, b = error.
 */
public class LogUtils {
    public static boolean DEBUG = false;

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String msg) {
        // Uses "LogUtils" as the tag when the caller gives none.
        d("LogUtils", msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Logs at warn level, not assert.
     */
    public static void a(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void a(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * Turns a MotionEvent action into its constant name, e.g. "ACTION_DOWN".
     */
    public static String actionToString(int action) {
        return MotionEvent.actionToString(action);
    }

    public static String formatState(int[] state) {
        // Formats the array as, e.g., "[1, 2]". A null array gives "null".
        return Arrays.toString(state);
    }
}
