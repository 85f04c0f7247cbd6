package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;

/**
 * Fonts downloaded or used, one report per action.
 */
public class FontStatistics extends ItemActionStatistics {

    public static FontStatistics getInstance() {
        return InstanceHolder.instance;
    }

    private FontStatistics() {
        super(ApiConfig.FONT_STATS_URL, "fontId", ".font");
    }

    /** Records an action ("use", "download") on a font. */
    public void recordFontAction(int fontId, String action) {
        recordAction(fontId, action);
    }

    private static class InstanceHolder {
        private static FontStatistics instance = new FontStatistics();
    }
}
