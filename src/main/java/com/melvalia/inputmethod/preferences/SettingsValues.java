/*
 * Gathers the keyboard's runtime settings into one object: values from KeyboardProperties
 * preferences, resource defaults, the device Configuration and the current editor's
 * InputAttributes. The constructor runs updateContext before init, because updateProperty reads
 * mRes and mInputAttributes and cannot work without them. updateProperty refreshes one cached
 * field per key, so callers pass the key of a preference that changed, and unknown keys are
 * ignored. Some answers, such as checkShowFastInput or isGlideTypingEnabled, read preferences live
 * on each call instead of from cached fields. App workarounds for the target package arrive either
 * at once or later, through a background PackageInfoLoader filling a BlockingValue.
 */
package com.melvalia.inputmethod.preferences;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.melvalia.inputmethod.compat.AppWorkaround;
import com.melvalia.inputmethod.compat.BuildCompat;
import com.melvalia.inputmethod.imecontrol.InputAttributes;
import com.melvalia.inputmethod.imecontrol.utils.BlockingValue;
import com.melvalia.inputmethod.imecontrol.utils.PackageInfoLoader;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.keyboard.KeyboardMode;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.util.Arrays;
import java.util.Locale;

public class SettingsValues {
    private static final String TAG = SettingsValues.class.getSimpleName();
    /**
     * Evaluated once at class load from the SDK level. updateProperty ANDs it with the user
     * preference, so below Lollipop the LXX suggestion UI stays off whatever the preference says.
     */
    private static final boolean SHOULD_SHOW_LXX_SUGGESTION_UI = (BuildCompat.sdkLevel >= Build.VERSION_CODES.LOLLIPOP);
    /**
     * Counts constructions across all instances and is used only for the log line in the
     * constructor.
     */
    private static int createCount = 0;
    public Locale mLocale;
    private SpacingAndPunctuations mSpacingAndPunctuations;
    private boolean mHasHardwareKeyboard;
    private Context mContext;
    private int mDisplayOrientation;
    private int mKeyPreviewPopupDismissDelay;
    private int mKeyLongpressTimeout;
    private boolean mKeyPreviewPopupOn;
    private boolean mBigramPredictionEnabled;
    private boolean mShouldShowLxxSuggestionUi;
    /**
     * True only when the user setting is on and the current editor has not set disableAutoCorrect.
     * It is recomputed whenever updateProperty handles PREF_AUTO_CORRECTION.
     */
    private boolean mAutoCorrectionEnabledPerUserSettings;
    /**
     * Holds Float.MAX_VALUE unless readAutoCorrectionThreshold parses an entry. It can also be
     * Float.NEGATIVE_INFINITY through the marker string.
     */
    private float mAutoCorrectionThreshold;
    private float mPlausibilityThreshold;
    private long mDoubleSpacePeriodTimeout;
    private boolean mHasCustomKeyPreviewAnimationParams;
    private int mKeyPreviewShowUpDuration;
    private int mKeyPreviewDismissDuration;
    private float mKeyPreviewShowUpStartXScale;
    private float mKeyPreviewShowUpStartYScale;
    private float mKeyPreviewDismissEndXScale;
    private float mKeyPreviewDismissEndYScale;
    private boolean mAutoCorrectEnabled;
    /**
     * Raw preference only; isGlideTypingEnabled also requires forecasting to be on for the current
     * language.
     */
    private boolean glideTypingEnabled;
    /**
     * Raw preference only; isGestureTrailEnabled adds the same per-language forecasting check.
     */
    private boolean gestureTrailEnabled;
    /**
     * Input Attributes
     */
    @NonNull
    private InputAttributes mInputAttributes;
    //AppWorkarounds
    private BlockingValue<AppWorkaround> mAppWorkarounds;
    private Resources mRes;

    public SettingsValues(final Context context, final Resources res, @NonNull final InputAttributes inputAttributes) {
        LogUtils.log(TAG, "createCount:" + (++createCount));
        // updateContext already computes the auto-correction fields, and init recomputes them
        // along with every other preference-backed field.
        updateContext(context, res, inputAttributes);
        init();
    }

