/*
 * Declares the properties of the GROUP_DISCARDED_SYSTEM_DEFAULT group. Three are plain
 * IntegerProperty entries that carry a name and a literal default. The rest are wrapper objects
 * that each pair a key with a property from DefaultProperties, KeyboardProperties or
 * StatsProperties. The second constructor argument is true exactly for the five entries whose key
 * is a regular expression rather than a literal name, so one entry can cover a family of keys,
 * such as one per language code. As interface fields all of them are static and final and are
 * built once on first use.
 */
package com.melvalia.inputmethod.preferences;

import com.melvalia.inputmethod.preferences.property.IntegerProperty;
import com.melvalia.inputmethod.preferences.property.discarded.BooleanDiscardedProperty;
import com.melvalia.inputmethod.preferences.property.discarded.IntegerDiscardedProperty;
import com.melvalia.inputmethod.preferences.property.discarded.LongDiscardedProperty;
import com.melvalia.inputmethod.preferences.property.discarded.StringDiscardedProperty;

/**
 * 无用的配置数据
 * 
 */
public interface DiscardedProperties {

    /**
     * Copies the group id from MyPreferencesManager so that every entry below carries the same
     * value the manager uses.
     */
    public static final int GROUP_DISCARDED_SYSTEM_DEFAULT = MyPreferencesManager.GROUP_DISCARDED_SYSTEM_DEFAULT;

    /**
     * Unlike the wrappers below, these three take group, name and a literal default, and point at
     * no other property.
     */
    public static final IntegerProperty wallpaper_theme_alpha = new IntegerProperty(GROUP_DISCARDED_SYSTEM_DEFAULT, "wallpaper_theme_alpha", 1);
    public static final IntegerProperty wallpaper_theme_brightness = new IntegerProperty(GROUP_DISCARDED_SYSTEM_DEFAULT, "wallpaper_theme_brightness", 1);
    public static final IntegerProperty wallpaper_theme_text_color = new IntegerProperty(GROUP_DISCARDED_SYSTEM_DEFAULT, "wallpaper_theme_text_color", 0);

    /**
     * Wrapper arguments are, in order, key, pattern flag, group and target property; false means
     * the key is a literal name.
     */
    public static final StringDiscardedProperty CUR_KB_RESIZE_INFO_LAND = new StringDiscardedProperty("pref_cur_kb_resize_info_landscape", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.CUR_KB_RESIZE_INFO_LAND);
    public static final StringDiscardedProperty CUR_KB_RESIZE_INFO_PORT = new StringDiscardedProperty("pref_cur_kb_resize_info_portrait", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.CUR_KB_RESIZE_INFO_PORT);

    /**
     * Here the key and the target field share the same name, which is not true of several later
     * entries.
     */
    public static final IntegerDiscardedProperty pref_lanenabed = new IntegerDiscardedProperty("pref_lanenabed", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_lanenabed);
    public static final StringDiscardedProperty	pref_activelanguage = new StringDiscardedProperty("pref_activelanguage", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_activelanguage);
    public static final IntegerDiscardedProperty	pref_word_text_size = new IntegerDiscardedProperty("pref_word_text_size", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_word_text_size);
    public static final IntegerDiscardedProperty	pref_text_size = new IntegerDiscardedProperty("pref_text_size", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_text_size);
    public static final IntegerDiscardedProperty	pref_popup_gap = new IntegerDiscardedProperty("pref_popup_gap", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_popup_gap);

    public static final BooleanDiscardedProperty	need_force_extract_theme = new BooleanDiscardedProperty("need_force_extract_theme", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.need_force_extract_theme);

    //System Default
    public static final IntegerDiscardedProperty pref_version_code = new IntegerDiscardedProperty("pref_version_code", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.PREF_KEY_CUR_VERSION_CODE);
    public static final BooleanDiscardedProperty pref_has_new_version = new BooleanDiscardedProperty("pref_has_new_version", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_has_new_version);
    /**
     * The key ends in time but its target is pref_last_tip_date.
     */
    public static final StringDiscardedProperty pref_last_tip_time = new StringDiscardedProperty("pref_last_tip_time",false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_last_tip_date);
    public static final BooleanDiscardedProperty pref_keyboard_to_settings_tip = new BooleanDiscardedProperty("pref_keyboard_to_settings_tip", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_keyboard_to_settings_tip);
    public static final IntegerDiscardedProperty pref_apk_status = new IntegerDiscardedProperty("pref_apk_status", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_apk_status);
    public static final StringDiscardedProperty pref_apk_url = new StringDiscardedProperty("pref_apk_url",false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_apk_url);
    public static final StringDiscardedProperty pref_apk_version_name = new StringDiscardedProperty("pref_apk_version_name",false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_apk_version_name);
    public static final StringDiscardedProperty pref_apk_update_conetent = new StringDiscardedProperty("pref_apk_update_conetent",false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_apk_update_conetent);
    /**
     * This entry targets KeyboardProperties, unlike the DefaultProperties targets around it.
     */
    public static final BooleanDiscardedProperty pref_first_show_popup_tip = new BooleanDiscardedProperty("pref_first_show_popup_tip",false, GROUP_DISCARDED_SYSTEM_DEFAULT, KeyboardProperties.pref_first_show_popup_tip);

