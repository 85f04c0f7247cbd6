/*
 * Checks key-sound packs against a local stub server. One test downloads the first sound pack,
 * confirms its config file and completed database row, sets the volume level, marks the pack as
 * used and loads it, then plays a space key press and reads the shadow sound pool's playback log.
 * Another loads a space sound with sound switched off and checks nothing plays. The last opens the
 * sound store tab, removes the network and checks the toast a download tap shows.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customsound;

import static com.melvalia.inputmethod.PackDownloads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.fragment.CustomSoundLoader;
import com.melvalia.inputmethod.settings.ui.fragment.SoundStoreFragment;
import com.melvalia.inputmethod.theme.ThemeScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/**
 * Download a key-sound pack from the store list, choose it as the sound store does, and a key
 * press (the call PointerTracker makes) plays its sound at the set volume.
 */
@RunWith(RobolectricTestRunner.class)
public class KeySoundPackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void downloadedPackPlaysOnKeyPressAtSetVolume() throws Exception {
        PackDownloads.ListAnswer list = new PackDownloads.ListAnswer();
        ServerApi.fetchDefaultJson(list);
        List<CustomSoundBean> sounds = ResponseParser.parseCustomSoundList(list.await());
        CustomSoundBean beep = sounds.get(0);
        // The expected id 201 matches the "sounds/201_Beep" folder the stub server serves.
        assertEquals(201, beep.audioId);

        // The listener only records success into this array, which the wait below polls.
        final CustomSoundBean[] done = new CustomSoundBean[1];
        SoundDownloadManager.getInstance().setListener(new SoundDownloadManager.SoundDownloadListener() {
            @Override public void onDownloadSuccess(CustomSoundBean b) { done[0] = b; }
            @Override public void onDownloadProgress(CustomSoundBean b, long total, long current) { }
            @Override public void onDownloadError(CustomSoundBean b, Throwable e, boolean net) { }
            @Override public void onDownloadStarted(CustomSoundBean b) { }
        });
        SoundDownloadManager.getInstance().enqueueDownload(beep);
        waitFor(() -> done[0] != null);
        assertTrue(new File(beep.configPath).isFile());
        // The completed-sounds query must now hold this pack as its first entry.
        assertEquals(201, DbManager2.getCustomSoundDao().findCompletedSounds().get(0).audioId);

        // the volume slider's level 6 of 8, then the sound chosen as the sound store applies it
        DefaultProperties.voice_volume.setValueAndApply(6);
        SoundManager player = SoundManager.getInstance();
        // Volumes are reloaded after the level is written so the player uses the new level.
        player.loadVolumes();
        DbManager2.getCustomSoundDao().setUsedSound(beep);
        CustomSoundLoader.getInstance().load(beep, false);
        // Loading runs in the background; waiting until the loader no longer reports this bean as
        // loading keeps the key press from racing it.
        waitFor(() -> !CustomSoundLoader.getInstance().isLoading(beep));

        // A space character is expected to play the pack's "space.wav", the one path checked
        // below.
        player.playKeyFeedback(' ', null);
        // The pool is a private field of the player, read by reflection so its shadow's playback
        // log can be inspected.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "defaultPool"));
        List<ShadowSoundPool.Playback> played = pool.getPathPlaybacks(beep.soundDir + "space.wav");
        assertEquals(1, played.size());
        assertEquals(0.75f, played.get(0).leftVolume, 0.001f);
    }

    @Test
    public void switchedOffSoundPlaysNothing() throws Exception {
        // The switch is written and applied before the sound is loaded, so the player sees sound
        // as off when the key is pressed.
        KeyboardProperties.IsSoundOpen.setValueAndApply(false);
        SoundManager player = SoundManager.getInstance();
        String space = new File(StubServer.defaultDataDir(), "sounds/201_Beep/pack/space.wav").getPath();
        // Releasing first and loading the served space sound directly means the pool does hold the
        // file, so an absent playback can only come from the switch.
        player.release();
        player.loadSound(space, "V_VOICE_Space");

        player.playKeyFeedback(' ', null);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "defaultPool"));
        assertFalse(pool.wasPathPlayed(space));
    }

    @Test
    public void storeTabTipsNoNetworkOnDownload() throws Exception {
        PackDownloads.chooseOurKeyboard();
        HitapSettingsActivity activity = Robolectric.buildActivity(HitapSettingsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.theme_tab_viewPager)).setCurrentItem(1);
        SoundStoreFragment store = ThemeScreens.fragment(activity, SoundStoreFragment.class);
        assertEquals(activity.getString(R.string.local_sound),
                ((TextView) store.getView().findViewById(R.id.local_button)).getText().toString());
        RecyclerView list = store.getView().findViewById(R.id.sound_listview);
        // The first row exists only after the list arrives from the server and the RecyclerView
        // binds it.
        ThemeScreens.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);

        // A null active network makes the connectivity check report no connection for the tap that
        // follows.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The toast is posted rather than shown during the click, so the test waits for it.
        ThemeScreens.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.settings_net_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
