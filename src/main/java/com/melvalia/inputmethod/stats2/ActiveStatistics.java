/*
 * Reports the setup steps of the keyboard. setStep stores the step, then flushes a new .activestep
 * report file holding it together with the device id and today's date. The inherited send posts
 * that file later.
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
 * The steps of enabling and choosing the keyboard, one report per step reached.
 */
public class ActiveStatistics extends AbstractStatistics {

    public static ActiveStatistics getInstance() {
        return InstanceHolder.instance;
    }

    private ActiveStatistics() {
        super(HitapApp.initConfig(), ApiConfig.ACTIVE_STATS_URL);
    }

    /**
     * Latest step reached, read by buildPayload during the flush.
     */
    private int step;

    @Override
    protected JSONObject buildPayload() {
        Map<String, Object> params = new HashMap<>();
        params.put("terminalId", DeviceUtils.getDeviceId2());
        params.put("statDate", DateUtils.today());
        params.put("step", step);
        return new JSONObject(params);
    }

    /** Records that the given setup step was reached. */
    public void setStep(int step) {
        // The store and the flush share one lock, so each concurrent call writes its own step; the
        // lock is reentrant, so the nested lock in flushToFile does not block.
        synchronized (lock) {
            this.step = step;
            flushToFile();
        }
    }

    @Override
    protected String reportSuffix() {
        return ".activestep";
    }

    private static class InstanceHolder {
        private static ActiveStatistics instance = new ActiveStatistics();
    }
}
