/*
 * Declares each setting of the default preference group as a typed property object that binds a
 * key, the group and a default value. DefaultPreferences reads and writes these objects instead of
 * raw keys. Every field is a static constant built when the class is first loaded, so the
 * active-language default is read from resources at that moment. Keys containing %s are templates
 * that must be filled per language or per theme through formatKey before use.
 */
package com.melvalia.inputmethod.preferences;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.preferences.property.BooleanProperty;
import com.melvalia.inputmethod.preferences.property.IntegerProperty;
import com.melvalia.inputmethod.preferences.property.LongProperty;
import com.melvalia.inputmethod.preferences.property.StringListProperty;
import com.melvalia.inputmethod.preferences.property.StringProperty;
import com.hitap.inputmethod.R;

/**
 * Properties of the default preferences (group 2). The keys follow the old keys that
 * DiscardedProperties migrates into them.
 */
public class DefaultProperties {

    /**
     * Every property below passes this same group, so they all share one group.
     */
    private static final int GROUP = MyPreferencesManager.GROUP_DEFAULT;

    // keyboard size, "top;bottom;width;height;candidate;landGap;portGap;keyGap;ratio"; null when never resized
    public static final StringProperty CUR_KB_RESIZE_INFO_LAND = new StringProperty(GROUP, "pref_cur_kb_resize_info_landscape", null);
    /**
     * The portrait layout is stored under its own key, so resizing in one orientation leaves the
     * other orientation's value unchanged.
     */
    public static final StringProperty CUR_KB_RESIZE_INFO_PORT = new StringProperty(GROUP, "pref_cur_kb_resize_info_portrait", null);

    // active languages: the list and its size
    public static final StringListProperty pref_activelanguage = new StringListProperty(GROUP, "pref_activelanguage",
            HitapApp.initConfig().getString(R.string.default_lan), ",");
    /**
     * DefaultPreferences.setActiveLans writes this count right after the list, so the two stay in
     * step; the default of 1 matches a single default language.
     */
    public static final IntegerProperty pref_lanenabed = new IntegerProperty(GROUP, "pref_lanenabed", 1);

    // candidate text sizes and the popup gap index (0 to 4)
    public static final IntegerProperty pref_word_text_size = new IntegerProperty(GROUP, "pref_word_text_size", 4);
    public static final IntegerProperty pref_text_size = new IntegerProperty(GROUP, "pref_text_size", 1);
    /**
     * The popup gap is stored as an index, not a pixel size; it defaults to 1 within 0 to 4.
     */
    public static final IntegerProperty pref_popup_gap = new IntegerProperty(GROUP, "pref_popup_gap", 1);

    public static final BooleanProperty need_force_extract_theme = new BooleanProperty(GROUP, "need_force_extract_theme", false);

    // version and update; -1: the app has not run yet
    public static final IntegerProperty PREF_KEY_CUR_VERSION_CODE = new IntegerProperty(GROUP, "pref_version_code", -1);
    /**
     * The update fields default to false, 0 or the empty string, and readers get these values
     * until update information is first stored.
     */
    public static final BooleanProperty pref_has_new_version = new BooleanProperty(GROUP, "pref_has_new_version", false);
    public static final StringProperty pref_last_tip_date = new StringProperty(GROUP, "pref_last_tip_date", "");
    public static final IntegerProperty pref_last_apk_version = new IntegerProperty(GROUP, "pref_last_apk_version", 0);
    public static final IntegerProperty pref_apk_status = new IntegerProperty(GROUP, "pref_apk_status", 0);
    public static final StringProperty pref_apk_url = new StringProperty(GROUP, "pref_apk_url", "");
    public static final StringProperty pref_apk_version_name = new StringProperty(GROUP, "pref_apk_version_name", "");
    public static final StringProperty pref_apk_update_conetent = new StringProperty(GROUP, "pref_apk_update_conetent", "");

    // one-time tips and guides
    public static final BooleanProperty pref_keyboard_to_settings_tip = new BooleanProperty(GROUP, "pref_keyboard_to_settings_tip", true);
    /**
     * The tip flags default to true and the clip guide flag to false, and each reads its default
     * until its first write.
     */
    public static final BooleanProperty pref_mail_list_import_tip = new BooleanProperty(GROUP, "pref_mail_list_import_tip", true);
    public static final BooleanProperty IS_FIRST_BE_SELECTED = new BooleanProperty(GROUP, "is_first_be_selected", true);
    public static final BooleanProperty PREF_IS_CLIP_GUIDED = new BooleanProperty(GROUP, "pref_is_clip_guided", false);

    /**
     * This reads 0 until a value is first stored.
     */
    public static final LongProperty last_start_task_time = new LongProperty(GROUP, "last_start_task_time", 0);

    // sound and vibration strength, 0 to 8
    public static final IntegerProperty voice_volume = new IntegerProperty(GROUP, "voice_volume", 4);
    /**
     * Both strengths default to 4, the middle of the 0 to 8 range.
     */
    public static final IntegerProperty vibrate_volume = new IntegerProperty(GROUP, "vibrate_volume", 4);

    /** Per language: call formatKey(abbreviation) first, e.g. "en_US_upload_success_date". */
    public static final LongProperty upload_success_date = new LongProperty(GROUP, "%s_upload_success_date", 0);

    // DIY theme; the SP_KEY_* keys take the DIY theme's name through formatKey
    public static final StringProperty SP_DIY_BACKGROUND_VERSION = new StringProperty(GROUP, "sp_diy_background_version", "");
    /**
     * This key and SP_DIY_BACKGROUND_VERSION contain no %s and are used as they stand. Only the
     * keys below need formatKey.
     */
    public static final BooleanProperty SP_KEY_PREVIOUS_THEME_ISDIY = new BooleanProperty(GROUP, "sp_key_previous_theme_isdiy", false);
    public static final BooleanProperty SP_KEY_IS_DISPLACEMENT = new BooleanProperty(GROUP, "%s_is_displacement", false);
    public static final IntegerProperty SP_KEY_ROUND_RADIUS = new IntegerProperty(GROUP, "%s_round_radius", 0);
    public static final StringProperty SP_KEY_SOUND_DIR = new StringProperty(GROUP, "%s_sound_dir", "");
    public static final StringProperty SP_KEY_CONFIG_PATH = new StringProperty(GROUP, "%s_config_path", "");
    /**
     * Both ids read -1 until an id is stored under that theme's key.
     */
    public static final IntegerProperty SP_KEY_SOUND_ID = new IntegerProperty(GROUP, "%s_sound_id", -1);
    public static final IntegerProperty SP_KEY_FONT_ID = new IntegerProperty(GROUP, "%s_font_id", -1);
}