    /**
     * Passed to BlockingValue.get2 in isBeforeJellyBean as the bound on waiting for the package
     * lookup.
     */
    private static final int TIMEOUT_TO_GET_TARGET_PACKAGE = 5;
    /**
     * Special entries in the threshold resource array that map to Float.MAX_VALUE and
     * Float.NEGATIVE_INFINITY instead of being parsed as numbers.
     */
    private static final String FLOAT_MAX_VALUE_MARKER_STRING = "floatMaxValue";
    private static final String FLOAT_NEGATIVE_INFINITY_MARKER_STRING = "floatNegativeInfinity";

    private void init() {
        // These three values come only from a singleton and resources, not from preferences, so
        // they are loaded once here rather than in updateProperty.
        mSpacingAndPunctuations = SpacingAndPunctuations.getInstance();
        mDoubleSpacePeriodTimeout = mRes.getInteger(R.integer.config_double_space_period_timeout);
        mPlausibilityThreshold = Float.parseFloat(mRes.getString(R.string.plausibility_threshold));

        // Each call fills one field by dispatching on its key, so together they give every
        // preference-backed field its initial value.
        updateProperty(KeyboardProperties.KeyPopupOption.getKey());
        updateProperty(KeyboardProperties.PREF_AUTO_CORRECTION.getKey());
        updateProperty(KeyboardProperties.PREF_BIGRAM_PREDICTIONS.getKey());
        updateProperty(KeyboardProperties.PREF_SHOULD_SHOW_LXX_SUGGESTION_UI.getKey());
        updateProperty(KeyboardProperties.PREF_KEY_LONGPRESS_TIMEOUT.getKey());
        updateProperty(KeyboardProperties.PREF_KEY_PREVIEW_POPUP_DISMISS_DELAY.getKey());
        updateProperty(KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.getKey());
        updateProperty(KeyboardProperties.PREF_GESTURE_TRAIL_ENABLE.getKey());
        updateProperty(KeyboardProperties.PREF_HAS_CUSTOM_KEY_PREVIEW_ANIMATION_PARAMS.getKey());
        updateProperty(KeyboardProperties.PREF_KEY_PREVIEW_SHOW_UP_DURATION.getKey());
        updateProperty(KeyboardProperties.PREF_KEY_PREVIEW_DISMISS_DURATION.getKey());
        updateProperty(KeyboardProperties.PREF_KEY_PREVIEW_SHOW_UP_START_X_SCALE.getKey());
        updateProperty(KeyboardProperties.PREF_KEY_PREVIEW_SHOW_UP_START_Y_SCALE.getKey());
        updateProperty(KeyboardProperties.PREF_KEY_PREVIEW_DISMISS_END_X_SCALE.getKey());
        updateProperty(KeyboardProperties.PREF_KEY_PREVIEW_DISMISS_END_Y_SCALE.getKey());

    }

    //update Context & input attributes
    public void updateContext(final Context context, final Resources res, final InputAttributes inputAttributes) {
        // Can be called again when the context or editor changes. Only the fields set here and the
        // auto-correction fields are refreshed; other cached preference fields keep their values.
        mContext = context;
        mRes = res;

        // Orientation is captured here so that hasSameOrientation can later compare it with a new
        // Configuration.
        final Configuration conf = res.getConfiguration();
        mLocale = conf.locale;
        mDisplayOrientation = conf.orientation;
        mHasHardwareKeyboard = KeyboardPreferences.readHasHardwareKeyboard(conf);
        mInputAttributes = inputAttributes;
        // Recomputed because mAutoCorrectionEnabledPerUserSettings depends on the new editor's
        // disableAutoCorrect flag.
        updateProperty(KeyboardProperties.PREF_AUTO_CORRECTION.getKey());

        // A fresh holder is made on every call, so a loader started for an earlier editor fills
        // the old holder and not this one.
        mAppWorkarounds = new BlockingValue<>("AppWorkarounds");
        // When the static lookup returns info, the workaround is set at once. Otherwise the loader
        // task fills mAppWorkarounds later, and isBeforeJellyBean may wait for it.
        PackageInfo packageInfo = PackageInfoLoader.getPackageInfo(mInputAttributes.packageName);
        if (packageInfo != null) {
            mAppWorkarounds.set(new AppWorkaround(packageInfo));
        } else {
            new PackageInfoLoader(mContext, mAppWorkarounds).execute(mInputAttributes.packageName);
        }

    }

