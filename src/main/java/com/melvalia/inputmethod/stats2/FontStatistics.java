package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fonts downloaded or used, one report per action.
 */
public class FontStatistics extends AbstractStatistics {

    public static FontStatistics getInstance() {
        return InstanceHolder.instance;
    }

    private FontStatistics() {
        super(HitapApp.initConfig(), ApiConfig.FONT_STATS_URL);
    }

    private int fontId;
    private String action;

    @Override
    protected JSONObject buildPayload() {
        Map<String, Object> params = new HashMap<>();
        params.put("terminalId", DeviceUtils.getDeviceId2());
        params.put("statDate", DateUtils.today());
        params.put("fontId", fontId);
        params.put("action", action);
        return new JSONObject(params);
    }

    /** Records an action ("use", "download") on a font. */
    public void recordFontAction(int fontId, String action) {
        synchronized (lock) {
            this.fontId = fontId;
            this.action = action;
            flushToFile();
        }
    }

    @Override
    protected String loadCached() {
        return ".font";
    }

    private static class InstanceHolder {
        private static FontStatistics instance = new FontStatistics();
    }
}
