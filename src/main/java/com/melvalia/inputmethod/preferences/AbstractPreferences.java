/*
 * Wraps one SharedPreferences file, chosen in the constructor, behind the IPreferences reads and
 * writes. Reads go straight to the stored values. Every write goes through the single editor made
 * with the store and is locked on that editor, so changes staged from any thread pile up until the
 * next commit or apply writes them together. put picks the typed setter from the value's runtime
 * type.
 */
package com.melvalia.inputmethod.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvalia.inputmethod.HitapApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One SharedPreferences file behind the IPreferences calls. A null name means the app's default
 * shared preferences. Writes go through one editor: the NoCommit forms stage a change, commit()
 * or apply() write what is staged.
 */
public abstract class AbstractPreferences implements IPreferences {

    protected final Context appContext;

    protected final SharedPreferences mSharePref;

    private final SharedPreferences.Editor mEditor;

    protected AbstractPreferences(String spName) {
        appContext = HitapApp.initConfig();
        if (spName == null) {
            mSharePref = PreferenceManager.getDefaultSharedPreferences(appContext);
        } else {
            mSharePref = appContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
        // One editor serves the object's whole life, so whichever commit or apply runs next writes
        // everything staged so far, including changes staged by other methods.
        mEditor = mSharePref.edit();
    }

    /** Called by the owner once the store is in use. */
    public void init() {
    }

    /** Called by the owner when it stops using the store. */
    public void onDestroy() {
    }

    @Override
    public int getProperty(String key, int defValue) {
        // Each typed read returns defValue when the key is absent, but a key stored under another
        // type makes the SharedPreferences getter throw ClassCastException instead.
        return mSharePref.getInt(key, defValue);
    }

    @Override
    public long getProperty(String key, long defValue) {
        return mSharePref.getLong(key, defValue);
    }

    @Override
    public float getProperty(String key, float defValue) {
        return mSharePref.getFloat(key, defValue);
    }

    @Override
    public boolean getProperty(String key, boolean defValue) {
        return mSharePref.getBoolean(key, defValue);
    }

    @Override
    public String getProperty(String key, String defValue) {
        return mSharePref.getString(key, defValue);
    }

    @Override
    public boolean commit() {
        synchronized (mEditor) {
            // commit writes synchronously and reports success, while apply returns at once and
            // writes in the background.
            return mEditor.commit();
        }
    }

    @Override
    public void apply() {
        synchronized (mEditor) {
            mEditor.apply();
        }
    }

    /** The stored keys that match the regular expression as a whole. */
    @Override
    public List<String> getKeys(String regex) {
        List<String> keys = new ArrayList<String>();
        for (String key : mSharePref.getAll().keySet()) {
            // Example: "theme_.*" matches "theme_color" but not "my_theme_color". An invalid
            // pattern throws PatternSyntaxException.
            if (key.matches(regex)) {
                keys.add(key);
            }
        }
        return keys;
    }

    @Override
    public boolean contains(String key) {
        return mSharePref.contains(key);
    }

    @Override
    public void clear() {
        synchronized (mEditor) {
            // SharedPreferences performs the clear before the other staged edits in the same
            // commit, so values staged earlier through the NoCommit forms are still written.
            mEditor.clear().commit();
        }
    }

    @Override
    public void removeAndNoCommit(String key) {
        synchronized (mEditor) {
            mEditor.remove(key);
        }
    }

    @Override
    public void removeAndCommit(String key) {
        synchronized (mEditor) {
            mEditor.remove(key).commit();
        }
    }

    @Override
    public void removeAndApply(String key) {
        synchronized (mEditor) {
            mEditor.remove(key).apply();
        }
    }

    @Override
    public void setPropertyAndNoCommit(String key, Object value) {
        synchronized (mEditor) {
            // The lock keeps this put from landing in the middle of another thread's commit or
            // apply.
            put(key, value);
        }
    }

    @Override
    public void setPropertyAndCommit(String key, Object value) {
        synchronized (mEditor) {
            put(key, value);
            mEditor.commit();
        }
    }

    @Override
    public void setPropertyAndApply(String key, Object value) {
        synchronized (mEditor) {
            put(key, value);
            mEditor.apply();
        }
    }

    /** Stores the value under the type it has; null removes the key. */
    @SuppressWarnings("unchecked")
    private void put(String key, Object value) {
        if (value == null) {
            mEditor.remove(key);
        } else if (value instanceof Integer) {
            mEditor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            mEditor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            mEditor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            // The cast is unchecked, so a Set holding non-String elements is not rejected at this
            // point.
            mEditor.putStringSet(key, (Set<String>) value);
        } else {
            // Any other type is stored as its text: for example, a Double 1.5 becomes "1.5" and
            // reads back only through the String getter.
            mEditor.putString(key, value.toString());
        }
    }
}
