/*
 * Keeps the keyboard's stored settings and a cached SettingsValues snapshot in step. init()
 * converts an obsolete auto-correction string into a boolean and then registers this object as a
 * change listener; onDestroy() removes that listener. loadSettings() must run once before changes
 * are picked up: it builds the snapshot. After that, each preference change re-enters loadSettings
 * with the stored locale and input attributes, so only the changed key is refreshed. The static
 * read helpers fall back to a caller default when a stored value equals the property's own
 * default.
 */
package com.melvalia.inputmethod.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melvalia.inputmethod.imecontrol.InputAttributes;
import com.melvalia.inputmethod.imecontrol.utils.LocaleJob;
import com.melvalia.inputmethod.preferences.property.BooleanProperty;
import com.melvalia.inputmethod.preferences.property.FloatProperty;
import com.melvalia.inputmethod.preferences.property.IntegerProperty;
import com.hitap.inputmethod.R;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public final class KeyboardPreferences extends AbstractPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Name of the backing preference file, handed to the superclass constructor.
     */
    private final static String SP_NAME = "keyboard_preferences";

    private static final String TAG = KeyboardPreferences.class.getSimpleName();

    /**
     * Only passes SP_NAME up; init() must be called separately to run the upgrade and attach the
     * listener.
     */
    KeyboardPreferences() {
        super(SP_NAME);
    }

    /**
     * Null until the first loadSettings(), so getCurrent() can return null before then.
     */
    private SettingsValues mSettingsValues;
    // Object for reading and writing value of "settings_values" atomically.
    private final ReentrantLock mSettingsValuesLock = new ReentrantLock();

    /**
     * The upgrade runs before registration, so its write happens while this listener is not yet
     * attached.
     */
    @Override
    public void init() {
        // Upgrade preferences
        upgradeAutocorrectionSettings(appContext.getResources());

        // Register change listener
        mSharePref.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Only acts when the obsolete threshold string is stored. A stored value equal to the off-mode
     * resource string turns auto-correction off; any other value turns it on. The old key is
     * removed without committing, and the new boolean is then applied.
     */
    private void upgradeAutocorrectionSettings(Resources res) {
        final String autoCorrectionThresholdSetting =
                KeyboardProperties.PREF_AUTO_CORRECTION_THRESHOLD_OBSOLETE.getValue();
        if (autoCorrectionThresholdSetting != null) {
            KeyboardProperties.PREF_AUTO_CORRECTION_THRESHOLD_OBSOLETE.removeAndNoCommit();
            final String offAutoCorrectionMode = res.getString(R.string.auto_correction_threshold_mode_index_off);
            final boolean autoCorrectionOn =
                    !autoCorrectionThresholdSetting.equals(offAutoCorrectionMode);
            KeyboardProperties.PREF_AUTO_CORRECTION.setValueAndApply(autoCorrectionOn);
        }
    }

    @Override
    public void onDestroy() {
        mSharePref.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(
            final SharedPreferences prefs, final String key) {
        // ReentrantLock matters here: loadSettings() takes the same lock again on this thread,
        // which would deadlock with a non-reentrant lock.
        mSettingsValuesLock.lock();
        try {
            // Before the first loadSettings() there is no locale or InputAttributes to reload
            // with, so the change is only logged.
            if (mSettingsValues == null) {
                Log.w(TAG, "onSharedPreferenceChanged called before loadSettings.");
                return;
            }
            loadSettings(mSettingsValues.mLocale, mSettingsValues.getInputAttributes(), key);
        } finally {
            mSettingsValuesLock.unlock();
        }
    }

    /**
     * The job runs through LocaleJob for the requested locale, and its return value becomes
     * mSettingsValues. The first call constructs SettingsValues. Later calls reuse the same
     * object, refresh its context and resources, then update only the property named by
     * changedPreferenceKey.
     */
    public void loadSettings(final Locale locale,
                             @NonNull final InputAttributes inputAttributes, @Nullable final String changedPreferenceKey) {
        mSettingsValuesLock.lock();
        try {
            mSettingsValues = new LocaleJob<SettingsValues>() {
                @Override
                protected SettingsValues job(Resources res) {
                    if (mSettingsValues == null) {
                        mSettingsValues = new SettingsValues(appContext, res, inputAttributes);
                    } else {
                        mSettingsValues.updateContext(appContext, res, inputAttributes);
                        mSettingsValues.updateProperty(changedPreferenceKey);
                    }
                    return mSettingsValues;
                }
            }.runInLocale(appContext.getResources(), locale);
        } finally {
            mSettingsValuesLock.unlock();
        }
    }

    public SettingsValues getCurrent() {
        return mSettingsValues;
    }

    /**
     * Returns the stored value unless it equals the property's own default, in which case
     * defaultValue wins. For PREF_KEY_LONGPRESS_TIMEOUT (default -1), readInt(p, 300) gives 300
     * when -1 is stored and 500 when 500 is stored. A stored value equal to the default cannot be
     * told apart from an unset one.
     */
    public static int readInt(IntegerProperty property, int defaultValue) {
        final int sysDefValue = property.getDefaultValue();
        final int storedValue = property.getValue();
        return storedValue != sysDefValue ? storedValue : defaultValue;
    }

    public static float readFloat(FloatProperty property, float defaultValue) {
        final float sysDefValue = property.getDefaultValue();
        final float storedValue = property.getValue();
        return storedValue != sysDefValue ? storedValue : defaultValue;
    }

    /**
     * Same rule as readInt: with a property default of false, a stored false yields defaultValue
     * and a stored true yields true.
     */
    public static boolean readBoolean(BooleanProperty property, boolean defaultValue) {
        final boolean sysDefValue = property.getDefaultValue();
        final boolean storedValue = property.getValue();
        return storedValue != sysDefValue ? storedValue : defaultValue;
    }

    /**
     * When contains() reports no stored value, returns true unless the app carries FLAG_SYSTEM.
     * Once a value is stored, that value alone decides and the property's false default is never
     * consulted.
     */
    public static boolean readShowSetupWizardIcon(Context context) {
        if (!KeyboardProperties.PREF_SHOW_SETUP_WIZARD_ICON.contains()) {
            // Show the setup wizard icon by default unless installed as a system app.
            final int myFlags = context.getApplicationInfo().flags;
            return !((myFlags & ApplicationInfo.FLAG_SYSTEM) != 0);
        } else {
            return KeyboardProperties.PREF_SHOW_SETUP_WIZARD_ICON.getValue();
        }
    }

    /**
     * True only when the configuration reports some keyboard type and that keyboard is not marked
     * hidden.
     */
    public static boolean readHasHardwareKeyboard(Configuration conf) {
        return conf.keyboard != Configuration.KEYBOARD_NOKEYS
                && conf.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
    }


}
