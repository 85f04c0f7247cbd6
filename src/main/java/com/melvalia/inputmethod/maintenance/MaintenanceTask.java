/*
 * Abstract base for maintenance steps. The constructor stores the context and theme manager and
 * fetches the storage paths and the task, language and theme DAOs once, so subclasses share them
 * as protected fields. Subclasses follow a two-step protocol: prepare records or reloads work,
 * then execute performs it.
 */
package com.melvalia.inputmethod.maintenance;

import android.content.Context;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.LanDao;
import com.melvalia.inputmethod.db.TaskDao;
import com.melvalia.inputmethod.db.ThemeDao;
import com.melvalia.inputmethod.theme.StoragePaths;
import com.melvalia.inputmethod.theme.ThemeManager2;

/**
 * <p>
 *
 * 维护任务的基类，分为准备（prepare）和执行（execute）两步。
 * 子类任务包括：
 * 1.清空数据
 * 2.迁移、数据拷贝
 * 3.删除本地无资源的语言、皮肤
 * 4.转换已标记废弃的数据
 *
 * <p>
 */
public abstract class MaintenanceTask {

    protected ThemeManager2 themeManager;
    protected Context context;
    protected StoragePaths directories;
    /**
     * Shared store of persisted Task rows. Subclasses save one row per unit of work in prepare and
     * delete it by content when that unit is done; a later isRestore prepare reloads the rows that
     * remain.
     */
    protected TaskDao taskStore;
    protected LanDao languageStore;
    protected ThemeDao themeStore;

    protected MaintenanceTask(Context context, ThemeManager2 themeManager) {
        this.context = context;
        this.directories = StoragePaths.getInstance();
        this.themeManager = themeManager;
        taskStore = DbManager2.getTaskDao();
        languageStore = DbManager2.getLanDao();
        themeStore = DbManager2.getThemeDao();
    }

    /**
     * 准备任务；isRestore 为 true 时从数据库恢复未完成的任务
     */
    public abstract void prepare(boolean isRestore);

    /**
     * 执行任务
     */
    public abstract void execute();

}
