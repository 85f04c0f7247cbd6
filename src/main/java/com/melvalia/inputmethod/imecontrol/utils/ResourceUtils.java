/*
 * Looks up device-specific strings in string-array tables whose rows pair a build-property
 * condition with a value, caching each result per resource and orientation. Also derives keyboard
 * and strip sizes from display metrics and dimension resources. getResourceString feeds
 * computeKeyboardHeight, which clamps the chosen height between fractions of the screen.
 */
package com.melvalia.inputmethod.imecontrol.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.android.inputmethod.annotations.UsedForTesting;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * Utility class to access Android resources.
 */
public final class ResourceUtils {
    private static final String TAG = ResourceUtils.class.getSimpleName();

    private ResourceUtils() {
    }

    // CHECKSTYLE:OFF
    private static final HashMap<String, String> resourceCache = new HashMap<>();

    /**
     * Flat key/value pairs: even slots hold the condition key and odd slots the Build value. The
     * static block copies them into buildPropMap and joins them for logs in the form
     * "[HARDWARE=... MODEL=... BRAND=... MANUFACTURER=...]".
     */
    private static final String[] buildProps = new String[]{
            "HARDWARE", Build.HARDWARE,
            "MODEL", Build.MODEL,
            "BRAND", Build.BRAND,
            "MANUFACTURER", Build.MANUFACTURER,
    };

    private static final HashMap<String, String> buildPropMap = new HashMap<>();
    private static final String buildInfo;

    static {
        List<String> builds = new ArrayList<>();
        int buildLength = buildProps.length / 2;
        for (int i = 0; i < buildLength; i++) {
            int index = i * 2;
            String key = buildProps[index];
            String value = buildProps[index + 1];
            buildPropMap.put(key, value);
            builds.add(key + "=" + value);
        }
        buildInfo = "[" + TextUtils.join(" ", builds) + "]";
    }

    /**
     * This method does the table lookup defined in a string array resource. The table-driven device
     * specific string lookup feature is designed to avoid device specific string definition spreads
     * over multiple files.
     *
     * @param res        The current resource object
     * @param resId      The string array resource from which the resource string will be looked
     *                   up
     * @param defaultVal The value returned when no row matches
     * @return We take the following steps: 1. Select the table to search from the resource file.
     * Android will select correct resource file depends on current configuration. 2. Go through the
     * table row by row. Return the string from the second column in the first row that matches all
     * the key-value definitions.
     */
    public static String getResourceString(
            final Resources res, final int resId, final String defaultVal) {
        // The cache key is the resource id plus orientation, e.g. "2130903040-1" for portrait.
        // containsKey is used so a cached null default still counts as a hit. defaultVal is not
        // part of the key, so a later call with another default gets the first cached result.
        String orientation = resId + "-" + res.getConfiguration().orientation;
        if (resourceCache.containsKey(orientation)) {
            return resourceCache.get(orientation);
        }
        final String[] table = res.getStringArray(resId);
        final String override = findOverride(buildPropMap, table);
        if (override != null) {
            Log.i(
                    TAG,
                    "Find override value: resource="
                            + res.getResourceEntryName(resId)
                            + " build="
                            + buildInfo
                            + " override="
                            + override);
            resourceCache.put(orientation, override);
            return override;
        }
        resourceCache.put(orientation, defaultVal);
        return defaultVal;
    }

    static class DeviceOverridePatternSyntaxError extends Exception {
        public DeviceOverridePatternSyntaxError(String reason, String pattern) {
            this(reason, pattern, null);
        }

        public DeviceOverridePatternSyntaxError(String reason, String pattern, Throwable cause) {
            super(reason + ": " + pattern, cause);
        }
    }

    /**
     * Rows have the form condition,value and are split at the first comma, so the value may
     * contain commas. Rows without a comma, with an empty condition or with a bad pattern are
     * logged and skipped. The first matching row wins; for example, "MODEL=abc.*:BRAND=xyz,300"
     * yields "300" when both properties match. A null table or map gives null.
     */
    @UsedForTesting
    static String findOverride(HashMap<String, String> buildPropMap, String[] table) {
        if (table == null || buildPropMap == null) return null;

        String result = null;
        for (final String definition : table) {
            final int pos = definition.indexOf(',');
            if (pos < 0) {
                Log.w(TAG, "Array element has no comma: " + definition);
                continue;
            }
            final String pattern = definition.substring(0, pos);
            if (pattern.isEmpty()) {
                Log.w(TAG, "Array element has no condition: " + definition);
                continue;
            }
            try {
                if (matchesCondition(buildPropMap, pattern) && result == null) {
                    // Continue looking up for debug logging purpose
                    result = definition.substring(pos + 1);
                }
            } catch (DeviceOverridePatternSyntaxError e) {
                Log.w(TAG, "Syntax error, ignored", e);
            }
        }
        return result;
    }

