package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keyboard sounds downloaded or used, one report per action.
 */
public class AudioStatistics extends AbstractStatistics {

    public static AudioStatistics getInstance() {
        return InstanceHolder.instance;
    }

    private AudioStatistics() {
        super(HitapApp.initConfig(), ApiConfig.AUDIO_STATS_URL);
    }

    private int audioId;
    private String action;

    @Override
    protected JSONObject buildPayload() {
        Map<String, Object> params = new HashMap<>();
        params.put("terminalId", DeviceUtils.getDeviceId2());
        params.put("statDate", DateUtils.today());
        params.put("audioId", audioId);
        params.put("action", action);
        return new JSONObject(params);
    }

    /** Records an action ("use", "download") on a sound. */
    public void recordAudioAction(int audioId, String action) {
        synchronized (lock) {
            this.audioId = audioId;
            this.action = action;
            flushToFile();
        }
    }

    @Override
    protected String loadCached() {
        return ".audio";
    }

    private static class InstanceHolder {
        private static AudioStatistics instance = new AudioStatistics();
    }
}
