/*
 * Robolectric tests of the local theme screen. Each test starts with themes 102 and 103 installed
 * from the stub store and the keyboard made default. One test taps theme 102 and checks that the
 * preview screen starts, that the theme id preference is set and that the current skin reads back
 * 102's values. The other turns on delete mode from the menu and removes theme 103 from the list,
 * the disk and the database.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.fragment.LocalThemeFragment;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.theme.ThemeScreens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocalThemeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Before
    public void installTwoThemes() throws Exception {
        // The app's resources are awaited first, so making the keyboard default and the installs
        // below run after they are in place.
        PackDownloads.awaitAppResources();
        ThemeScreens.makeKeyboardDefault();
        ThemeScreens.installFromStore("102");
        ThemeScreens.installFromStore("103");
    }

    @Test
    public void tappingAThemeAppliesItsSkinAndOpensThePreview() throws Exception {
        LocalThemeActivity activity = Robolectric.buildActivity(LocalThemeActivity.class).setup().get();
        ThemeScreens.clickLocalTheme(activity, LocalThemeFragment.class, "102");

        // The preview start is not immediate, so the test waits until an activity has been started
        // before reading it.
        ThemeScreens.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("102", KeyboardProperties.ThemeId.getValue());
        // The keyboard draws from the current skin: theme 102's phoneSkin.ini.
        IniConfig skin = ThemeManager2.getInstance().getCurrentThemeSkin();
        assertEquals("Forest Green", skin.getValue("Theme", "NAME"));
        assertEquals("0xFFFFFFFF", skin.getValue("Key", "TEXT_COLOR"));
    }

    @Test
    public void deleteModeRemovesATheme() throws Exception {
        LocalThemeActivity activity = Robolectric.buildActivity(LocalThemeActivity.class).setup().get();
        // The path is resolved while the theme exists, so its absence can be checked after the
        // delete.
        File themeDir = new File(ThemeManager2.getInstance().getThemePath("103"));
        assertTrue(themeDir.isDirectory());

        // The ripple layout hands its click listener to the view it wraps: the menu icon.
        activity.findViewById(R.id.iv_menu).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.my_theme_menu_delete).performClick();
        // With delete mode on, a tap on theme 103 deletes it instead of applying it.
        ThemeScreens.clickLocalTheme(activity, LocalThemeFragment.class, "103");

        assertFalse(ThemeScreens.localThemeIds(activity, LocalThemeFragment.class).contains("103"));
        assertFalse(themeDir.exists());
        assertEquals(null, DbManager2.getThemeDao().findThemeById("103"));
    }
}
