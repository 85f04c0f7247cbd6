/*
 * Reports which keyboard theme is in use, read from the ThemeId preference at the moment the
 * payload is built. Two rules shape the payload: the "c" rule skips the report entirely, and the
 * default theme's id is rewritten. submit calls flushToFile under the inherited lock.
 */
package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThemeUseStat extends AbstractStatistics {

    public static ThemeUseStat getInstance() {
        return InstanceHolder.instance;
    }

    public ThemeUseStat() {
        super(HitapApp.initConfig(), ApiConfig.THEME_USE_STAT);
    }

    @Override
    protected JSONObject buildPayload() {
        Map<String, Object> params = new HashMap<>();
        params.put("terminalId", DeviceUtils.getDeviceId2());
        String themeId = KeyboardProperties.ThemeId.getValue();
        // themes whose id starts with "c" are not reported
        if (themeId.startsWith("c")) {
            // Returns null instead of a payload, for example for an id of "c12".
            return null;
        }
        // "-1000" is the id DefaultThemeHelper gives the built-in default theme, so the default is
        // reported as "0". Any other id passes through unchanged, for example "57" stays "57".
        themeId = "-1000".equals(themeId)? "0" : themeId;
        params.put("themeId", themeId);
        return new JSONObject(params);
    }

    public void submit() {
        synchronized (lock) {
            flushToFile();
        }
    }

    @Override
    protected String reportSuffix() {
        return ".themeuse";
    }

    private static class InstanceHolder {
        private static ThemeUseStat instance = new ThemeUseStat();
    }
}
