/*
 * Robolectric test of the local key-sound screen against the stub server. It downloads each sound
 * in the parsed list and builds the screen. It applies sound 201 directly and waits until it is
 * loaded. It then uses the menu's delete mode to tap the sound in use and delete sound 202. The
 * checks cover the grid count, the DAO's used sound, a loaded sound id, the toast and the removed
 * folder.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static com.melvalia.inputmethod.PackDownloads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.PopupWindow;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.db.CustomSoundDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundDownloadManager;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.fragment.CustomSoundLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The local key-sound manager lists the downloaded sounds, applies one and deletes another. */
@RunWith(RobolectricTestRunner.class)
public class LocalSoundActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The sound list fetched in the test comes from this server.
        StubServer.ensureRunning();
    }

    @Test
    public void listsAppliesAndDeletesSounds() throws Exception {
        PackDownloads.ListAnswer answer = new PackDownloads.ListAnswer();
        // The default JSON is fetched and parsed as the custom sound list; await() blocks until
        // the reply arrives.
        ServerApi.fetchDefaultJson(answer);
        PackDownloads.downloadEach(ResponseParser.parseCustomSoundList(answer.await()),
                SoundDownloadManager.getInstance()::enqueueDownload, sound -> sound.state);
        PackDownloads.chooseOurKeyboard();
        LocalSoundActivity activity = Robolectric.buildActivity(LocalSoundActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_sound);

        // the keyboard's own default sound and the two downloads
        assertEquals(3, grid.getAdapter().getCount());
        // Scans every row for audio id 201. If no row matches, beep stays null and applySound
        // receives null.
        CustomSoundBean beep = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CustomSoundBean bean = (CustomSoundBean) grid.getAdapter().getItem(i);
            if (bean.audioId == 201) {
                beep = bean;
            }
        }

        // a tap waits for the keyboard to show before applying; without a running keyboard the
        // test applies the chosen sound as the screen does once it shows
        activity.applySound(beep, true);
        final CustomSoundBean chosen = beep;
        // Loading runs in the background, so the test polls until it ends. The lambda needs an
        // effectively final copy of beep, which is why chosen exists.
        waitFor(() -> !CustomSoundLoader.getInstance().isLoading(chosen));
        CustomSoundDao dao = DbManager2.getCustomSoundDao();
        assertEquals(201, dao.findUsedSound().audioId);
        // A sound id for the space key shows that the applied pack was loaded into the sound
        // manager.
        assertNotNull(SoundManager.getInstance().getSoundId("V_VOICE_Space"));

        // menu, delete, a tap on the sound in use (kept, with its tip), then on the one not in use
        PackDownloads.tapRow(activity.findViewById(R.id.mrl_menu_contianer));
        // Lets the popup menu show before it is fetched from the application's shadow.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.my_theme_menu_delete).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Both positions are found in one pass. If an id is missing its value stays -1, and
        // getView would then be asked for an invalid position.
        int row = -1;
        int used = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            int audioId = ((CustomSoundBean) grid.getAdapter().getItem(i)).audioId;
            row = audioId == 202 ? i : row;
            used = audioId == 201 ? i : used;
        }
        assertTrue(PackDownloads.tapRow(grid.getAdapter().getView(used, null, grid)));
        assertEquals("The sound in use can't be deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(PackDownloads.tapRow(grid.getAdapter().getView(row, null, grid)));

        // The three rows minus the deleted 202 leave two.
        assertEquals(2, grid.getAdapter().getCount());
        assertNull(dao.findByAudioId(202));
        // The downloaded files sit under files/customsound/<audioId>, so the folder for 202 must
        // be gone.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "customsound/202").exists());
    }
}
