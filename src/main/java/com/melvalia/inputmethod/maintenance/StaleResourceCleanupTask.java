/*
 * Removes language and theme database records whose resource folder no longer exists under the
 * data directory. When restoring, prepare reloads Task rows by tag; otherwise it creates and
 * persists one Task per language abbreviation and per theme id. execute then checks each task
 * against the folder listing of .lan or .theme. When the folder is missing, it deletes the record
 * and its Task. Tasks whose folder still exists stay persisted.
 */
package com.melvalia.inputmethod.maintenance;

import android.content.Context;

import com.melvalia.inputmethod.db.Task;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.theme.ThemeManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 主要处理：
 * 删除本地无资源的语言、皮肤记录
 * <p>
 */
public class StaleResourceCleanupTask extends MaintenanceTask {

    /**
     * The prefix keeps these rows apart in the shared task table: LAN_TAG is "eLan", while the
     * theme sync task uses "dLan".
     */
    private static final String TAG = "e";
    private static final String LAN_TAG = TAG + "Lan";
    private static final String THEME_TAG = TAG + "Theme";
    private static final String CUSTOM_THEME_TAG = TAG + "CustomTheme";
    private List<Task> lanTasks = new ArrayList<>();
    private List<Task> themeTasks = new ArrayList<>();

    StaleResourceCleanupTask(Context context, ThemeManager2 themeManager) {
        super(context, themeManager);
    }

    @Override
    public void prepare(boolean isRestore) {
        if (isRestore) {
            // Restore replaces the lists with whatever findByTag returns, so tasks left over from
            // an interrupted run are picked up again.
            lanTasks = taskStore.findByTag(LAN_TAG);
            themeTasks = taskStore.findByTag(THEME_TAG);
        } else {
            // 为每个语言登记任务
            List<LanBean> lanBeans = languageStore.getAllLans();
            if (lanBeans != null) {
                for (LanBean lanBean : lanBeans) {
                    Task task = new Task();
                    task.tag = LAN_TAG;
                    task.content = lanBean.abbreviation;

                    lanTasks.add(task);
                    // Each task is saved before execute runs, so if the process stops midway the
                    // remaining rows can be reloaded with isRestore true.
                    taskStore.saveTask(task);
                }
            }

            // 为每个皮肤登记任务
            List<ThemeBean> themeBeans = themeStore.findAllThemes();
            for (ThemeBean themeBean : themeBeans) {

                Task task = new Task();
                task.tag = THEME_TAG;
                task.content = themeBean.themeId;

                themeTasks.add(task);
                taskStore.saveTask(task);
            }
        }
    }

    @Override
    public void execute() {
        cleanLanguages();
        cleanThemes();
    }

    private void cleanLanguages() {
        if (lanTasks == null || lanTasks.size() == 0) {
            return;
        }

        for (Iterator<Task> iterator = lanTasks.iterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            LanBean lanBean = languageStore.findLanByAbbreviation(task.content);
            // A language already gone from the database needs no folder check; only its task row
            // is dropped.
            if (lanBean == null) {
                taskStore.deleteByContent(task.content);
                iterator.remove();
                continue;
            }

            String dataDir = ThemeManager2.getInstance().getDataDir();
            String[] locatedLanDirs = new File(dataDir + "/.lan").list();
            // If .lan cannot be listed, the method returns at once, leaving this task and all
            // later ones in the list and in the store.
            if (locatedLanDirs == null) {
                return;
            }
            List<String> locatedLanList = Arrays.asList(locatedLanDirs);
            // A language whose abbreviation matches a folder name is kept, and its task stays both
            // in memory and in the store.
            if (locatedLanList.contains(lanBean.abbreviation)) {
                continue;
            }

            languageStore.deleteLan(lanBean.abbreviation);
            taskStore.deleteByContent(task.content);
            iterator.remove();
        }
    }

    private void cleanThemes() {
        if (themeTasks == null || themeTasks.size() == 0) {
            return;
        }

        for (Iterator<Task> iterator = themeTasks.iterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            ThemeBean themeBean = themeStore.findThemeById(task.content);
            if (themeBean == null) {
                taskStore.deleteByContent(task.content);
                iterator.remove();
                continue;
            }

            String dataDir = ThemeManager2.getInstance().getDataDir();
            String[] locatedThemeDirs = new File(dataDir + "/.theme").list();
            if (locatedThemeDirs == null) {
                return;
            }
            List<String> locatedThemeList = Arrays.asList(locatedThemeDirs);
            if (locatedThemeList.contains(themeBean.themeId)) {
                continue;
            }

            // If the theme about to be deleted is the selected one, the selected theme id is first
            // set to "-1000".
            if (KeyboardProperties.ThemeId.getValue().equals(themeBean.themeId)) {
                KeyboardProperties.ThemeId.setValueAndApply("-1000");
            }

            themeStore.deleteThemeById(themeBean.themeId);
            taskStore.deleteByContent(task.content);
            iterator.remove();
        }
    }
}