    public void updateProperty(@Nullable String property) {
        // Null or empty keys return at once. A key that matches no branch below leaves every field
        // unchanged.
        if (TextUtils.isEmpty(property)) return;
        if (TextUtils.equals(property, KeyboardProperties.KeyPopupOption.getKey())) {
            mKeyPreviewPopupOn = KeyboardProperties.KeyPopupOption.getValue();
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_AUTO_CORRECTION.getKey())) {
            mAutoCorrectEnabled = KeyboardProperties.PREF_AUTO_CORRECTION.getValue();

            // Example: the user has auto-correction on, but the editor sets disableAutoCorrect, so
            // this is false while mAutoCorrectEnabled stays true.
            mAutoCorrectionEnabledPerUserSettings = mAutoCorrectEnabled && !mInputAttributes.disableAutoCorrect;

            // The on/off setting picks a mode-index string from resources.
            // readAutoCorrectionThreshold then maps that index through the threshold array.
            final String currentAutoCorrectionSetting = mAutoCorrectEnabled
                    ? mRes.getString(R.string.auto_correction_threshold_mode_index_modest)
                    : mRes.getString(R.string.auto_correction_threshold_mode_index_off);

            mAutoCorrectionThreshold = readAutoCorrectionThreshold(mRes, currentAutoCorrectionSetting);
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_BIGRAM_PREDICTIONS.getKey())) {
            mBigramPredictionEnabled = KeyboardProperties.PREF_BIGRAM_PREDICTIONS.getValue();
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_SHOULD_SHOW_LXX_SUGGESTION_UI.getKey())) {
            mShouldShowLxxSuggestionUi = SHOULD_SHOW_LXX_SUGGESTION_UI && KeyboardProperties.PREF_SHOULD_SHOW_LXX_SUGGESTION_UI.getValue();
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_KEY_LONGPRESS_TIMEOUT.getKey())) {
            // Reads the preference with the resource integer passed as the default argument; the
            // two preview durations below follow the same pattern.
            mKeyLongpressTimeout = KeyboardPreferences.readInt(
                    KeyboardProperties.PREF_KEY_LONGPRESS_TIMEOUT,
                    mRes.getInteger(R.integer.config_default_longpress_key_timeout));
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_KEY_PREVIEW_POPUP_DISMISS_DELAY.getKey())) {
            mKeyPreviewPopupDismissDelay = KeyboardProperties.PREF_KEY_PREVIEW_POPUP_DISMISS_DELAY.getValue();
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.getKey())) {
            glideTypingEnabled = KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.getValue();
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_GESTURE_TRAIL_ENABLE.getKey())) {
            gestureTrailEnabled = KeyboardProperties.PREF_GESTURE_TRAIL_ENABLE.getValue();
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_HAS_CUSTOM_KEY_PREVIEW_ANIMATION_PARAMS.getKey())) {
            mHasCustomKeyPreviewAnimationParams = KeyboardProperties.PREF_HAS_CUSTOM_KEY_PREVIEW_ANIMATION_PARAMS.getValue();
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_KEY_PREVIEW_SHOW_UP_DURATION.getKey())) {
            mKeyPreviewShowUpDuration = KeyboardPreferences.readInt(
                    KeyboardProperties.PREF_KEY_PREVIEW_SHOW_UP_DURATION,
                    mRes.getInteger(R.integer.config_key_preview_show_up_duration));
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_KEY_PREVIEW_DISMISS_DURATION.getKey())) {
            mKeyPreviewDismissDuration = KeyboardPreferences.readInt(
                    KeyboardProperties.PREF_KEY_PREVIEW_DISMISS_DURATION,
                    mRes.getInteger(R.integer.config_key_preview_dismiss_duration));
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_KEY_PREVIEW_SHOW_UP_START_X_SCALE.getKey())) {
            // The X and Y show-up scales share one fraction resource as their default, and the two
            // dismiss-end scales share another.
            final float defaultScale = ResourceUtils.getFractionValue(
                    mRes, R.fraction.config_key_preview_show_up_start_scale);
            mKeyPreviewShowUpStartXScale = KeyboardPreferences.readFloat(
                    KeyboardProperties.PREF_KEY_PREVIEW_SHOW_UP_START_X_SCALE, defaultScale);
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_KEY_PREVIEW_SHOW_UP_START_Y_SCALE.getKey())) {
            final float defaultScale = ResourceUtils.getFractionValue(
                    mRes, R.fraction.config_key_preview_show_up_start_scale);
            mKeyPreviewShowUpStartYScale = KeyboardPreferences.readFloat(
                    KeyboardProperties.PREF_KEY_PREVIEW_SHOW_UP_START_Y_SCALE, defaultScale);
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_KEY_PREVIEW_DISMISS_END_X_SCALE.getKey())) {
            final float defaultScale = ResourceUtils.getFractionValue(
                    mRes, R.fraction.config_key_preview_dismiss_end_scale);
            mKeyPreviewDismissEndXScale = KeyboardPreferences.readFloat(
                    KeyboardProperties.PREF_KEY_PREVIEW_DISMISS_END_X_SCALE, defaultScale);
        } else if (TextUtils.equals(property, KeyboardProperties.PREF_KEY_PREVIEW_DISMISS_END_Y_SCALE.getKey())) {
            final float defaultScale = ResourceUtils.getFractionValue(
                    mRes, R.fraction.config_key_preview_dismiss_end_scale);
            mKeyPreviewDismissEndYScale = KeyboardPreferences.readFloat(
                    KeyboardProperties.PREF_KEY_PREVIEW_DISMISS_END_Y_SCALE, defaultScale);
        }
    }

    /**
     * @return Whether the fast input bar should be shown for the current input
     */
    public boolean checkShowFastInput() {
        // Never shown in landscape orientation.
        if (mDisplayOrientation == Configuration.ORIENTATION_LANDSCAPE) return false;
        // The per-editor mode overrides the user preference: 1 forces the bar hidden, 2 forces it
        // shown, and any other value falls back to ShowFastinput.
        int mode = mInputAttributes.getFastInputMode();
        if (mode == 1) {
            return false;
        } else if (mode == 2) {
            return true;
        }
        return KeyboardProperties.ShowFastinput.getValue();
    }

    /**
     * @return Whether we are presently applying completions sent by an app
     */
    public boolean isApplicationSpecifiedCompletionsOn() {
        return mInputAttributes.applicationSpecifiedCompletions;
    }

    /**
     * @return Whether we should insert spaces automatically
     */
    public boolean shouldInsertSpacesAutomatically() {
        // Both the user AutoSpace preference and the editor's shouldInsertSpaces must be true.
        return KeyboardProperties.AutoSpace.getValue()
                && mInputAttributes.shouldInsertSpaces;
    }

    /**
     * @return Whether the period shortcut is enabled or not
     */
    public boolean isPeriodShortcutEnable() {
        // Requires the FullPointInput preference and the editor's periodShortcut flag together.
        return KeyboardProperties.FullPointInput.getValue() && mInputAttributes.periodShortcut;
    }

    public boolean isAutoSymbolPairOn() {
        // Requires both the user preference and the editor's autoSymbolPair flag.
        return KeyboardProperties.AutoSymbolPairSetting.getValue() && mInputAttributes.autoSymbolPair;
    }

    /**
     * @return Whether suggestions should/can run
     */
    public boolean needsToLookupSuggestions() {
        // All four must hold: the editor allows suggestions, the keyboard is in normal or
        // more-suggestions mode, forecasting is on for the current language, and ThemeManager2
        // reports the special layout enabled.
        return canShowSuggestionsEditor() && isInNormalKeyboard()
                && isCurLanSuggestionsEnabled() && ThemeManager2.isSpecialLayoutEnabled();
    }

    public boolean needsToLookupSuggestionsChinese() {
        // Same as needsToLookupSuggestions, except that the editor check uses
        // canShowSuggestionsChinese.
        return canShowSuggestionsEditorChinese() && isInNormalKeyboard()
                && isCurLanSuggestionsEnabled() && ThemeManager2.isSpecialLayoutEnabled();
    }

    public boolean canShowSuggestionsEditorChinese() {
        return mInputAttributes.canShowSuggestionsChinese;
    }

    public boolean isGlideTypingEnabled() {
        String curLan = KeyboardProperties.CurLanguage.getValue();
        // The forecasting preference key is built from the current language, so each language has
        // its own switch.
        boolean isForecastingOn = KeyboardProperties.pref_forecasting_lan.formatKey(curLan).getValue();

        // Both switches are needed: for example, glide on but forecasting off for the current
        // language gives false.
        return glideTypingEnabled && isForecastingOn;
    }

    public boolean isGestureTrailEnabled() {
        String curLan = KeyboardProperties.CurLanguage.getValue();
        // Read on each call, so switching language changes the result without any updateProperty
        // call.
        boolean isForecastingOn = KeyboardProperties.pref_forecasting_lan.formatKey(curLan).getValue();
        return gestureTrailEnabled && isForecastingOn;
    }

    public boolean canShowSuggestionsEditor() {
        return mInputAttributes.canShowSuggestions;
    }


    public boolean isInNormalKeyboard() {
        int keyboardMode = KeyboardMode.getInstance().getCurMode();
        // More-suggestions mode counts as normal here, so the suggestion checks above still pass
        // while it is shown.
        return keyboardMode == KeyboardMode.KEYBOARD_MODE_NORMAL ||
                keyboardMode == KeyboardMode.KEYBOARD_MODE_MORE_SUGGESTIONS;
    }


    public boolean isCurLanSuggestionsEnabled() {
        String curLan = KeyboardProperties.CurLanguage.getValue();
        // The key is built from the current language and read live, so the answer follows language
        // switches immediately.
        boolean isForecastingOn = KeyboardProperties.pref_forecasting_lan.formatKey(curLan).getValue();

        return isForecastingOn;
    }

    /**
     * Text util
     */
    public boolean isWordCodePoint(int codePoint) {
        // A code point of Unicode category Mc (combining spacing mark) returns true even when
        // SpacingAndPunctuations does not count it as a word code point.
        return mSpacingAndPunctuations.isWordCodePoint(codePoint)
                || (Character.COMBINING_SPACING_MARK == Character.getType(codePoint));
    }

    public boolean isSameInputType(EditorInfo editorInfo) {
        return mInputAttributes.matchesInputType(editorInfo);
    }

    public boolean hasSameOrientation(Configuration configuration) {
        // Compares against the orientation captured in the last updateContext, not the live one.
        return mDisplayOrientation == configuration.orientation;
    }

    public boolean isBeforeJellyBean() {
        // Waits through get2 for a workaround that may still be loading, with null as the
        // fallback. A null result yields false.
        @Nullable AppWorkaround gingerbreadAppWorkaround = mAppWorkarounds.get2(null, TIMEOUT_TO_GET_TARGET_PACKAGE);
        return gingerbreadAppWorkaround != null ? gingerbreadAppWorkaround.isBeforeJellyBean() : false;
    }

    private static float readAutoCorrectionThreshold(final Resources res, final String currentAutoCorrectionSetting) {
        final String[] autoCorrectionThresholdValues = res.getStringArray(R.array.auto_correction_threshold_values);
        // Float.MAX_VALUE is also the result when the index falls outside the array, and that case
        // is not logged.
        float autoCorrectionThreshold = Float.MAX_VALUE;
        try {
            // The setting string is an index into the array. For example, "1" with a hypothetical
            // entry "0.5" at index 1 gives 0.5, while a marker entry gives MAX_VALUE or
            // NEGATIVE_INFINITY.
            final int arrayIndex = Integer.parseInt(currentAutoCorrectionSetting);
            if (arrayIndex >= 0 && arrayIndex < autoCorrectionThresholdValues.length) {
                final String val = autoCorrectionThresholdValues[arrayIndex];
                if (FLOAT_MAX_VALUE_MARKER_STRING.equals(val)) {
                    autoCorrectionThreshold = Float.MAX_VALUE;
                } else if (FLOAT_NEGATIVE_INFINITY_MARKER_STRING.equals(val)) {
                    autoCorrectionThreshold = Float.NEGATIVE_INFINITY;
                } else {
                    // A non-numeric entry throws here, and the catch below leaves the default in
                    // place.
                    autoCorrectionThreshold = Float.parseFloat(val);
                }
            }
        } catch (NumberFormatException e) {
            // Whenever the threshold settings are correct, never come here.
            Log.w(TAG, "Cannot load auto correction threshold setting."
                    + " currentAutoCorrectionSetting: " + currentAutoCorrectionSetting
                    + ", autoCorrectionThresholdValues: " + Arrays.toString(autoCorrectionThresholdValues), e);
        }
        return autoCorrectionThreshold;
    }

    /* Getter */

    public long getDoubleSpacePeriodTimeout() {
        return mDoubleSpacePeriodTimeout;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public boolean isHasHardwareKeyboard() {
        return mHasHardwareKeyboard;
    }

    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    public boolean isKeyPreviewPopupOn() {
        return mKeyPreviewPopupOn;
    }


    public boolean isBigramPredictionEnabled() {
        return mBigramPredictionEnabled;
    }

    public int getKeyLongpressTimeout() {
        return mKeyLongpressTimeout;
    }


    public boolean isShouldShowLxxSuggestionUi() {
        return mShouldShowLxxSuggestionUi;
    }

    @NonNull
    public InputAttributes getInputAttributes() {
        return mInputAttributes;
    }


    public int getKeyPreviewPopupDismissDelay() {
        return mKeyPreviewPopupDismissDelay;
    }

    /**
     * Float.MAX_VALUE when the setting could not be mapped, and possibly Float.NEGATIVE_INFINITY
     * from the marker entry.
     */
    public float getAutoCorrectionThreshold() {
        return mAutoCorrectionThreshold;
    }

    public float getPlausibilityThreshold() {
        return mPlausibilityThreshold;
    }

    public boolean isAutoCorrectionEnabledPerUserSettings() {
        return mAutoCorrectionEnabledPerUserSettings;
    }

    public boolean isHasCustomKeyPreviewAnimationParams() {
        return mHasCustomKeyPreviewAnimationParams;
    }

    public int getKeyPreviewShowUpDuration() {
        return mKeyPreviewShowUpDuration;
    }

    public int getKeyPreviewDismissDuration() {
        return mKeyPreviewDismissDuration;
    }

    public float getKeyPreviewShowUpStartXScale() {
        return mKeyPreviewShowUpStartXScale;
    }

    public float getKeyPreviewShowUpStartYScale() {
        return mKeyPreviewShowUpStartYScale;
    }

    public float getKeyPreviewDismissEndXScale() {
        return mKeyPreviewDismissEndXScale;
    }

    public float getKeyPreviewDismissEndYScale() {
        return mKeyPreviewDismissEndYScale;
    }

    public String dump() {
        final StringBuilder builder = new StringBuilder("Current settings :");

        return builder.toString();
    }
}
