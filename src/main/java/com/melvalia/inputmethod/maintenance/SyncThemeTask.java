/*
 * Reconciles language and theme records with the files on disk and moves a custom wallpaper theme
 * to the id "c1". prepare persists one Task per language, one per theme from findThemesByType, and
 * a single custom-theme task; when restoring, it reloads these by tag instead. execute runs three
 * passes in order. Languages missing from .lan get their layout files copied from
 * filesDir/.theme/Q, or are deleted if nothing copies. Themes missing from .theme are re-imported
 * from their stored path or removed. The wallpaper migration then runs once. Each finished unit
 * deletes its Task row.
 */
package com.melvalia.inputmethod.maintenance;

import android.content.Context;

import com.melvalia.inputmethod.db.Task;
import com.melvalia.inputmethod.preferences.DiscardedProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.CustomThemeBean;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.utils.FileUtils;
import com.melvalia.inputmethod.theme.StoragePaths;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.FileUtils3;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 主要处理：
 * 1.本地目录中没有的语言尝试从自带资源复制布局，失败则删除记录
 * 2.本地目录中没有的皮肤按路径校验，无效则删除
 * 3.迁移自定义壁纸皮肤
 * <p>
 */
public class SyncThemeTask extends MaintenanceTask {

    /**
     * Prefix "d" gives the tags "dLan", "dTheme" and "dCustomTheme", distinct from the cleanup
     * task's "e" tags in the shared task table.
     */
    private static final String TAG = "d";
    private static final String LAN_TAG = TAG + "Lan";
    private static final String THEME_TAG = TAG + "Theme";
    private static final String CUSTOM_THEME_TAG = TAG + "CustomTheme";
    private List<Task> lanTasks = new ArrayList<>();
    private List<Task> themeTasks = new ArrayList<>();
    /**
     * Marker for the one-off wallpaper migration: null means there is nothing to do, and
     * applyCustomWallpaperTheme sets it back to null after running.
     */
    private Task pendingCustomTask;


    SyncThemeTask(Context context, ThemeManager2 themeManager) {
        super(context, themeManager);
    }


    @Override
    public void prepare(boolean isRestore) {
        if (isRestore) {
            lanTasks = taskStore.findByTag(LAN_TAG);
            themeTasks = taskStore.findByTag(THEME_TAG);
            // If findFirstByTag returns null, the wallpaper migration step is skipped during
            // execute.
            pendingCustomTask = taskStore.findFirstByTag(CUSTOM_THEME_TAG);
        } else {
            // 为每个语言登记任务
            List<LanBean> lanBeans = languageStore.getAllLans();
            for (LanBean lanBean : lanBeans) {

                Task task = new Task();
                task.tag = LAN_TAG;
                task.content = lanBean.abbreviation;

                lanTasks.add(task);
                taskStore.saveTask(task);
            }

            // 为每个皮肤登记任务
            List<ThemeBean> themeBeans = themeStore.findThemesByType();
            if (themeBeans != null) {
                for (ThemeBean themeBean : themeBeans) {

                    Task task = new Task();
                    task.tag = THEME_TAG;
                    task.content = themeBean.themeId;

                    themeTasks.add(task);
                    taskStore.saveTask(task);
                }
            }

            // 自定义壁纸皮肤的迁移任务
            pendingCustomTask = new Task();
            pendingCustomTask.tag = CUSTOM_THEME_TAG;
            // Content equals the tag, so the row can later be removed with deleteByContent using
            // the same string.
            pendingCustomTask.content = CUSTOM_THEME_TAG;
            taskStore.saveTask(pendingCustomTask);
        }
    }

    @Override
    public void execute() {
        // Each pass checks its own list or marker first, so after a restore that found no rows
        // execute changes nothing.
        syncLanguages();
        syncThemes();
        applyCustomWallpaperTheme();
    }

