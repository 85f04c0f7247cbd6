package com.melvalia.inputmethod;

/**
 * Process-wide flags shared between the settings screens and the keyboard.
 */
public class AppFlags {

    /**
     * True while ThemePreviewActivity is in front (from onStart until onPause); the keyboard's
     * first-run popup tips are not shown then.
     */
    public static boolean overridden = false;

    private AppFlags() {
    }
}
