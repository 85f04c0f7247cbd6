/*
 * Robolectric tests of the store's theme download against the stub server. The main test makes
 * this keyboard the default, opens the store, and clicks the first theme row. It then presses the
 * download button in the dialog that shows. After that it waits until theme 101 is the current
 * theme and checks its saved archive path, its unpacked skin file, the preview screen start, and
 * its place on the My-themes screen. A small test checks how a path with no dot is read.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.theme.ThemeDownloadDialog;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.activity.LocalThemeActivity;
import com.melvalia.inputmethod.settings.ui.activity.ThemePreviewActivity;
import com.melvalia.inputmethod.settings.ui.adapter.StoreFragmentAdapter2;
import com.melvalia.inputmethod.settings.utils.FileUtils;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.theme.ThemeScreens;
import com.melvalia.inputmethod.util.StorageSpaceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

    /**
     * Runs once for the class; every test here talks to the same running server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void aPackNameWithoutADotHasNoExtension() {
        // A path with no dot gives null rather than an empty extension.
        assertNull(FileUtils.getFileExtension("download/theme"));
    }

    @Test
    public void aStoreThemeDownloadsInstallsAndListsUnderMyThemes() throws Exception {
        PackDownloads.awaitAppResources();
        ThemeScreens.makeKeyboardDefault();
        HitapSettingsActivity activity = Robolectric.buildActivity(HitapSettingsActivity.class).setup().get();
        ThemeStoreFragment store = ThemeScreens.fragment(activity, ThemeStoreFragment.class);
        RecyclerView list = store.getView().findViewById(R.id.theme_listview);
        StoreFragmentAdapter2 adapter = (StoreFragmentAdapter2) list.getAdapter();
        // rows leaves out the header, so 2 means both served themes have loaded.
        ThemeScreens.waitUntil(() -> ThemeScreens.rows(adapter) == 2);

        // Row 0 is the banner header; row 1 is theme 101.
        list.findViewHolderForAdapterPosition(adapter.getHeaderCount()).itemView.performClick();
        // The dialog shows only after the click is handled on the main looper, so the test idles
        // until the latest dialog is a download dialog.
        ThemeScreens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ThemeDownloadDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.theme_downLoadBtn).performClick();

        // The current theme id becoming 101 marks the end of the download and apply.
        ThemeScreens.waitUntil(() -> "101".equals(KeyboardProperties.ThemeId.getValue()));
        // The archive came down to <storage>/theme/down/101.mobi and was unpacked into the
        // theme's folder (the archive is removed once unpacked).
        assertEquals(StorageSpaceUtils.getStoragePath(1) + "/theme/down/101.mobi",
                DbManager2.getThemeDao().findThemeById("101").themePath);
        assertTrue(new File(ThemeManager2.getInstance().getResourcePath("101") + "phoneSkin.ini").isFile());
        // The preview start can come after the apply, so it is waited for first;
        // getNextStartedActivity then takes it off the queue.
        ThemeScreens.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());

        // A separate My-themes activity is built after the install to check that it lists the new
        // theme.
        LocalThemeActivity local = Robolectric.buildActivity(LocalThemeActivity.class).setup().get();
        assertTrue(ThemeScreens.localThemeIds(local, LocalThemeFragment.class).contains("101"));
    }
}
