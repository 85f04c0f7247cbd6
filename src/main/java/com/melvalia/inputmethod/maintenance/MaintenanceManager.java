/*
 * Lazily created singleton that maps single-bit flags to maintenance task instances and runs them
 * for a caller-supplied bit mask. Callers OR flags together and call prepare(mask, isRestore) so
 * each selected task records or reloads its work. They then call execute(mask) with the same mask.
 * Both loops walk the SparseArray by index, which visits keys in ascending order, so selected
 * tasks run in flag order: clear data, Vietnamese lexicon, theme sync, cleanup, upgrade.
 */
package com.melvalia.inputmethod.maintenance;

import android.util.SparseArray;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.theme.ThemeManager2;

/**
 * <p>
 *
 * 按标志位组合准备、执行维护任务
 *
 * <p>
 */
public class MaintenanceManager {

    /**
     * Each flag is a distinct power of two (1, 2, 4, 8, 16, 32), so several fit in one int; a mask
     * of 5 selects the clear-data and theme-sync tasks.
     */
    public final static int FLAG_CLEAR_DATA = (int) Math.pow(2, 0);
    public final static int FLAG_VIETNAMESE_LEXICON = (int) Math.pow(2, 1);
    public final static int FLAG_SYNC_THEMES = (int) Math.pow(2, 2);
    public final static int FLAG_CLEANUP = (int) Math.pow(2, 3);
    public final static int FLAG_EXTRA = (int) Math.pow(2, 4);
    public final static int FLAG_UPGRADE = (int) Math.pow(2, 5);


    public static MaintenanceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder is initialised on the first getInstance call, so all task constructors, including
     * the upgrade task's property conversion, run at that moment.
     */
    private static class InstanceHolder {
        private static final MaintenanceManager INSTANCE = new MaintenanceManager();
    }

    private SparseArray<MaintenanceTask> tasks;

    private MaintenanceManager() {
        HitapApp app = HitapApp.initConfig();
        ThemeManager2 themeManager = ThemeManager2.getInstance();

        tasks = new SparseArray<>(3);
        tasks.put(FLAG_CLEAR_DATA, new ClearDataTask(app, themeManager));
        tasks.put(FLAG_VIETNAMESE_LEXICON, new VietnameseLexiconRemovalTask(app, themeManager));
        tasks.put(FLAG_SYNC_THEMES, new SyncThemeTask(app, themeManager));
        tasks.put(FLAG_CLEANUP, new StaleResourceCleanupTask(app, themeManager));
        tasks.put(FLAG_UPGRADE, new VersionUpgradeTask(app, themeManager));
    }


    /**
     * 准备标志位中包含的任务
     */
    public void prepare(int perform, boolean isRestore) {
        for (int i = 0; i < tasks.size(); i++) {
            int operation = tasks.keyAt(i);
            // Only registered keys are visited, so mask bits with no task behind them are ignored.
            if ((perform & operation) != 0) {
                MaintenanceTask task = tasks.get(operation);
                task.prepare(isRestore);
            }
        }
    }

    /**
     * 执行标志位中包含的任务
     */
    public void execute(int perform) {
        for (int i = 0; i < tasks.size(); i++) {
            int operation = tasks.keyAt(i);
            if ((perform & operation) != 0) {
                MaintenanceTask task = tasks.get(operation);
                task.execute();
            }
        }
    }
}