    private void syncLanguages() {
        if (lanTasks == null || lanTasks.size() == 0) {
            return;
        }

        for (Iterator<Task> iterator = lanTasks.iterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            LanBean lanBean = languageStore.findLanByAbbreviation(task.content);
            // A language deleted from the database since prepare only has its task row removed.
            if (lanBean == null) {
                taskStore.deleteByContent(task.content);
                iterator.remove();
                continue;
            }

            String dataDir = ThemeManager2.getInstance().getDataDir();
            String[] locatedLanDirs = new File(dataDir + "/.lan").list();
            // If .lan cannot be listed, the pass stops and all remaining language tasks stay
            // persisted for a later restore.
            if (locatedLanDirs == null) {
                return;
            }

            List<String> locatedLanList = Arrays.asList(locatedLanDirs);
            List<LanBean> customBeans = languageStore.findCustomLans();

            String abbreviation = lanBean.abbreviation;
            // When the folder is present, only the state fields are refreshed and saved; the task
            // is not removed in this branch, so it stays in the list and in the store.
            if (locatedLanList.contains(abbreviation)) {
                // Languages with source SOURCE_PRELOAD_NOT_SHOW keep their keyboard state; every
                // other language is marked DOWNLOADED.
                if (lanBean.source != LanBean.SOURCE_PRELOAD_NOT_SHOW) {
                    lanBean.keyboardState = LanBean.DOWNLOADED;
                }

                // The word library state is DOWNLOADED when isLayoutEnabled is true for the
                // abbreviation. Otherwise it is NONE for languages with isSelfNoLexicon and
                // FAILURE for the rest, so a disabled layout with isSelfNoLexicon false gives
                // FAILURE.
                if (ThemeManager2.isLayoutEnabled(lanBean.abbreviation)) {
                    lanBean.wordlibState = LanBean.DOWNLOADED;
                } else {
                    if (lanBean.isSelfNoLexicon) {
                        lanBean.wordlibState = LanBean.NONE;
                    } else {
                        lanBean.wordlibState = LanBean.FAILURE;
                    }
                }
                languageStore.saveLan(lanBean);

                if (customBeans.contains(lanBean)) {
                    customBeans.remove(lanBean);
                    customBeans.add(lanBean);
                }
            } else {
                // When the folder is missing, layout files are copied. On success the same state
                // rules apply and the record is saved; on failure the language row is deleted.
                // Either way the task then counts as finished and is removed.
                if (copyThemeResources(abbreviation)) {
                    if (lanBean.source != LanBean.SOURCE_PRELOAD_NOT_SHOW) {
                        lanBean.keyboardState = LanBean.DOWNLOADED;
                    }

                    if (ThemeManager2.isLayoutEnabled(lanBean.abbreviation)) {
                        lanBean.wordlibState = LanBean.DOWNLOADED;
                    } else {
                        if (lanBean.isSelfNoLexicon) {
                            lanBean.wordlibState = LanBean.NONE;
                        } else {
                            lanBean.wordlibState = LanBean.FAILURE;
                        }
                    }
                    languageStore.saveLan(lanBean);

                    int index = customBeans.indexOf(lanBean);
                    if (index >= 0) {
                        customBeans.set(index, lanBean);
                    }
                } else {
                    languageStore.deleteLan(lanBean.abbreviation);
                }
                taskStore.deleteByContent(task.content);
                iterator.remove();
            }
        }
    }

    private void syncThemes() {
        if (themeTasks == null || themeTasks.size() == 0) {
            return;
        }

        for (Iterator<Task> iterator = themeTasks.iterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            ThemeBean themeBean = themeStore.findThemeById(task.content);
            // A theme gone from the database only has its task dropped.
            if (themeBean == null) {
                taskStore.deleteByContent(task.content);
                iterator.remove();
                continue;
            }

            String dataDir = ThemeManager2.getInstance().getDataDir();
            String[] locatedThemeDirs = new File(dataDir + "/.theme").list();
            // If .theme cannot be listed, the pass ends with the remaining tasks still stored.
            if (locatedThemeDirs == null) {
                return;
            }

            List<String> locatedThemeList = Arrays.asList(locatedThemeDirs);
            // A theme that has a folder under .theme is left alone, and, as with languages, its
            // task is kept.
            if (locatedThemeList.contains(themeBean.themeId)) {
                continue;
            }

            // A null path becomes the empty string, for which File.exists() is false, so such
            // themes take the delete-only branch.
            String themePath = themeBean.themePath == null ? "" : themeBean.themePath;
            // An existing path goes through importTheme and, if that fails, through
            // deleteTheme; a missing path only deletes the database row.
            if (new File(themePath).exists()) {
                if (!themeManager.importTheme(themeBean, themePath)) {
                    themeManager.deleteTheme(themeBean.themeId);
                }
            } else {
                themeStore.deleteThemeById(themeBean.themeId);
            }
            // Whichever branch ran, the theme is treated as done and its task is deleted.
            taskStore.deleteByContent(task.content);
            iterator.remove();
        }
    }

