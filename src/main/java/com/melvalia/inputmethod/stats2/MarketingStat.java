/*
 * Reports the app's marketing attribution for this device: a spread code and a spread group, each
 * "none" until set, sent with the device terminal id. setSpread records new values and calls
 * flushToFile. buildPayload turns the current values into a JSON object. The shared instance is
 * created lazily by the holder class, but the public constructor also lets other instances exist.
 */
package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MarketingStat extends AbstractStatistics {

    public MarketingStat() {
        super(HitapApp.initConfig(), ApiConfig.MARKETING_STAT);
    }

    public static synchronized MarketingStat getInstance() {
        return InstanceHolder.instance;
    }

    private String spreadCode = "none";
    private String spreadGroup = "none";

    @Override
    protected JSONObject buildPayload() {
        Map<String,Object> params = new HashMap<>();
        params.put("terminalId", DeviceUtils.getDeviceId2());
        // Sends whatever setSpread last stored, or "none" for either field if setSpread has never
        // been called.
        params.put("spreadCode", spreadCode);
        params.put("spreadGroup", spreadGroup);
        return new JSONObject(params);

    }

    /**
     * The method is synchronized on this object and the body also locks the inherited lock, so two
     * monitors are held. Assigning both fields and calling flushToFile inside one lock block means
     * no other code sharing lock can change the pair between assignment and flush.
     */
    public synchronized void setSpread(String code, String group) {
        synchronized (lock) {
            spreadCode = code;
            spreadGroup = group;
            flushToFile();
        }

    }

    @Override
    protected String reportSuffix() {
        return ".marketing";
    }

    private static class InstanceHolder {
        private static MarketingStat instance = new MarketingStat();
    }

}
