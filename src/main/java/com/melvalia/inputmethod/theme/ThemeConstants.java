/*
 * String constants naming the colour keys of a theme's User_Color section. ColorNames holds them,
 * and ThemeConstants only nests that class.
 */
package com.melvalia.inputmethod.theme;

public class ThemeConstants {

    /**
     * Keys of the User_Color section of a theme's phoneTheme.ini.
     */
    public static class ColorNames {
        public static final String DIALOG_BG_COLOR = "dialog_bg_color";
        public static final String DIALOG_TEXT_COLOR = "dialog_text_color";
        public static final String SYMBOL_TEXT_COLOR = "symbol_text_color";
        public static final String CANDIDATE_LAYOUT_COLOR = "candidate_layout_color";
    }
}
