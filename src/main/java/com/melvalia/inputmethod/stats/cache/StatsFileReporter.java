/*
 * Sends report files ending in .statsfile to the file statistics url through the inherited send.
 * buildPayload is not overridden, so flushToFile writes nothing for this source; send posts
 * whichever such files are in the files folder.
 */
package com.melvalia.inputmethod.stats.cache;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.stats2.AbstractStatistics;

/**
 * Report files with the suffix below, sent with the other statistics.
 */
public class StatsFileReporter extends AbstractStatistics {

    public static StatsFileReporter getInstance() {
        return InstanceHolder.instance;
    }

    private StatsFileReporter() {
        super(HitapApp.initConfig(), ApiConfig.FILE_STATS_URL);
    }

    @Override
    protected String reportSuffix() {
        return ".statsfile";
    }

    private static class InstanceHolder {
        private static StatsFileReporter instance = new StatsFileReporter();
    }
}
