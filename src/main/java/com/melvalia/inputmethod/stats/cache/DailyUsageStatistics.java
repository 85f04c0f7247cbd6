/*
 * Records the days on which the app ran. flushToFile writes a small {terminalId, statDate} record
 * to a file named after today's date with the .usage suffix; repeat calls on the same day
 * overwrite it. The overridden listReportFiles gives the inherited send every .usage file except
 * today's. Each past day is thus reported once and removed after the server answers.
 */
package com.melvalia.inputmethod.stats.cache;

import android.content.Context;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.stats2.AbstractStatistics;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.FileUtils3;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The days on which the app ran: flushToFile keeps {terminalId, statDate} in "<today>.usage";
 * files of earlier days are sent.
 */
public class DailyUsageStatistics extends AbstractStatistics {

    private static final String SUFFIX = ".usage";

    public static DailyUsageStatistics getInstance() {
        return DailyUsageStatisticsHolder.instance;
    }

    private static class DailyUsageStatisticsHolder {
        private static DailyUsageStatistics instance = new DailyUsageStatistics();
    }

    private DailyUsageStatistics() {
        super(HitapApp.initConfig(), ApiConfig.DAILY_USAGE_STATS_URL);
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject payload = new JSONObject();
        try {
            // putOpt leaves terminalId out when the device id is null.
            payload.putOpt("terminalId", DeviceUtils.getDeviceId2());
            payload.put("statDate", DateUtils.today());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * Overwrites today's file instead of making a new numbered one, so many flushes in one day
     * still give a single report.
     */
    @Override
    public JSONObject flushToFile() {
        synchronized (lock) {
            JSONObject payload = buildPayload();
            File file = new File(context.getFilesDir(), DateUtils.today() + SUFFIX);
            FileUtils3.writeStringToFile(payload.toString(), file.getAbsolutePath());
            return payload;
        }
    }

    @Override
    protected String[] listReportFiles(Context context) {
        // Computed once per listing; the filter compares each name with it.
        final String todayName = DateUtils.today() + SUFFIX;
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(SUFFIX) && !name.equals(todayName);
            }
        });
    }
}
