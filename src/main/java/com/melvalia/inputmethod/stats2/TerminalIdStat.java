/*
 * Reports only the device terminal id. buildPayload wraps it in a one-field JSON object. submit
 * calls flushToFile under the inherited lock. The only instance is created privately by the holder
 * class.
 */
package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalIdStat extends AbstractStatistics {

    public static TerminalIdStat getInstance() {
        return InstanceHolder.instance;
    }

    private TerminalIdStat() {
        super(HitapApp.initConfig(), ApiConfig.TERMINAL_ID_STAT);
    }

    @Override
    protected JSONObject buildPayload() {
        String terminalId = DeviceUtils.getDeviceId2();
        JSONObject object = new JSONObject();
        try {
            object.put("terminalId", terminalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Takes no arguments because the payload needs no stored state, only the id read at build
     * time.
     */
    public void submit() {
        synchronized (lock) {
            flushToFile();
        }
    }

    @Override
    protected String reportSuffix() {
        return ".mli";
    }

    private static class InstanceHolder {
        private static TerminalIdStat instance = new TerminalIdStat();
    }

}
