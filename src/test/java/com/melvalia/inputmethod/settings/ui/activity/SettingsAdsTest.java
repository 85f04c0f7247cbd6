package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.InterstitialAdFetcher;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.theme.ThemeScreens;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdsTest {

    @Test
    public void settingsScreenStartsTheAds() throws Exception {
        ThemeScreens.makeKeyboardDefault();
        PackDownloads.awaitAppResources();
        Robolectric.buildActivity(HitapSettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // the remote-config waterfall was read from R.xml.remote_config
        assertEquals("1,2,3,4", FirebaseRemoteConfig.getInstance().getString("adOrder"));
        assertNotNull(AdHub.getBuildedInstance());
        // the Unity network of the chain was initialised with the activity
        assertTrue(UnityAds.isReady("any"));
        // the interstitial the screens show before their actions is loaded ahead
        assertTrue(InterstitialAdFetcher.get().isLoaded());
    }
}
