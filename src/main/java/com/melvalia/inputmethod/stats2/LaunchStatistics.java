/*
 * Records each launch of the keyboard or the app as one statistics report with the ".launch"
 * suffix. recordLaunch stores the launch type and source in two fields while holding the inherited
 * lock, then calls flushToFile. buildPayload reads those fields and adds the device id and today's
 * date to build a JSON object. The single instance is created through a holder class on the first
 * getInstance call.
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
 * Launches of the keyboard and the app, one report per launch.
 */
public class LaunchStatistics extends AbstractStatistics {

    public static LaunchStatistics getInstance() {
        return InstanceHolder.instance;
    }

    private LaunchStatistics() {
        super(HitapApp.initConfig(), ApiConfig.LAUNCH_STATS_URL);
    }

    private int launchType;
    private int launchFrom;

    /**
     * Builds the JSON from a HashMap, so the key order in the output is not fixed. The launch
     * values are whatever recordLaunch stored last, or 0 for both before any call.
     */
    @Override
    protected JSONObject buildPayload() {
        Map<String, Object> params = new HashMap<>();
        params.put("terminalId", DeviceUtils.getDeviceId2());
        params.put("statDate", DateUtils.today());
        params.put("launchType", launchType);
        params.put("launchFrom", launchFrom);
        return new JSONObject(params);
    }

    /** Records one launch of the given type and source. */
    public void recordLaunch(int launchType, int launchFrom) {
        // Both fields are written and flushToFile is called inside one synchronized block on the
        // shared lock. Without it, a second recordLaunch could overwrite one value before this
        // launch is flushed.
        synchronized (lock) {
            this.launchType = launchType;
            this.launchFrom = launchFrom;
            flushToFile();
        }
    }

    @Override
    protected String reportSuffix() {
        return ".launch";
    }

    /**
     * The JVM initializes this holder class on first access. That makes creating the instance lazy
     * and thread-safe without locking in getInstance.
     */
    private static class InstanceHolder {
        private static LaunchStatistics instance = new LaunchStatistics();
    }
}