    /**
     * Builds a wallpaper-type theme "c1" from files under the app files directory and the
     * discarded wallpaper alpha, brightness and text-color properties. If the selected theme id is
     * "-1001", it copies .theme/Q_custom/res and the wallpaper image, switches the selection to
     * "c1" and saves the theme pair. Otherwise, if wallpaper_bg_mother exists, it copies only the
     * image, saves the pair and applies the theme. The task row is deleted after either branch,
     * including after a caught failure.
     */
    private void applyCustomWallpaperTheme() {
        if (this.pendingCustomTask == null) return;

        if ("-1001".equals(KeyboardProperties.ThemeId.getValue())) {
            String dataRootDir = StoragePaths.getInstance().getFilesDir();
            String wallpaperThemeOriginDir = dataRootDir + "/.theme/Q_custom/res";
            String wallpaperThemeDir = dataRootDir + "/data/.theme/c1/res";
            try {
                FileUtils3.copyDirectory(wallpaperThemeOriginDir, wallpaperThemeDir);
                // A false return from copyFile becomes an IOException, so the catch skips
                // selecting and saving "c1"; the directory copy before it has already happened.
                if (!FileUtils3.copyFile(dataRootDir + "/wallpaper/wallpaper_bg_mother", dataRootDir + "/data/.theme/c1/wallpaper_bg.png")) {
                    throw new IOException("wallpaper background copy failed");
                }

                KeyboardProperties.ThemeId.setValueAndApply("c1");

                ThemeBean themeBean = new ThemeBean();
                themeBean.themeId = "c1";
                themeBean.themeType = ThemeBean.THEME_WALLPAPER_TYPE;
                themeBean.showName = context.getString(R.string.wallpaper_theme_name);
                themeBean.state = ThemeBean.DOWNLOADED;
                // The background path is the "c1" theme path plus the file name. It is stored both
                // as the theme's path and as the custom bean's bgPath, and the two beans are
                // linked by the shared themeId.
                String bgPath = ThemeManager2.getInstance().getThemePath("c1") + "wallpaper_bg.png";
                CustomThemeBean customThemeBean = new CustomThemeBean();
                customThemeBean.themeAlpha = DiscardedProperties.wallpaper_theme_alpha.getValue();
                customThemeBean.themeBrightness = DiscardedProperties.wallpaper_theme_brightness.getValue();
                customThemeBean.textColor = DiscardedProperties.wallpaper_theme_text_color.getValue();
                customThemeBean.bgPath = bgPath;
                themeBean.themePath = bgPath;
                customThemeBean.themeId = themeBean.themeId;
                themeStore.saveThemePair(themeBean, customThemeBean);


            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String wallpaperDir = StoragePaths.getInstance().getFilesDir();
            String filePath = wallpaperDir + "/wallpaper/wallpaper_bg_mother";
            File file = new File(filePath);
            // This branch acts only when the wallpaper source exists as a regular file; otherwise
            // no theme is created.
            if (file.exists() && file.isFile()) {
                try {
                    FileUtils3.copyFile(wallpaperDir + "/wallpaper/wallpaper_bg_mother", wallpaperDir + "/data/.theme/c1/wallpaper_bg.png");

                    ThemeBean themeBean = new ThemeBean();
                    themeBean.themeId = "c1";
                    themeBean.themeType = ThemeBean.THEME_WALLPAPER_TYPE;
                    themeBean.showName = context.getString(R.string.wallpaper_theme_name);
                    themeBean.state = ThemeBean.DOWNLOADED;
                    String bgPath = ThemeManager2.getInstance().getThemePath("c1") + "wallpaper_bg.png";
                    CustomThemeBean customThemeBean = new CustomThemeBean();
                    customThemeBean.themeAlpha = DiscardedProperties.wallpaper_theme_alpha.getValue();
                    customThemeBean.themeBrightness = DiscardedProperties.wallpaper_theme_brightness.getValue();
                    customThemeBean.textColor = DiscardedProperties.wallpaper_theme_text_color.getValue();
                    customThemeBean.bgPath = bgPath;
                    themeBean.themePath = bgPath;
                    customThemeBean.themeId = themeBean.themeId;
                    themeStore.saveThemePair(themeBean, customThemeBean);

                    // Only this branch calls applyTheme; the other branch only changes the stored
                    // theme id.
                    ThemeManager2.getInstance().applyTheme(themeBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

        // Reached after either branch, so the migration is attempted once per prepared task, even
        // when copying failed.
        taskStore.deleteByContent(pendingCustomTask.content);
        pendingCustomTask = null;
    }

    /**
     * 复制自带资源
     */
    private boolean copyThemeResources(String layoutId) {
        // Copies the files that FileUtils.listFilesWithPrefix returns for layoutId from
        // filesDir/.theme/Q/ and its land, layout and port subfolders into the same structure
        // under the layout directory. A single failed copy deletes the whole target folder and
        // returns false. For example, two listed files in port and none elsewhere give copiedCount
        // 2 and a true result.
        String baseDataDir = ThemeManager2.getInstance().getLayoutDir();
        String filesDir = StoragePaths.getInstance().getFilesDir();
        String originDir = filesDir + "/.theme/Q/";
        // The layout directory is joined without a separator, so its value must end with one for
        // copyDir to be a child folder.
        String copyDir = baseDataDir + layoutId + "/";
        new File(copyDir).mkdirs();
        String[] layoutItems = FileUtils.listFilesWithPrefix(
                originDir, layoutId);
        // A folder that cannot be listed copies nothing; if no folder gives a file, the copy fails.
        int copiedCount = 0;
        if (layoutItems != null) {
            for (String layoutItem : layoutItems) {
                if (!FileUtils3.copyFile(originDir + layoutItem, copyDir + layoutItem)) {
                    FileUtils3.deleteDirectory(copyDir);
                    return false;
                }
                copiedCount++;
            }
        }

        String landOrigin = originDir + "land" + "/";
        String landCopyDir = copyDir + "land" + "/";
        // Each subfolder is created even if it stays empty; it is only removed when the whole copy
        // fails.
        FileUtils.createDirectory(landCopyDir);
        String[] landItems = FileUtils.listFilesWithPrefix(landOrigin, layoutId);
        if (landItems != null) {
            for (String landItem : landItems) {
                if (!FileUtils3.copyFile(landOrigin + landItem, landCopyDir + landItem)) {
                    FileUtils3.deleteDirectory(copyDir);
                    return false;
                }
                copiedCount++;
            }
        }

        String layoutOrigin = originDir + "layout" + "/";
        String layoutCopyDir = copyDir + "layout" + "/";
        FileUtils.createDirectory(layoutCopyDir);
        String[] layoutDirItems = FileUtils.listFilesWithPrefix(layoutOrigin, layoutId);
        if (layoutDirItems != null) {
            for (String layoutDirItem : layoutDirItems) {
                if (!FileUtils3.copyFile(layoutOrigin + layoutDirItem, layoutCopyDir + layoutDirItem)) {
                    FileUtils3.deleteDirectory(copyDir);
                    return false;
                }
                copiedCount++;
            }
        }

        String portOrigin = originDir + "port" + "/";
        String portCopyDir = copyDir + "port" + "/";
        FileUtils.createDirectory(portCopyDir);
        String[] portItems = FileUtils.listFilesWithPrefix(portOrigin, layoutId);
        if (portItems != null) {
            for (String portItem : portItems) {
                if (!FileUtils3.copyFile(portOrigin + portItem, portCopyDir + portItem)) {
                    FileUtils3.deleteDirectory(copyDir);
                    return false;
                }
                copiedCount++;
            }
        }

        // The counter spans all four folders, so a layoutId with no listed files anywhere fails
        // and deleteDirectory removes the empty tree.
        if (copiedCount == 0) {
            FileUtils3.deleteDirectory(copyDir);
            return false;
        }
        return true;
    }
}
