/*
 * Resolves the Settings.Secure ACCESSIBILITY_SPEAK_PASSWORD field by reflection at class load;
 * speakPasswordSetting holds that field's static value, read with a null receiver.
 */
package com.melvalia.inputmethod.compat;

import android.provider.Settings;

import java.lang.reflect.Field;

public final class AccessibilityCompat {
    /**
     * @see android.provider.Settings.Secure
     * @link Settings.Secure#ACCESSIBILITY_SPEAK_PASSWORD
     */
    private static final Field speakPasswordField = ReflectionUtils.getField(
            Settings.Secure.class, "ACCESSIBILITY_SPEAK_PASSWORD");

    public static final String speakPasswordSetting = ReflectionUtils.getFieldValue(
            null, null, speakPasswordField);
}
