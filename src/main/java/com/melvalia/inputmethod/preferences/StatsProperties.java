/*
 * Declares the typed keys used for statistics, each bound to the stats group and read or written
 * through its property object. Most of them hold a date string or a flag per day or event, with a
 * fixed default that getValue returns until something is stored. The fields are static and shared,
 * so any caller that changes one, for example with formatKey, changes it for every other caller.
 */
package com.melvalia.inputmethod.preferences;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.preferences.property.BooleanProperty;
import com.melvalia.inputmethod.preferences.property.IntegerProperty;
import com.melvalia.inputmethod.preferences.property.LongProperty;
import com.melvalia.inputmethod.preferences.property.StringProperty;
import com.melvalia.inputmethod.util.AppUtils;

/**
 * 数据统计使用的preferences中的属性定义
 */
public class StatsProperties {

    /**
     * Every property below uses this group, so all of them resolve to the single store that
     * MyPreferencesManager returns for GROUP_STATS.
     */
    private static final int GROUP = MyPreferencesManager.GROUP_STATS;

    /**
     * The key is a format template that needs a String and an int, so formatKey must run before
     * each read or write. For example, formatKey("en", 3) gives
     * pref_keyboard_last_upload_check_en_3. The formatted key stays on this shared instance until
     * the next formatKey call; without that call the raw template itself is used as the key.
     */
    public static final StringProperty pref_keyboard_last_upload_check = new StringProperty(
            GROUP, "pref_keyboard_last_upload_check_%1$s_%2$d", "2000-1-1");
    /**
     * The default is computed once, when this class is first loaded, by calling
     * AppUtils.getChannelId(HitapApp.initConfig()). Loading the class therefore runs that call.
     */
    public static final StringProperty pref_from_channel_id = new StringProperty(GROUP, "from_channel_id",
            AppUtils.getChannelId(HitapApp.initConfig()));
    /**
     * Stored as a string; "-1" is what getValue returns while nothing has been saved.
     */
    public static final StringProperty pref_from_theme_id = new StringProperty(GROUP, "from_theme_id", "-1");

    /**
     * Like the other date-string properties here, this returns "2000-1-1" until a real value is
     * written.
     */
    public static final StringProperty pref_install_skin_upload_check = new StringProperty(GROUP, "pref_install_skin_upload_check", "2000-1-1");
    /**
     * The three launch flags below default to false and are read separately, each under its own
     * key.
     */
    public static final BooleanProperty pref_launch = new BooleanProperty(GROUP, "pref_launch", false);
    public static final BooleanProperty pref_launch_active = new BooleanProperty(GROUP, "pref_launch_active", false);
    public static final BooleanProperty pref_launch_choose = new BooleanProperty(GROUP, "pref_launch_choose", false);

    // 用于统计每天首次打开键盘的时间
    public static final StringProperty everyday_first_open_keybaord_time = new StringProperty(GROUP, "everyday_first_open_keybaord_time", "2000-1-1");
    /**
     * Kept apart from everyday_first_open_keybaord_time so that each consumer tracks its own daily
     * mark under a separate key.
     */
    public static final StringProperty everyday_first_open_keybaord_time_for_statistics = new StringProperty(
            GROUP, "everyday_first_open_keybaord_time_for_statistics", "2000-1-1");
    public static final StringProperty everyday_first_open_keybaord_time_for_other = new StringProperty(
            GROUP, "everyday_first_open_keybaord_time_for_other", "2000-1-1");
    // 用于统计每天首次点击按键的时间
    public static final StringProperty everyday_first_click_key = new StringProperty(GROUP, "everyday_first_click_key", "2000-1-1");
    // 用于统计每天使用第3方一脸面板时间
    public static final StringProperty third_face_used_time = new StringProperty(GROUP, "third_face_used_time", "2000-1-1");
    // 用于统计每天使用第3方一Facebar时间
    public static final StringProperty facebar_used_time = new StringProperty(GROUP, "facebar_used_time", "2000-1-1");
    // 用于统计每天打开Emoji时间
    public static final StringProperty emoji_used_time = new StringProperty(GROUP, "emoji_used_time", "2000-1-1");
    // 用于统计每天打开符号键盘的时间
    public static final StringProperty symbol_used_time = new StringProperty(GROUP, "symbol_used_time", "2000-1-1");
    // 用于统计周六首次打开键盘的时间
    public static final StringProperty saturday_first_open_keyboard_time = new StringProperty(GROUP,
            "saturday_first_open_keyboard_time",
            "2000-1-1");
    // 用于统计每天首次打开键盘设置属性的时间
    public static final StringProperty everyday_first_open_settings_time_call_by_other = new StringProperty(
            GROUP, "everyday_first_open_settings_time_call_by_other", "2000-1-1");
    // 用于统计每天皮肤页打开键盘设置属性的时间
    public static final StringProperty everyday_first_open_settings_time_call_by_skin = new StringProperty(
            GROUP, "everyday_first_open_settings_time_call_by_skin", "2000-1-1");
    // 用于统计用户是否第一次打开Emoji面板
    public static final BooleanProperty FirstOpenEmojiOption = new BooleanProperty(GROUP, "FirstOpenEmoji", true);
    /**
     * Defaults to false until it is set.
     */
    public static final BooleanProperty pref_mail_list_upload = new BooleanProperty(GROUP, "pref_mail_list_upload", false);
    /**
     * Both server-date longs return 0 until a value is stored.
     */
    public static final LongProperty last_new_sound_server_date = new LongProperty(GROUP, "last_new_sound_server_date", 0);
    public static final LongProperty last_new_theme_server_date = new LongProperty(GROUP, "last_new_theme_server_date", 0);
    // 数据是否上传
    public static final BooleanProperty pref_send_statistics = new BooleanProperty(GROUP, "pref_send_statistics", true);
    // 用来记录首次安装时间
    public static final LongProperty pref_first_install_time = new LongProperty(GROUP, "pref_first_install_time", 0);
    // 用来记录首次安装的版本号
    public static final IntegerProperty pref_first_install_version = new IntegerProperty(GROUP, "pref_first_install_version", 0);

}
