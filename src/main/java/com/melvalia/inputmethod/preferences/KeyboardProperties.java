/*
 * Declares the keyboard group's stored settings as static property objects, each pairing a
 * preference key with its default value. Every property is created with GROUP, which places it in
 * the store MyPreferencesManager.getPreferences returns for GROUP_KEYBOARD, the
 * KeyboardPreferences instance. The -1 sentinels serve as defaults for settings with no real
 * default; KeyboardPreferences.readInt and readFloat replace them with a caller-supplied value.
 * Some keys contain a %1$s format placeholder, so the stored key depends on the argument filled
 * into it. Static fields initialize in declaration order, which matters for DEFAULT_LAN.
 */
package com.melvalia.inputmethod.preferences;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.preferences.property.BooleanProperty;
import com.melvalia.inputmethod.preferences.property.FloatProperty;
import com.melvalia.inputmethod.preferences.property.IntegerProperty;
import com.melvalia.inputmethod.preferences.property.LongProperty;
import com.melvalia.inputmethod.preferences.property.StringListProperty;
import com.melvalia.inputmethod.preferences.property.StringProperty;
import com.hitap.inputmethod.R;

public class KeyboardProperties {
	/**
	 * Shared by every property below; changing it moves all of them to another group's store.
	 */
	private static final int GROUP = MyPreferencesManager.GROUP_KEYBOARD;

	/**
	 * Defaults that mark a numeric setting as unset. readInt or readFloat on a property with this
	 * default returns the caller's default whenever -1 is stored.
	 */
	public static final int UNDEFINED_PREFERENCE_VALUE_INT = -1;
	public static final float UNDEFINED_PREFERENCE_VALUE_FLOAT = -1.0f;

	/**
	 * Its null default is what upgradeAutocorrectionSettings tests for: a non-null value means an
	 * old setting still has to be converted into PREF_AUTO_CORRECTION.
	 */
	public static final StringProperty PREF_AUTO_CORRECTION_THRESHOLD_OBSOLETE =
			new StringProperty(GROUP, "auto_correction_threshold", null);
	public static final BooleanProperty PREF_AUTO_CORRECTION = new BooleanProperty(GROUP,
			"pref_key_auto_correction", true);
	public static final IntegerProperty PREF_KEY_PREVIEW_POPUP_DISMISS_DELAY = new IntegerProperty(
			GROUP, "pref_key_preview_popup_dismiss_delay", 70);
	public static final BooleanProperty PREF_BIGRAM_PREDICTIONS = new BooleanProperty(GROUP,
			"next_word_prediction", true);
	public static final IntegerProperty PREF_KEY_LONGPRESS_TIMEOUT = new IntegerProperty(
			GROUP, "pref_key_longpress_timeout", UNDEFINED_PREFERENCE_VALUE_INT);
	/**
	 * readShowSetupWizardIcon ignores this false default when the key is absent and decides from
	 * the system-app flag instead.
	 */
	public static final BooleanProperty PREF_SHOW_SETUP_WIZARD_ICON = new BooleanProperty(GROUP,
			"pref_show_setup_wizard_icon", false);
	public static final BooleanProperty PREF_SHOULD_SHOW_LXX_SUGGESTION_UI =
			new BooleanProperty(GROUP, "pref_should_show_lxx_suggestion_ui", true);

	public static final BooleanProperty PREF_HAS_CUSTOM_KEY_PREVIEW_ANIMATION_PARAMS =
			new BooleanProperty(GROUP, "pref_has_custom_key_preview_animation_params",
					false);
	/**
	 * The duration and scale properties below all default to the sentinels. A caller reading them
	 * through readInt or readFloat therefore gets its own default until a value other than -1 is
	 * stored.
	 */
	public static final IntegerProperty PREF_KEY_PREVIEW_SHOW_UP_DURATION =
			new IntegerProperty(GROUP, "pref_key_preview_show_up_duration",
					UNDEFINED_PREFERENCE_VALUE_INT);
	public static final IntegerProperty PREF_KEY_PREVIEW_DISMISS_DURATION =
			new IntegerProperty(GROUP, "pref_key_preview_dismiss_duration",
					UNDEFINED_PREFERENCE_VALUE_INT);
	public static final FloatProperty PREF_KEY_PREVIEW_SHOW_UP_START_X_SCALE =
			new FloatProperty(GROUP, "pref_key_preview_show_up_start_x_scale",
					UNDEFINED_PREFERENCE_VALUE_FLOAT);
	public static final FloatProperty PREF_KEY_PREVIEW_SHOW_UP_START_Y_SCALE =
			new FloatProperty(GROUP, "pref_key_preview_show_up_start_y_scale",
					UNDEFINED_PREFERENCE_VALUE_FLOAT);
	public static final FloatProperty PREF_KEY_PREVIEW_DISMISS_END_X_SCALE =
			new FloatProperty(GROUP, "pref_key_preview_dismiss_end_x_scale",
					UNDEFINED_PREFERENCE_VALUE_FLOAT);
	public static final FloatProperty PREF_KEY_PREVIEW_DISMISS_END_Y_SCALE =
			new FloatProperty(GROUP, "pref_key_preview_dismiss_end_y_scale",
					UNDEFINED_PREFERENCE_VALUE_FLOAT);

