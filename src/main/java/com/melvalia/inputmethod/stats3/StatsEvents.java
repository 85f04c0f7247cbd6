package com.melvalia.inputmethod.stats3;

/**
 * Every method body is empty, so these calls have no effect.
 */
public final class StatsEvents {
    public static void onLaunch() {
    }

    public static void onPage(int pageId) {
    }

    public static void onDuration(int duration, long timestamp) {
    }

    public static void onStop() {
    }

    public static void onClick(int pageId) {
    }

    public static void onExit() {
    }

    public static void onKey(int keyCode) {
    }
}
