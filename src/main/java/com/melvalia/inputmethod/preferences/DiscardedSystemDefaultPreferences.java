/*
 * Preferences object built on AbstractPreferences with a null name, adding no behaviour of its
 * own.
 */
package com.melvalia.inputmethod.preferences;

/**
 * 无用的配置数据
 *
 *
 */
public class DiscardedSystemDefaultPreferences extends AbstractPreferences {

    @SuppressWarnings("unused")
    private static final String TAG = "DiscardedSystemDefaultPreferences";

    DiscardedSystemDefaultPreferences() {
        super(null);
    }
}
