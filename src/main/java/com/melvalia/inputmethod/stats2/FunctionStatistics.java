/*
 * Reports each use of a keyboard function. setFunctionType, or its alias record, stores the type
 * and flushes a new .function report file holding it together with the device id and today's date.
 * The inherited send posts and deletes these files.
 */
package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uses of the keyboard's functions (emoji, themes, sounds, fonts...), one report per use.
 */
public class FunctionStatistics extends AbstractStatistics {

    public static FunctionStatistics getInstance() {
        return InstanceHolder.instance;
    }

    private FunctionStatistics() {
        super(HitapApp.initConfig(), ApiConfig.FUNCTION_STATS_URL);
    }

    /**
     * Type of the latest use, read by buildPayload during the flush.
     */
    private int functionType;

    @Override
    protected JSONObject buildPayload() {
        Map<String, Object> params = new HashMap<>();
        params.put("terminalId", DeviceUtils.getDeviceId2());
        params.put("statDate", DateUtils.today());
        params.put("functionType", functionType);
        return new JSONObject(params);
    }

    /** Records one use of the function type. */
    public void setFunctionType(int functionType) {
        // Holding the lock across the store and the flush keeps concurrent uses from writing each
        // other's type; it is reentrant, so flushToFile's lock does not block.
        synchronized (lock) {
            this.functionType = functionType;
            flushToFile();
        }
    }

    /**
     * Same as setFunctionType: one report file per call.
     */
    public void record(int functionType) {
        setFunctionType(functionType);
    }

    @Override
    protected String reportSuffix() {
        return ".function";
    }

    private static class InstanceHolder {
        private static FunctionStatistics instance = new FunctionStatistics();
    }
}
