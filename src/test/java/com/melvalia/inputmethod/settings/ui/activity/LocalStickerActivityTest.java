package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.StickerDao;
import com.melvalia.inputmethod.keyboard.expression.ThirdStickerManager;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.ui.adapter.StickerAdapter;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.settings.ui.listener.StickerDownloadManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The local sticker manager lists the downloaded packs, reorders them (the order the keyboard's
 * sticker tabs follow) and deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStickerActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    /** The manager keeps the sticker folder of the app it first met; each test has its own app. */
    @Before
    public void forgetStickerFolder() {
        ReflectionHelpers.setStaticField(ThirdStickerManager.class, "instance", null);
    }

    @Test
    public void listsReordersAndDeletesStickers() throws Exception {
        // the list shows the newest download first; Dots downloads first, so Shapes leads
        PackDownloads.ListAnswer answer = new PackDownloads.ListAnswer();
        ThirdStickerManager.getInstance().fetchStickerList(answer);
        List<StickerBean> stickers = ResponseParser.parseStickerList(answer.await());
        Collections.reverse(stickers);
        PackDownloads.downloadEach(stickers, StickerDownloadManager.getInstance()::queueDownload,
                sticker -> sticker.state);
        PackDownloads.chooseOurKeyboard();
        LocalStickerActivity activity = Robolectric.buildActivity(LocalStickerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_sticker);
        StickerAdapter adapter = (StickerAdapter) list.getAdapter();

        // the two packs and the footer row
        assertEquals(3, adapter.getItemCount());

        // a drag of the first row below the second, as the list's touch helper reports it
        adapter.onItemMove(0, 1);
        StickerDao dao = DbManager2.getStickerDao();
        assertEquals(0, dao.findByStickerId(302).position);
        assertEquals(1, dao.findByStickerId(301).position);

        PackDownloads.tapRow(activity.findViewById(R.id.mrl_menu_contianer));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.my_theme_menu_delete).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(PackDownloads.tapRow(list.findViewHolderForAdapterPosition(0).itemView));

        assertEquals(2, adapter.getItemCount());
        assertNull(dao.findByStickerId(302));
        assertFalse(new File(ThirdStickerManager.getInstance().getRootDir() + "Dots").exists());
    }
}
