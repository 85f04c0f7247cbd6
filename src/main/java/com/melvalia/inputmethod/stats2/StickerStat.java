/*
 * Records sticker events, each a numeric sticker id and an action string. buildPayload puts the
 * last recorded pair into a JSON payload with the terminal id and the day the payload is built.
 * setSticker stores the pair and calls flushToFile under the inherited lock. recordEvent is an
 * alias for it. getInstance returns a lazily created shared instance, although the public
 * constructor still allows separate ones.
 */
package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StickerStat extends AbstractStatistics {

    public static StickerStat getInstance() {
        return InstanceHolder.instance;
    }

    public StickerStat() {
        super(HitapApp.initConfig(), ApiConfig.STICKER_STAT);
    }

    /**
     * Stays 0, and action stays null, until setSticker first runs.
     */
    private int stickerId;
    private String action;

    @Override
    protected JSONObject buildPayload() {
        Map<String,Object> params = new HashMap<>();
        params.put("terminalId", DeviceUtils.getDeviceId2());
        params.put("stickerId", stickerId);
        // The date comes from the moment of building, not of the event, so an event recorded
        // before midnight but built after it gets the next day's date.
        params.put("statDate", DateUtils.today());
        params.put("action", action);
        return new JSONObject(params);
    }

    public void setSticker(int stickerId, String action) {
        synchronized (lock) {
            this.stickerId = stickerId;
            this.action = action;
            flushToFile();
        }
    }

    public void recordEvent(int stickerId, String action) {
        setSticker(stickerId, action);
    }

    @Override
    protected String reportSuffix() {
        return ".stickerstatistics";
    }

    private static class InstanceHolder {
        private static StickerStat instance = new StickerStat();
    }
}
