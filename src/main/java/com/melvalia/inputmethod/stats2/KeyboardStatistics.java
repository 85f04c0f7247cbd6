package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;

/**
 * Keyboard reports kept as files with the suffix below; sent with the others.
 */
public class KeyboardStatistics extends AbstractStatistics {

    public static KeyboardStatistics getInstance() {
        return InstanceHolder.instance;
    }

    private KeyboardStatistics() {
        super(HitapApp.initConfig(), ApiConfig.KEYBOARD_STATS_URL);
    }

    @Override
    protected String reportSuffix() {
        return ".keyboardstat";
    }

    private static class InstanceHolder {
        private static KeyboardStatistics instance = new KeyboardStatistics();
    }
}
