/*
 * Tests installing a theme handed in through the theme_key extra. The entry activity forwards to
 * the store page of the settings screen. That page installs the archive, records it in the
 * database, applies it and opens its preview. Keyboard state is checked by drawing the input
 * method's background view and comparing one pixel with the theme's keyboard_bg.png. Asynchronous
 * outcomes are polled through ThemeScreens.waitUntil, and StubServer.ensureRunning is called once
 * before any test.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.imecontrol.ImeHarness;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.fragment.LocalThemeFragment;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.theme.ThemeScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeInstallTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void aThemeHandedInByThemeKeyIsInstalledThroughTheStore() throws Exception {
        // Waits for the app's resources to be ready before the keyboard is drawn.
        PackDownloads.awaitAppResources();
        // The keyboard's board shows the default theme's background.
        assertEquals(pixel(ThemeManager2.getInstance().getBaseDir()), boardPixel(new ImeHarness()));
        ThemeScreens.makeKeyboardDefault();
        // A theme app hands in its archive's path with the theme's fields.
        File archive = ThemeScreens.fetchArchive("103", new File(RuntimeEnvironment.getApplication().getFilesDir(), "handed"));
        String logo = ApiConfig.HOST + "/files/theme/103/logo.png";
        // The theme_key fields are joined with "::" in this order: id, name, preview URL, archive
        // path, package name, logo URL.
        Intent intent = new Intent().putExtra("theme_key", "103::Sunset::" + ApiConfig.HOST
                + "/files/theme/103/preview.png::" + archive.getAbsolutePath() + "::com.example.theme103::" + logo);

        ThemeInstallActivity entry = Robolectric.buildActivity(ThemeInstallActivity.class, intent).setup().get();
        Intent store = shadowOf(entry).getNextStartedActivity();
        assertEquals(HitapSettingsActivity.class.getName(), store.getComponent().getClassName());
        // The forwarded intent names the store page through its tag extra.
        assertEquals("store", store.getStringExtra("tag"));

        HitapSettingsActivity settings = Robolectric.buildActivity(HitapSettingsActivity.class, store).setup().get();
        // The theme counts as applied once the stored theme id becomes "103".
        ThemeScreens.waitUntil(() -> "103".equals(KeyboardProperties.ThemeId.getValue()));
        assertEquals(logo, DbManager2.getThemeDao().findThemeById("103").logoUrl);
        // The file name is appended directly, so getResourcePath must return a folder path that
        // ends in a separator.
        assertTrue(new File(ThemeManager2.getInstance().getResourcePath("103") + "phoneSkin.ini").isFile());
        // The preview start is polled for, since it is not yet queued when the theme id changes.
        ThemeScreens.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(ThemePreviewActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        LocalThemeActivity local = Robolectric.buildActivity(LocalThemeActivity.class).setup().get();
        // The installed theme is also expected in the local theme list.
        assertTrue(ThemeScreens.localThemeIds(local, LocalThemeFragment.class).contains("103"));

        // The applied theme's background is the board's.
        assertEquals(pixel(ThemeManager2.getInstance().getResourcePath("103")), boardPixel(new ImeHarness()));
    }

    @Test
    public void aThemeWhoseIdEndsLikeTheDefaultsIsInstalledInItsOwnFolder() throws Exception {
        PackDownloads.awaitAppResources();
        ThemeScreens.makeKeyboardDefault();
        // Theme 103's archive handed in as theme 1000: the default theme's id "-1000" ends with it.
        File archive = ThemeScreens.fetchArchive("103", new File(RuntimeEnvironment.getApplication().getFilesDir(), "handed"));
        Intent intent = new Intent().putExtra("theme_key", "1000::Sunset::" + ApiConfig.HOST
                + "/files/theme/103/preview.png::" + archive.getAbsolutePath() + "::com.example.theme1000::"
                + ApiConfig.HOST + "/files/theme/103/logo.png");
        ThemeInstallActivity entry = Robolectric.buildActivity(ThemeInstallActivity.class, intent).setup().get();
        // The settings screen is built from the forwarded intent; the activity itself is not kept.
        Robolectric.buildActivity(HitapSettingsActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        ThemeScreens.waitUntil(() -> "1000".equals(KeyboardProperties.ThemeId.getValue()));
        // The board's pixel must match theme 103's own background in that folder, which shows that
        // the default theme's resources were not picked for id "1000".
        assertEquals(pixel("stubs/server/data/theme/103/mobi/default/"), boardPixel(new ImeHarness()));
    }

    @Test
    public void aThemeTooBigForTheFreeSpaceShowsTheSpaceWarning() throws Exception {
        PackDownloads.awaitAppResources();
        File archive = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.mobi");
        // An 8192-byte file of zeros is handed in as the archive.
        Files.write(archive.toPath(), new byte[8192]);
        // One free block of 4 KB, less than twice the archive.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        Intent intent = new Intent().putExtra("tag", "store").putExtra("theme_key", "103::Sunset::"
                + ApiConfig.HOST + "/p.png::" + archive.getAbsolutePath() + "::com.example.theme103::" + ApiConfig.HOST + "/l.png");
        // Here the intent goes straight to the settings screen with the store tag, bypassing
        // ThemeInstallActivity.
        Robolectric.buildActivity(HitapSettingsActivity.class, intent).setup();
        // Passes once a MessageDialog is the latest dialog shown.
        ThemeScreens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }

    /**
     * Reads the top-left pixel of keyboard_bg.png in that folder; resDir must end with a
     * separator.
     */
    private static int pixel(String resDir) {
        return BitmapFactory.decodeFile(resDir + "keyboard_bg.png").getPixel(0, 0);
    }

    /**
     * Drawing input_bg into a 1 × 1 bitmap keeps only the view's top-left pixel, which is what
     * pixel reads from the file.
     */
    private static int boardPixel(ImeHarness ime) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ime.inputView.findViewById(R.id.input_bg).draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }
}
