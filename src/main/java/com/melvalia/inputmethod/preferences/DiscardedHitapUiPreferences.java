/*
 * Read-only preferences view that answers typed lookups first from its superclass, constructed
 * with the name "hitap.ui". When the superclass gives back only the caller's default, it falls
 * back to a "config" table of name/value text rows in the private SQLite database "config.db". The
 * constructor opens that database through init before any lookup can run. Every write, removal,
 * key listing, contains and clear call throws a RuntimeException, so callers can only read.
 */
package com.melvalia.inputmethod.preferences;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvalia.inputmethod.util.StreamUtils;

import java.util.List;

/**
 * 无用的配置数据
 * 
 */
public class DiscardedHitapUiPreferences extends AbstractPreferences implements IPreferences {

    private static final String SP_NAME = "hitap.ui";

    private static final String DB_NAME = "config.db";
    private static final String TABLE_NAME = "config";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE = "value";

    /**
     * Opened by init from the constructor and reused by every fallback lookup; nothing in this
     * class closes it.
     */
    private SQLiteDatabase mDb;

    /**
     * Package-private, so instances can only be created from within this package.
     */
    DiscardedHitapUiPreferences() {
        super(SP_NAME);
        init();
    }

    /**
     * openOrCreateDatabase creates an empty config.db if none exists, which is why each lookup
     * first checks that the table is present.
     */
    public void init() {
        mDb = appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * Returns true only when sqlite_master lists a table named "config"; a null cursor, an empty
     * result or any thrown error yields false.
     */
    private boolean isTableExist() {
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='" + TABLE_NAME + "'", null);
            if (cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Returns the value column of the first row whose name equals key, bound as a query argument.
     * It returns null when the table is missing, no row matches or the query fails. Each call runs
     * two queries: the table check and the lookup.
     */
    private String getDbValue(String key) {
        if (!isTableExist()) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("SELECT " + COLUMN_VALUE + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME + "=?", new String[]{key});
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * This and every following mutating or enumerating member throws, which keeps the view
     * read-only.
     */
    @Override
    public boolean commit() {
        throw new RuntimeException("can not be called");
    }

    @Override
    public void apply() {
        throw new RuntimeException("can not be called");
    }

    @Override
    public List<String> getKeys(String regex) {
        throw new RuntimeException("can not be called");
    }

    @Override
    public boolean contains(String key) {
        throw new RuntimeException("can not be called");
    }

    @Override
    public void clear() {
        throw new RuntimeException("can not be called");
    }

    @Override
    public void removeAndNoCommit(String key) {
        throw new RuntimeException("can not be called");
    }

    @Override
    public void removeAndCommit(String key) {
        throw new RuntimeException("can not be called");
    }

    @Override
    public void removeAndApply(String key) {
        throw new RuntimeException("can not be called");
    }

    @Override
    public void setPropertyAndNoCommit(String key, Object value) {
        throw new RuntimeException("can not be called");
    }

    @Override
    public void setPropertyAndCommit(String key, Object value) {
        throw new RuntimeException("can not be called");
    }

    @Override
    public void setPropertyAndApply(String key, Object value) {
        throw new RuntimeException("can not be called");
    }

    @Override
    public int getProperty(String key, int defValue) {
        // A stored value equal to defValue cannot be told apart from a missing one, so the
        // database is consulted and its value wins; for example, a stored 0 with defValue 0 and a
        // row "5" returns 5.
        int value = super.getProperty(key, defValue);
        if (value != defValue) {
            return value;
        }

        String dbValue = getDbValue(key);
        if (!TextUtils.isEmpty(dbValue)) {
            try {
                // Text that is not an integer, such as "abc", is logged and the method falls
                // through to defValue.
                return Integer.valueOf(dbValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    @Override
    public long getProperty(String key, long defValue) {
        long value = super.getProperty(key, defValue);
        if (value != defValue) {
            return value;
        }

        String dbValue = getDbValue(key);
        if (!TextUtils.isEmpty(dbValue)) {
            try {
                return Long.valueOf(dbValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    @Override
    public float getProperty(String key, float defValue) {
        float value = super.getProperty(key, defValue);
        if (value != defValue) {
            return value;
        }

        String dbValue = getDbValue(key);
        if (!TextUtils.isEmpty(dbValue)) {
            try {
                return Float.valueOf(dbValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    @Override
    public boolean getProperty(String key, boolean defValue) {
        boolean value = super.getProperty(key, defValue);
        if (value != defValue) {
            return value;
        }

        String dbValue = getDbValue(key);
        if (!TextUtils.isEmpty(dbValue)) {
            // Boolean.valueOf gives true only for "true" in any letter case, so other non-empty
            // text such as "1" yields false rather than defValue.
            return Boolean.valueOf(dbValue);
        }

        return defValue;
    }

    @Override
    public String getProperty(String key, String defValue) {
        // Unlike the numeric overloads, a null from the superclass also triggers the database
        // lookup.
        String value = super.getProperty(key, defValue);
        if (value != null && !value.equals(defValue)) {
            return value;
        }

        String dbValue = getDbValue(key);
        if (!TextUtils.isEmpty(dbValue)) {
            return dbValue;
        }

        // Returns what the superclass gave, which at this point is either defValue or null, rather
        // than defValue itself.
        return value;
    }
}