    private static boolean matchesCondition(HashMap<String, String> buildPropMap, String condition)
            throws DeviceOverridePatternSyntaxError {
        // Each key=regex pair separated by ':' must match the whole property value. The loop keeps
        // going after a mismatch, so a syntax error anywhere in the row still throws. A key
        // outside buildPropMap or a missing '=' also throws.
        String[] kvs = condition.split(":");
        boolean result = true;
        for (String kv : kvs) {
            int pos = kv.indexOf('=');
            if (pos < 0) {
                throw new DeviceOverridePatternSyntaxError("Pattern has no '='", condition);
            }
            String buildPropValue = buildPropMap.get(kv.substring(0, pos));
            if (buildPropValue == null) {
                throw new DeviceOverridePatternSyntaxError("Unknown key", condition);
            }
            String pattern = kv.substring(pos + 1);
            try {
                if (!buildPropValue.matches(pattern)) {
                    result = false;
                }
            } catch (PatternSyntaxException e) {
                throw new DeviceOverridePatternSyntaxError("Syntax error", condition, e);
            }
        }
        return result;
    }
    // CHECKSTYLE:ON

    public static int getScreenWidth(Resources resources) {
        return resources.getDisplayMetrics().widthPixels;
    }

    /**
     * The keyboard spans the full screen width in pixels.
     */
    public static int getKeyboardWidth(Resources resources) {
        return getScreenWidth(resources);
    }

    public static int getKeyboardHeight(Resources resources) {
        return getKeyboardHeightOrDefault(resources);
    }

    public static int getDefaultKeyboardHeight(Resources resources) {
        return computeKeyboardHeight(resources);
    }

    public static int getSuggestionStripHeight(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
    }

    /**
     * A nonzero candidate offset from KeyboardSize replaces the computed height entirely.
     */
    public static int getKeyboardHeightOrDefault(Resources resources) {
        int computeKeyboardHeight = computeKeyboardHeight(resources);
        if (KeyboardSize.getCandidateOffset() != 0) {
            return KeyboardSize.getCandidateOffset();
        }
        return computeKeyboardHeight;
    }

    /**
     * Without a device override, the default dimension is scaled by screen width over 1080;
     * otherwise the override is read as dp and multiplied by density, and Float.parseFloat throws
     * on a non-numeric override. Example: a default of 800 px on a 720 px wide, 1280 px tall
     * screen gives 533.3. With a max of 50% and a min of 30% of height, 640 and 384, the result is
     * 533.
     */
    public static int computeKeyboardHeight(final Resources res) {
        final DisplayMetrics displayMetrics = res.getDisplayMetrics();
        final String keyboardHeightString = getResourceString(res, R.array.keyboard_heights, null);
        final float keyboardHeight =
                TextUtils.isEmpty(keyboardHeightString)
                        ? res.getDimension(R.dimen.config_default_keyboard_height)
                        * displayMetrics.widthPixels / 1080.0f
                        : Float.parseFloat(keyboardHeightString) * displayMetrics.density;
        final float maxKeyboardHeight =
                res.getFraction(
                        R.fraction.config_max_keyboard_height,
                        displayMetrics.heightPixels,
                        displayMetrics.heightPixels);
        final float minKeyboardHeight =
                res.getFraction(
                        R.fraction.config_min_keyboard_height,
                        displayMetrics.heightPixels,
                        displayMetrics.heightPixels);
        // A negative min fraction means a share of screen width instead, with the sign flipped.
        // Because Math.max is applied last, the minimum wins if it exceeds the maximum.
        final float minHeight =
                minKeyboardHeight < 0.0f
                        ? -res.getFraction(
                        R.fraction.config_min_keyboard_height,
                        displayMetrics.widthPixels,
                        displayMetrics.widthPixels)
                        : minKeyboardHeight;
        return (int) Math.max(Math.min(keyboardHeight, maxKeyboardHeight), minHeight);
    }

    /**
     * Base 1 yields the raw fraction, so 25% returns 0.25.
     */
    public static float getFractionValue(final Resources res, final int id) {
        return res.getFraction(id, 1, 1);
    }

    /**
     * Returns defValue when the attribute is absent or not typed as a fraction, instead of passing
     * it to getFraction.
     */
    public static float getFractionOrDefault(
            final TypedArray a, final int index, final float defValue) {
        // fraction's base and pbase are unused.
        final TypedValue value = a.peekValue(index);
        return value != null && isFractionValue(value) ? a.getFraction(index, 1, 1, defValue) : defValue;
    }

    public static boolean isFractionValue(final TypedValue value) {
        return value.type == TypedValue.TYPE_FRACTION;
    }

    /**
     * Zero counts as non-negative, while isPositive excludes zero.
     */
    public static boolean isNonNegative(final float value) {
        return value >= 0.0f;
    }

    public static boolean isPositive(final int value) {
        return value > 0;
    }
}
