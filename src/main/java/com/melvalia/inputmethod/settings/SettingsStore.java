/*
 * Lazily builds one shared wrapper over the default SharedPreferences of the context from
 * HitapApp.initConfig(), and reads long values from it.
 */
package com.melvalia.inputmethod.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvalia.inputmethod.HitapApp;

/**
 * The app's default shared preferences.
 */
public class SettingsStore {
    private static SettingsStore instance;

    private final SharedPreferences preferences;

    private SettingsStore() {
        preferences = PreferenceManager.getDefaultSharedPreferences(HitapApp.initConfig());
    }

    /**
     * The method is synchronized so that two threads calling at once cannot each build an
     * instance.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * Returns defValue when key is absent.
     */
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