	public static final BooleanProperty pref_first_show_popup_tip = new BooleanProperty(
			GROUP, "pref_first_show_popup_tip", true);

	/**
	 * The key is a format pattern. Each distinct argument substituted for %1$s yields its own
	 * stored flag, and all of them share the true default.
	 */
	public static final BooleanProperty pref_forecasting_lan = new BooleanProperty(
			GROUP, "pref_forecasting_lan_%1$s", true);

	/**
	 * Also a %1$s pattern, with the placeholder at the start of the key. Its default is null.
	 */
	public static final StringProperty lan_lib_version = new StringProperty(
			GROUP, "%1$s_lib_version", null);

	/**
	 * Per-argument integer setting with default 1.
	 */
	public static final IntegerProperty selected_keyboard = new IntegerProperty(GROUP,
			"%1$s_selected_keyboard",
			1);

	public static final BooleanProperty KeyPopupOption = new BooleanProperty(GROUP,
			"KeyPopupOption",
			true);

	public static final BooleanProperty KeyMinorLabelOption = new BooleanProperty(GROUP,
			"KeyMinorLabelOption",
			true);

	/**
	 * Values for KeyMinorLabelEnableOption. The enable value equals UNDEFINED_PREFERENCE_VALUE_INT
	 * and is also the property's default, so readInt(KeyMinorLabelEnableOption, 1) returns 1 while
	 * -1 is stored.
	 */
	public static final int ENABLE_KEY_MINORLABEL_ENABLE_OPTION = -1;
	public static final int DISABLE_CLOSE_KEY_MINORLABEL_ENABLE_OPTION = 0;
	public static final int DISABLE_OPEN_KEY_MINORLABEL_ENABLE_OPTION = 1;

	public static final IntegerProperty KeyMinorLabelEnableOption = new IntegerProperty(
			GROUP,
			"KeyMinorLabelEnableOption",
			ENABLE_KEY_MINORLABEL_ENABLE_OPTION);

	public static final BooleanProperty IsSoundOpen = new BooleanProperty(GROUP,
			"IsSoundOpen", true);

	public static final BooleanProperty IsVibrateOpen = new BooleanProperty(GROUP,
			"IsVibrateOpen", false);

	public static final BooleanProperty AutoUpperInput = new BooleanProperty(GROUP,
			"AutoUpperInput", true);

	public static final BooleanProperty HighlightInput = new BooleanProperty(GROUP,
			"HighlightInput", true);

	public static final BooleanProperty KeyboardNotifyTip = new BooleanProperty(
			GROUP, "KeyboardNotifyTip", false);
	/**
	 * Empty default string, with ',' passed as the delimiter argument for the list values.
	 */
	public static final StringListProperty ShowedNoLexiconPopup = new StringListProperty(
			GROUP, "ShowedNoLexiconPopup", "", ",");
	public static final BooleanProperty FirstSwitchHindi = new BooleanProperty(
			GROUP, "FirstSwitchHindi", true);

	public static final BooleanProperty UploadContentSwitch = new BooleanProperty(
			GROUP, "UploadContentSwitch", true);

	public static final LongProperty LastShowCommentDialogTime = new LongProperty(
			GROUP, "LastShowCommentDialogTime", 0L);

    public static final BooleanProperty ShowCommentDialogFromKeyboard = new BooleanProperty(
            GROUP, "ShowCommentDialogFromKeyboard", false);

