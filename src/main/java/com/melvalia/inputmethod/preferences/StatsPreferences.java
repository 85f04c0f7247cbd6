/*
 * Ties the statistics preference group to a store named by SP_NAME; only code in this package can
 * create it.
 */
package com.melvalia.inputmethod.preferences;

/**
 * 数据统计使用的preferences
 */
public final class StatsPreferences extends AbstractPreferences {

    private static final String SP_NAME = "stats_preferences";

    StatsPreferences() {
        super(SP_NAME);
    }

}
