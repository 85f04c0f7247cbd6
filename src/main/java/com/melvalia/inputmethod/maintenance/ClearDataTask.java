/*
 * Maintenance step with no preparation, so the isRestore flag has no effect. execute() calls
 * clear() on the preference group GROUP_DISCARDED_SYSTEM_DEFAULT and then deleteAll() on the
 * language DAO.
 */
package com.melvalia.inputmethod.maintenance;

import android.content.Context;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.theme.ThemeManager2;

/**
 *
 * 清空第 4 组偏好设置和语言表数据
 *
 */
public class ClearDataTask extends MaintenanceTask {

    ClearDataTask(Context context, ThemeManager2 themeManager) {
        super(context, themeManager);
    }

    @Override
    public void prepare(boolean isRestore) {
    }

    @Override
    public void execute() {
        MyPreferencesManager.getPreferences(MyPreferencesManager.GROUP_DISCARDED_SYSTEM_DEFAULT)
                .clear();

        // Both steps run on each execute call, and no Task row is kept, so an interrupted run
        // cannot be resumed from the task store.
        DbManager2.getLanDao().deleteAll();
    }
}