    public static final BooleanProperty ClickedCommentButton = new BooleanProperty(
            GROUP, "ClickedCommentButton", false);

	public static final IntegerProperty LastFastInputPageNum = new IntegerProperty(
			GROUP, "LastFastInputPageNum", 0);

	public static final BooleanProperty SlidDelGuideShowed = new BooleanProperty(
			GROUP, "SlidDelGuideShowed", false);
	public static final BooleanProperty ToUpperGuideShowed = new BooleanProperty(
			GROUP, "ToUpperGuideShowed", false);
	public static final BooleanProperty ToLowerGuideShowed = new BooleanProperty(
			GROUP, "ToLowerGuideShowed", false);
	public static final BooleanProperty SearchIconGuideShowed = new BooleanProperty(
			GROUP, "SearchIconGuideShowed", false);
	public static final BooleanProperty CursorIconGuideShowed = new BooleanProperty(
			GROUP, "CursorIconGuideShowed", false);

	public static final BooleanProperty ShowFastinput = new BooleanProperty(
			GROUP, "ShowFastinput", true);
	public static final BooleanProperty FastInputTips = new BooleanProperty(
			GROUP, "FastInputTips", true);
	public static final BooleanProperty ShowHasNewSound = new BooleanProperty(
			GROUP, "ShowHasNewSound", false);
	public static final BooleanProperty ShowHasNewTheme = new BooleanProperty(
			GROUP, "ShowHasNewTheme", false);

	public static final BooleanProperty InitPreEmojiOption = new BooleanProperty(
			GROUP, "InitPreEmojiOption", false);
	/**
	 * Read once from a string resource when the class is initialized, so whatever
	 * HitapApp.initConfig() returns must be usable before KeyboardProperties is first touched. It
	 * must stay above CurLanguage: static fields initialize top to bottom, and moving it below
	 * would give CurLanguage a null default.
	 */
	public static final String DEFAULT_LAN = HitapApp.initConfig().getString(R.string.default_lan);
	public static final StringProperty CurLanguage = new StringProperty(
			GROUP, "CurLanguage", DEFAULT_LAN);
	public static final BooleanProperty initPandaSticker = new BooleanProperty(
			GROUP, "initPandaSticker", true);

	/**
	 * ThemeId and DefaultThemeId share the same default string.
	 */
	public static final StringProperty ThemeId = new StringProperty(
			GROUP, "ThemeId", "-1000");
	public static final StringProperty DefaultThemeId = new StringProperty(
			GROUP, "DefaultThemeId", "-1000");

	public static final BooleanProperty AutoSymbolPairSetting = new BooleanProperty(
			GROUP, "AutoSymbolPairSetting", false);
	public static final BooleanProperty ShowClipboard = new BooleanProperty(
			GROUP, "ShowClipboard", true);
	public static final BooleanProperty CapacityError = new BooleanProperty(
			GROUP, "CapacityError", false);
	public static final BooleanProperty AutoSpace = new BooleanProperty(
			GROUP, "AutoSpace", true);
	public static final BooleanProperty FullPointInput = new BooleanProperty(
			GROUP, "FullPointInput", true);
	/**
	 * The default -1 equals the int sentinel, so readInt treats a stored -1 as unset and returns
	 * the caller's value.
	 */
	public final static IntegerProperty SettingsFontType = new IntegerProperty(GROUP,
			"SettingsFontType", -1);
	public final static BooleanProperty canShowDiyGuide = new BooleanProperty(GROUP, "canShowDiyGuide", true);
	public final static BooleanProperty VoiceInputSwitch = new BooleanProperty(
			GROUP, "VoiceInputSwitch", true);
	public static final BooleanProperty KeyGlideUpOpen = new BooleanProperty(
			GROUP, "KeyGlideUpOpen", true);
	public static final BooleanProperty KeyGlideDownOpen = new BooleanProperty(
			GROUP, "KeyGlideDownOpen", false);

	public static final BooleanProperty PREF_GLIDE_TYPING_ENABLE = new BooleanProperty(
			GROUP, "pref_glide_typing_enable", false);
	public static final BooleanProperty PREF_GESTURE_TRAIL_ENABLE = new BooleanProperty(
			GROUP, "pref_gesture_trail_enable", true);
}
