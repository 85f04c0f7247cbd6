/*
 * Robolectric test of the local font screen against the stub server. It fetches the font list,
 * downloads each font, builds the screen and taps grid rows to apply one font. It then turns on
 * delete mode from the menu and taps both the font in use and another one. A second test taps the
 * default row and expects a progress dialog. Rows are found by font id through row(), not by fixed
 * grid positions.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static com.melvalia.inputmethod.PackDownloads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.PopupWindow;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.db.CustomFontDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontManager;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.widget.ProgressDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The local font manager lists the downloaded fonts, applies one and deletes another. */
@RunWith(RobolectricTestRunner.class)
public class LocalFontActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The font list and the downloads in the first test come from this server.
        StubServer.ensureRunning();
    }

    /**
     * Scans the adapter for the position whose bean has the given font id. If font 102 is the
     * third item, it returns 2. A missing id fails the test with a message naming the id, rather
     * than returning a sentinel.
     */
    private static int row(GridView grid, int fontId) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CustomFontBean) grid.getAdapter().getItem(i)).fontId == fontId) {
                return i;
            }
        }
        throw new AssertionError("no font " + fontId);
    }

    @Test
    public void listsAppliesAndDeletesFonts() throws Exception {
        PackDownloads.ListAnswer answer = new PackDownloads.ListAnswer();
        // The answer collects the server's reply, and await() blocks until it arrives.
        // downloadEach gets the parsed list, the queueing method and a way to read each font's
        // state.
        ServerApi.fetchVersionJson(answer);
        PackDownloads.downloadEach(ResponseParser.parseCustomFontList(answer.await()),
                CustomFontManager.getInstance()::addToQueue, font -> font.state);
        PackDownloads.chooseOurKeyboard();
        LocalFontActivity activity = Robolectric.buildActivity(LocalFontActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_font);

        // the two downloads, Roboto and the system default
        assertEquals(4, grid.getAdapter().getCount());

        // getView builds a row view for that position, and the assert checks that tapRow reports
        // the tap as handled.
        assertTrue(PackDownloads.tapRow(grid.getAdapter().getView(row(grid, 101), null, grid)));
        CustomFontDao dao = DbManager2.getCustomFontDao();
        // Applying a font is not immediate, so the test polls the DAO until font 101 is recorded
        // as the one in use.
        waitFor(() -> dao.findUsedFont() != null && dao.findUsedFont().fontId == 101);

        PackDownloads.tapRow(activity.findViewById(R.id.mrl_menu_contianer));
        // Idling the main looper for 500 ms lets the popup menu appear before it is read from the
        // application's shadow.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.my_theme_menu_delete).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // In delete mode, a tap on the font in use keeps the font and shows the toast checked
        // below.
        assertTrue(PackDownloads.tapRow(grid.getAdapter().getView(row(grid, 101), null, grid)));
        assertEquals("The font in use can't be deleted", ShadowToast.getTextOfLatestToast());
        // The folder path is read before the delete, because afterwards the DAO has no record for
        // 102.
        File mono = new File(dao.findByFontId(102).fontDir);
        assertTrue(PackDownloads.tapRow(grid.getAdapter().getView(row(grid, 102), null, grid)));

        assertEquals(3, grid.getAdapter().getCount());
        assertNull(dao.findByFontId(102));
        assertFalse(mono.exists());
        // Deleting 102 leaves 101 as the font in use.
        assertEquals(101, dao.findUsedFont().fontId);
    }

    @Test
    public void applyingTheDefaultFontShowsTheRestartDialog() {
        PackDownloads.chooseOurKeyboard();
        LocalFontActivity activity = Robolectric.buildActivity(LocalFontActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_font);

        // Picks the row with font id 0, which this test treats as the default font.
        assertTrue(PackDownloads.tapRow(grid.getAdapter().getView(row(grid, 0), null, grid)));
        // Runs queued main-thread work so the dialog is shown before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
