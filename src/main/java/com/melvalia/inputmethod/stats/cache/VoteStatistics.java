/*
 * Reports theme votes on banner pages. recordVote stores the theme and banner ids, then flushes a
 * new .vote report file holding them together with the device id and today's date. The inherited
 * send posts that file later.
 */
package com.melvalia.inputmethod.stats.cache;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.stats2.AbstractStatistics;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Votes for a theme on a banner page, one report per vote.
 */
public class VoteStatistics extends AbstractStatistics {

    public static VoteStatistics getInstance() {
        return InstanceHolder.instance;
    }

    private VoteStatistics() {
        super(HitapApp.initConfig(), ApiConfig.VOTE_STATS_URL);
    }

    /**
     * Ids of the latest vote, read by buildPayload during the flush.
     */
    private int themeId;
    private int bannerId;

    @Override
    protected JSONObject buildPayload() {
        Map<String, Object> params = new HashMap<>();
        params.put("terminalId", DeviceUtils.getDeviceId2());
        params.put("statDate", DateUtils.today());
        params.put("themeId", themeId);
        params.put("bannerId", bannerId);
        return new JSONObject(params);
    }

    /** Records a vote for the theme on the banner. */
    public void recordVote(int themeId, int bannerId) {
        // Storing the ids and flushing under one lock keeps concurrent votes from writing each
        // other's ids; the lock is reentrant, so the nested lock in flushToFile does not block.
        synchronized (lock) {
            this.themeId = themeId;
            this.bannerId = bannerId;
            flushToFile();
        }
    }

    @Override
    protected String reportSuffix() {
        return ".vote";
    }

    private static class InstanceHolder {
        private static VoteStatistics instance = new VoteStatistics();
    }
}
