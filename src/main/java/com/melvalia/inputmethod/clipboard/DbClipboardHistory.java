/*
 * Stores the clipboard history in an xUtils database table of ClipString rows and finds rows by
 * their text. A double-checked singleton takes its DbManager from DatabaseHelper. Store errors are
 * printed and swallowed: loading then returns null, saving does nothing and deleting returns
 * false.
 */
package com.melvalia.inputmethod.clipboard;

import android.support.annotation.Nullable;

import com.melvalia.inputmethod.db.DatabaseHelper;
import com.melvalia.inputmethod.keyboard.function.clipboard.ClipString;

import java.util.List;

import org.xutils.DbManager;

public class DbClipboardHistory extends ClipboardHistory {

    private static ClipboardHistory instance = null;

    public static ClipboardHistory getInstance() {
        if (instance == null) {
            synchronized (DbClipboardHistory.class) {
                if (instance == null) {
                    instance = new DbClipboardHistory();
                }
            }
        }
        return instance;
    }

    private DbManager dbManager;

    private DbClipboardHistory() {
        dbManager = DatabaseHelper.getInstance().getDbUtils();
    }

    @Override
    @Nullable
    protected List<ClipString> loadAll() {
        List<ClipString> clipItems = null;
        try {
            clipItems = dbManager.selector(ClipString.class).
                    findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clipItems;
    }

    @Override
    protected void persist(ClipString clipString) {
        try {
            // The lookup by text reuses the stored row's id, so saving the same text again updates
            // that row instead of adding a second one.
            ClipString oldItem = dbManager.selector(ClipString.class).
                    where("str", "=", clipString.str).
                    findFirst();
            if (oldItem != null) {
                clipString.id = oldItem.id;
            }
            dbManager.saveOrUpdate(clipString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean deleteFromDb(ClipString clipString) {
        try {
            // Only the first row with the same text is deleted, and it is found by text rather
            // than by the given object's id.
            ClipString oldItem = dbManager.selector(ClipString.class).
                    where("str", "=", clipString.str).
                    findFirst();
            if (oldItem != null) {
                dbManager.delete(oldItem);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onStart() {
    }
}
