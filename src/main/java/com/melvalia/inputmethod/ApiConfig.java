/*
 * Builds every backend endpoint URL once, at class initialisation, by appending a fixed path to
 * HOST. HOST is the system property hitap.api.host with one trailing slash removed, falling back
 * to the local default when the property is unset. hostWhitelist holds only HOST's host name.
 * Changing the property after the class has loaded has no effect, because every field is a static
 * final computed from it.
 */
package com.melvalia.inputmethod;

import java.net.URI;

/**
 * The URLs of the app's own backend. The host comes from one setting, the Java system property
 * {@code hitap.api.host} (scheme, host and port, e.g. "http://127.0.0.1:8080"), read when this
 * class loads.
 */
public class ApiConfig {

    public static final String HOST_PROPERTY = "hitap.api.host";

    public static final String HOST = trimSlash(System.getProperty(HOST_PROPERTY, "http://127.0.0.1:8080"));

    /** Host names that HTTPS connections accept. */
    public static final String[] hostWhitelist = {URI.create(HOST).getHost()};

    // statistics: form POST content=<encrypted JSON>
    public static final String ITEM_STATS_URL = HOST + "/api/stats/item";
    /**
     * Every stats URL shares the "/api/stats/" prefix and differs only in its last segment, so
     * moving the backend needs only the property changed.
     */
    public static final String BANNER_STATS_URL = HOST + "/api/stats/banner";
    public static final String PV_STATS_URL = HOST + "/api/stats/pv";
    public static final String MARKETING_STAT = HOST + "/api/stats/marketing";
    public static final String STICKER_STAT = HOST + "/api/stats/sticker";
    public static final String NOTIFICATION_STAT = HOST + "/api/stats/notification";
    public static final String THEME_USE_STAT = HOST + "/api/stats/themeuse";
    public static final String TERMINAL_ID_STAT = HOST + "/api/stats/terminal";
    public static final String DAILY_STATS_URL = HOST + "/api/stats/daily";
    public static final String DAILY_USAGE_STATS_URL = HOST + "/api/stats/usage";
    public static final String VOTE_STATS_URL = HOST + "/api/stats/vote";
    public static final String FILE_STATS_URL = HOST + "/api/stats/file";
    public static final String LAUNCH_STATS_URL = HOST + "/api/stats/launch";
    public static final String ACTIVE_STATS_URL = HOST + "/api/stats/active";
    public static final String AUDIO_STATS_URL = HOST + "/api/stats/audio";
    public static final String FONT_STATS_URL = HOST + "/api/stats/font";
    public static final String FUNCTION_STATS_URL = HOST + "/api/stats/function";
    public static final String KEYBOARD_STATS_URL = HOST + "/api/stats/keyboard";

    // uploads and reports
    public static final String UPLOAD_FREQUENCY_URL = HOST + "/api/upload/frequency";
    public static final String UPLOAD_ABBREVIATION_URL = HOST + "/api/upload/abbreviation";
    public static final String CRASH_REPORT_URL = HOST + "/api/crash/report";

    // update, configuration and notices
    public static final String UPGRADE_URL = HOST + "/api/app/upgrade";
    public static final String CONFIG_URL = HOST + "/api/app/config";
    public static final String NOTIFICATION_URL = HOST + "/api/app/notification";
    public static final String LEXICON_UPDATE_URL = HOST + "/api/lexicon/update";

    // store contents
    public static final String DEFAULT_JSON_URL = HOST + "/api/store/default";
    public static final String VERSION_JSON_URL = HOST + "/api/store/version";
    public static final String HAS_NEW_URL = HOST + "/api/store/hasnew";
    public static final String PAGED_ITEMS_URL = HOST + "/api/store/items";
    public static final String SIZED_JSON_URL = HOST + "/api/store/sized";
    public static final String EXTRA_JSON_URL = HOST + "/api/store/extra";
    /**
     * Takes one String.format argument as the last path segment, e.g.
     * String.format(COMMENT_URL_FORMAT, "42") ends in "/api/comment/42".
     */
    public static final String COMMENT_URL_FORMAT = HOST + "/api/comment/%s";
    public static final String EMOJI_INFO_URL = HOST + "/api/emoji/info";
    public static final String STICKER_LIST_URL = HOST + "/api/sticker/list";

    /**
     * The private constructor stops instances; the class is used only through its static fields.
     */
    private ApiConfig() {
    }

    /**
     * Removes at most one trailing slash, so "h//" becomes "h/". The input must be non-null, which
     * the getProperty default guarantees for HOST.
     */
    private static String trimSlash(String host) {
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
