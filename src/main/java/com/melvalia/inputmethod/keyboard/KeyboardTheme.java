/*
 * Fixed table of input-view themes, each pairing a theme id with a style resource.
 */
package com.melvalia.inputmethod.keyboard;

import com.hitap.inputmethod.R;

/**
 * The style the input view is inflated with.
 */
public class KeyboardTheme {
    public static final KeyboardTheme[] KEYBOARD_THEMES = {
            new KeyboardTheme(0, R.style.AppTheme)
    };

    public final int mThemeId;
    public final int mStyleId;

    private KeyboardTheme(int themeId, int styleId) {
        mThemeId = themeId;
        mStyleId = styleId;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the theme id alone; the style id is ignored, matching hashCode.
        return o instanceof KeyboardTheme && ((KeyboardTheme) o).mThemeId == mThemeId;
    }

    @Override
    public int hashCode() {
        return mThemeId;
    }
}
