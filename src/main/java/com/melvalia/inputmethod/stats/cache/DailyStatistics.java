/*
 * Keeps per-day counts of page views and events by type in one JSON record, saved to a file named
 * after today's date with the .daily suffix and rewritten after every count. count finds or
 * appends the type's entry under the lock. It gets the record through loadToday, which switches to
 * a fresh record when the date changes. The inherited send lists files through the overridden
 * listReportFiles, which leaves out today's file. A day's counts therefore go out only once that
 * day is over.
 */
package com.melvalia.inputmethod.stats.cache;

import android.content.Context;
import android.text.TextUtils;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.stats2.AbstractStatistics;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.FileUtils3;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page views and events counted per type for one day, kept in "<today>.daily" as
 * {terminalId, statDate, pvs: [{type, pv}], events: [{type, count}]}. Files of earlier days are
 * sent.
 */
public class DailyStatistics extends AbstractStatistics {

    private static final String SUFFIX = ".daily";

    /**
     * Cached record for one date; loadToday replaces it when its statDate differs from today.
     */
    private JSONObject today;

    public static DailyStatistics getInstance() {
        return DailyStatisticsHolder.instance;
    }

    /**
     * Holder idiom: class initialisation creates the instance on the first getInstance call, once,
     * even across threads.
     */
    private static class DailyStatisticsHolder {
        private static DailyStatistics instance = new DailyStatistics();
    }

    private DailyStatistics() {
        super(HitapApp.initConfig(), ApiConfig.DAILY_STATS_URL);
    }

    public void recordPv(int type) {
        count("pvs", "pv", type);
    }

    public void recordEvent(int type) {
        count("events", "count", type);
    }

    /** Adds one to the entry of the type in the list, or appends {type, 1}. */
    private void count(String listName, String countName, int type) {
        // The lock covers both the update and the write, so concurrent counts cannot lose an
        // increment.
        synchronized (lock) {
            try {
                JSONArray list = loadToday().getJSONArray(listName);
                int i;
                for (i = 0; i < list.length(); i++) {
                    JSONObject entry = list.getJSONObject(i);
                    if (entry.getInt("type") == type) {
                        // An existing entry is raised in place: {type 3, pv 4} becomes pv 5.
                        entry.put(countName, entry.getInt(countName) + 1);
                        break;
                    }
                }
                // i reaches the length only when the loop finished without a match, which includes
                // an empty list.
                if (i == list.length()) {
                    JSONObject entry = new JSONObject();
                    entry.put("type", type);
                    entry.put(countName, 1);
                    list.put(entry);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every count is written to disk at once, so it is not lost if the process ends before
            // the next count.
            flushToFile();
        }
    }

    /** Today's counts: those in memory, else today's file, else a new empty record. */
    private JSONObject loadToday() throws JSONException {
        String date = DateUtils.today();
        // On a date change the old record leaves memory; the previous flush already wrote it to
        // its own dated file.
        if (today != null && date.equals(today.optString("statDate"))) {
            return today;
        }
        File file = getFile(date);
        String content = file.exists() ? FileUtils3.readFileToString(file) : null;
        // A missing or empty file starts a new record; putOpt leaves terminalId out when the
        // device id is null.
        if (!TextUtils.isEmpty(content)) {
            today = new JSONObject(content);
        } else {
            today = new JSONObject();
            today.putOpt("terminalId", DeviceUtils.getDeviceId2());
            today.put("statDate", date);
            today.put("pvs", new JSONArray());
            today.put("events", new JSONArray());
        }
        return today;
    }

    private File getFile(String date) {
        return new File(context.getFilesDir(), date + SUFFIX);
    }

    /** Writes today's counts to today's file. */
    @Override
    public JSONObject flushToFile() {
        synchronized (lock) {
            if (today != null) {
                // The name comes from the record's own statDate, so a record counted before
                // midnight goes to that day's file.
                FileUtils3.writeStringToFile(today.toString(), getFile(today.optString("statDate")).getAbsolutePath());
            }
            return today;
        }
    }

    @Override
    protected String[] listReportFiles(Context context) {
        // Today's file is skipped because counts are still being added to it.
        final String todayName = DateUtils.today() + SUFFIX;
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(SUFFIX) && !name.equals(todayName);
            }
        });
    }
}
