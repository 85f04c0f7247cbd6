/*
 * Checks font packs end to end against a local stub server. The first test fetches and parses the
 * store list, downloads the first font through the shared font manager, compares the saved file
 * and its database row with what the server holds, then applies it as the store does and draws a
 * one-key keyboard. Legacy graphics mode is used because that is where the shadow canvas records
 * drawn text and its paint. The second test opens the settings activity on the font tab and waits
 * until the list adapter has rows.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customfont;

import static com.melvalia.inputmethod.PackDownloads.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.hitap.inputmethod.R;

import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.Keyboard;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutSet;
import com.melvalia.inputmethod.keyboard.KeyboardView;
import com.melvalia.inputmethod.keyboard.internal.KeyboardParams;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.fragment.FontStoreFragment;
import com.melvalia.inputmethod.theme.ThemeScreens;
import com.melvalia.inputmethod.typeface.TypefaceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

/**
 * Download a font from the store list and choose it as the font store does: the keyboard view
 * draws its key labels in the downloaded file. (Legacy graphics, which record what is drawn.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FontPackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class; the server is shared, so later classes reuse it rather than
        // starting another.
        StubServer.ensureRunning();
    }

    @Test
    public void downloadedFontDrawsTheKeyLabels() throws Exception {
        PackDownloads.ListAnswer list = new PackDownloads.ListAnswer();
        ServerApi.fetchVersionJson(list);
        List<CustomFontBean> fonts = ResponseParser.parseCustomFontList(list.await());
        CustomFontBean serif = fonts.get(0);
        // The first list entry is expected to carry id 101, the same id as the "fonts/101_Serif"
        // folder the server serves below.
        assertEquals(101, serif.fontId);

        // A one-element array lets the anonymous listener store the finished bean where the
        // waitFor lambda can read it; only success fills it, so the other callbacks are left
        // empty.
        final CustomFontBean[] done = new CustomFontBean[1];
        CustomFontManager.getInstance().addListener(new CustomFontManager.DownloadListener() {
            @Override public void onDownloadSuccess(CustomFontBean f) { done[0] = f; }
            @Override public void onProgress(CustomFontBean f, long total, long current) { }
            @Override public void onDownloadError(CustomFontBean f, Throwable ex, boolean cb) { }
            @Override public void onDownloadStart(CustomFontBean f) { }
            @Override public void onDownloadChanged(CustomFontBean f) { }
        });
        CustomFontManager.getInstance().addToQueue(serif);
        waitFor(() -> done[0] != null);
        byte[] served = Files.readAllBytes(new File(StubServer.defaultDataDir(), "fonts/101_Serif/pack/stub_serif.ttf").toPath());
        // The downloaded file must match the served file byte for byte, so a truncated or altered
        // download fails here.
        assertArrayEquals(served, Files.readAllBytes(new File(serif.fontDir).toPath()));
        // The stored row for id 101 must point to the same local path the bean holds.
        assertEquals(serif.fontDir, DbManager2.getCustomFontDao().findByFontId(101).fontDir);

        // the store's tap on a downloaded font
        TypefaceManager.getInstance().setTypefaceFromFile(serif.fontDir);
        // Called right after the typeface is set, as the store does, and before any keyboard view
        // below is built.
        KeyboardLayoutSet.onKeyboardThemeChanged();

        KeyboardParams params = new KeyboardParams();
        // The occupied size matches the 100 by 100 bitmap the view draws into below.
        params.mOccupiedWidth = 100;
        params.mOccupiedHeight = 100;
        params.onAddKey(new Key("key_q", "q", 'q', null, null, 0, 1, 0, 0, 100, 100, 0, 0));
        KeyboardView view = new KeyboardView(RuntimeEnvironment.getApplication(), null);
        view.setKeyboard(new Keyboard(params));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);

        // The first text drawn on the canvas must be the key's label "q".
        ShadowCanvas.TextHistoryEvent drawn = ((ShadowCanvas) Shadow.extract(canvas)).getDrawnTextEvent(0);
        assertEquals("q", drawn.text);
        ShadowTypeface typeface = Shadow.extract(drawn.paint.getTypeface());
        // The test expects the shadow typeface's family name to equal the downloaded file's name,
        // which ties the drawn label to that file.
        assertEquals(new File(serif.fontDir).getName(), typeface.getFontDescription().familyName);
    }

    @Test
    public void fontStoreTabListsTheFonts() throws Exception {
        // setup() takes the activity through create, start and resume, so its tab pager exists.
        HitapSettingsActivity activity = Robolectric.buildActivity(HitapSettingsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.theme_tab_viewPager)).setCurrentItem(2);
        FontStoreFragment store = ThemeScreens.fragment(activity, FontStoreFragment.class);
        RecyclerView list = store.getView().findViewById(R.id.font_listview);
        // Rows appear only once the store's list has come back from the stub server, so the test
        // waits instead of reading the adapter at once.
        ThemeScreens.waitUntil(() -> list.getAdapter().getItemCount() > 0);
    }
}
