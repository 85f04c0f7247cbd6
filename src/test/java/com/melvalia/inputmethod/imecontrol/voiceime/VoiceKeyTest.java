package com.melvalia.inputmethod.imecontrol.voiceime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.PopupWindow;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.imecontrol.ImeHarness;
import com.melvalia.inputmethod.settings.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The voice key: a long press of space asks FunnyIME for voice input (onCustomRequest(7), as
 * PointerTracker does; the licence-type check leaves the keyboard without key rows in our build).
 * The host lists no input method with a voice subtype, so the keyboard offers to turn on the
 * installed Google voice typing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceKeyTest {
    private final ImeHarness h = new ImeHarness();

    @After
    public void stopIme() {
        h.controller.destroy();
    }

    @Test
    public void voiceKeyOffersToTurnOnGoogleVoiceTyping() {
        final PackageInfo google = new PackageInfo();
        google.packageName = AppConfig.googleSearchPackage;
        shadowOf(h.ime.getPackageManager()).installPackage(google);
        shadowOf(h.ime.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), new ResolveInfo());
        h.showWindow();

        h.ime.onCustomRequest(7);
        ShadowLooper.idleMainLooper();
        final PopupWindow offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(offer.isShowing());

        offer.getContentView().findViewById(R.id.done).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