    //STATS
    public static final StringDiscardedProperty from_channel_id = new StringDiscardedProperty("from_channel_id", false, GROUP_DISCARDED_SYSTEM_DEFAULT, StatsProperties.pref_from_channel_id);
    /**
     * These keys lack the pref_ prefix that their StatsProperties targets carry, e.g.
     * from_theme_id pairs with pref_from_theme_id.
     */
    public static final StringDiscardedProperty from_theme_id = new StringDiscardedProperty("from_theme_id", false, GROUP_DISCARDED_SYSTEM_DEFAULT, StatsProperties.pref_from_theme_id);
    public static final StringDiscardedProperty pref_install_skin_upload_check = new StringDiscardedProperty("pref_install_skin_upload_check", false, GROUP_DISCARDED_SYSTEM_DEFAULT, StatsProperties.pref_install_skin_upload_check);
    public static final BooleanDiscardedProperty pref_launch = new BooleanDiscardedProperty("pref_launch", false, GROUP_DISCARDED_SYSTEM_DEFAULT, StatsProperties.pref_launch);
    public static final BooleanDiscardedProperty pref_launch_active = new BooleanDiscardedProperty("pref_launch_active", false, GROUP_DISCARDED_SYSTEM_DEFAULT, StatsProperties.pref_launch_active);
    public static final BooleanDiscardedProperty pref_launch_choose = new BooleanDiscardedProperty("pref_launch_choose", false, GROUP_DISCARDED_SYSTEM_DEFAULT, StatsProperties.pref_launch_choose);

    /**
     * Long-typed because of the LongDiscardedProperty wrapper, not because of the name.
     */
    public static final LongDiscardedProperty last_start_task_time = new LongDiscardedProperty("last_start_task_time", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.last_start_task_time);
    public static final IntegerDiscardedProperty voice_volume = new IntegerDiscardedProperty("voice_volume", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.voice_volume);
    public static final IntegerDiscardedProperty vibrate_volume= new IntegerDiscardedProperty("vibrate_volume",false,GROUP_DISCARDED_SYSTEM_DEFAULT,DefaultProperties.vibrate_volume);

    public static final BooleanDiscardedProperty pref_mail_list_import_tip = new BooleanDiscardedProperty("pref_mail_list_import_tip", false, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.pref_mail_list_import_tip);
    public static final BooleanDiscardedProperty pref_mail_list_upload = new BooleanDiscardedProperty("pref_mail_list_upload", false, GROUP_DISCARDED_SYSTEM_DEFAULT, StatsProperties.pref_mail_list_upload);

    /**
     * Both server-date entries are long-typed and target StatsProperties, not DefaultProperties.
     */
    public static final LongDiscardedProperty last_new_sound_server_date = new LongDiscardedProperty("last_new_sound_server_date", false, GROUP_DISCARDED_SYSTEM_DEFAULT, StatsProperties.last_new_sound_server_date);
    public static final LongDiscardedProperty last_new_theme_server_date = new LongDiscardedProperty("last_new_theme_server_date", false, GROUP_DISCARDED_SYSTEM_DEFAULT, StatsProperties.last_new_theme_server_date);


    /**
     * Pattern key: two lower-case letters, an optional underscore, up to two upper-case letters,
     * then _lib_version. It therefore matches "en_US_lib_version", "hi_lib_version" and also
     * "enUS_lib_version". IPreferences.getKeys accepts such a regex.
     */
    public static final StringDiscardedProperty lan_lib_version = new StringDiscardedProperty("[a-z]{2}_?[A-Z]{0,2}_lib_version", true, GROUP_DISCARDED_SYSTEM_DEFAULT, KeyboardProperties.lan_lib_version);
    public static final IntegerDiscardedProperty selected_keyboard = new IntegerDiscardedProperty("[a-z]{2}_?[A-Z]{0,2}_selected_keyboard", true, GROUP_DISCARDED_SYSTEM_DEFAULT, KeyboardProperties.selected_keyboard);
    /**
     * Here the language part is a suffix, so "pref_forecasting_lan_fr" matches, while
     * "pref_forecasting_lan" alone does not because two lower-case letters are required.
     */
    public static final BooleanDiscardedProperty pref_forecasting_lan = new BooleanDiscardedProperty("pref_forecasting_lan_[a-z]{2}_?[A-Z]{0,2}", true, GROUP_DISCARDED_SYSTEM_DEFAULT, KeyboardProperties.pref_forecasting_lan);

    //STATS PROPERTIES
    public static final StringDiscardedProperty KEYBOARD_LAST_UPLOAD_CHECK = new StringDiscardedProperty("pref_keyboard_last_upload_check_[a-z]{2}_?[A-Z]{0,2}_[0-9]{1,2}", true, GROUP_DISCARDED_SYSTEM_DEFAULT, StatsProperties.pref_keyboard_last_upload_check);

    //DEFAULT PROPERTIES
    public static final LongDiscardedProperty upload_success_date = new LongDiscardedProperty("[a-z]{2}_?[A-Z]{0,2}_upload_success_date", true, GROUP_DISCARDED_SYSTEM_DEFAULT, DefaultProperties.upload_success_date);
}
