/*
 * Pairs a ThemeBean with an int index and declares three int mode constants with the values 0, 1
 * and 2.
 */
package com.melvalia.inputmethod.event;

import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;

public class ThemeState {
    public static int MODE_HIDDEN = 0, MODE_SHOWN = 1, MODE_FULL = 2;

    public ThemeBean theme;
    public int index;

}
