package com.melvalia.inputmethod.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.melvalia.inputmethod.AppInitializer;
import com.melvalia.inputmethod.TaskQueue;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.preferences.AbstractPreferences;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.DiscardedProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.theme.ThemeManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import bolts.Task;

@RunWith(RobolectricTestRunner.class)
public class VersionUpgradeTest {

    @Test
    public void upgradeFromAnOldVersionKeepsSettingsUnderNewKeysAndDropsStaleThemes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractPreferences oldKeys = leftByVersion(3900);
        oldKeys.setPropertyAndCommit("voice_volume", 6);
        // A theme row whose folder is gone, and it is the theme in use.
        new File(ThemeManager2.getInstance().getDataDir() + ".theme").mkdirs();
        ThemeBean stale = new ThemeBean();
        stale.themeId = "t9";
        stale.themeType = 1;
        stale.state = 5;
        DbManager2.getThemeDao().saveTheme(stale);
        KeyboardProperties.ThemeId.setValueAndCommit("t9");

        upgradeTo(app, 4100);

        assertEquals(6, (int) DefaultProperties.voice_volume.getValue());
        assertEquals(4100, (int) DefaultProperties.PREF_KEY_CUR_VERSION_CODE.getValue());
        assertNull(DbManager2.getThemeDao().findThemeById("t9"));
        assertEquals("-1000", KeyboardProperties.ThemeId.getValue());
    }

    @Test
    public void upgradeFromBeforeVersion92DropsALanguageWithNoLayoutToCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        leftByVersion(80);
        // A language that version queued for download and never got.
        LanBean queued = new LanBean();
        queued.abbreviation = "pt_BR";
        queued.keyboardState = LanBean.INQUEUE;
        DbManager2.getLanDao().saveLan(queued);

        upgradeTo(app, 4100);

        assertNull(DbManager2.getLanDao().findLanByAbbreviation("pt_BR"));
        assertEquals(LanBean.DOWNLOADED, DbManager2.getLanDao().findLanByAbbreviation("en_US").keyboardState);
    }

    /**
     * What a version before the new keys left behind: its version code under the old key, in the
     * store the app reads its settings from. That store is returned for the test's other settings.
     */
    private static AbstractPreferences leftByVersion(int versionCode) throws InterruptedException {
        // The app's own start has run its version check first.
        awaitStartUpQueue();
        AbstractPreferences oldKeys = MyPreferencesManager.getPreferences(MyPreferencesManager.GROUP_DISCARDED_SYSTEM_DEFAULT);
        oldKeys.setPropertyAndCommit("pref_version_code", versionCode);
        // A process of the new version copies the old version code to its new key as it starts
        // (VersionUpgradeTask, built once a process; this one was built at the app's start).
        DiscardedProperties.pref_version_code.convert(true);
        return oldKeys;
    }

    /** Starts the version check as a process of the given version does, and waits for its end. */
    private static void upgradeTo(Application app, int versionCode) throws InterruptedException {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        AppInitializer.getInstance().setInitialized(false);
        ThemeManager2.getInstance().checkVersionUpgrade();
        awaitStartUpQueue();
        for (int i = 0; i < 1200 && !AppInitializer.getInstance().isInitialized(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(AppInitializer.getInstance().isInitialized());
    }

    /** Waits until the start-up queue has run what was put on it so far. */
    private static void awaitStartUpQueue() throws InterruptedException {
        Task<Void> marker = TaskQueue.getInstance().enqueue(task -> null, Task.BACKGROUND_EXECUTOR);
        for (int i = 0; i < 1200 && !marker.isCompleted(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
