/*
 * Robolectric checks of the SettingFlyWordActivity screen: a click on the 3G/4G box still shows
 * after a fresh instance is built, and ticking the all-networks box disables both single-network
 * boxes.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.hitap.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlyWordSettingsTest {

    @Test
    public void choicesAreKeptWhenTheScreenOpensAgain() {
        ActivityController<SettingFlyWordActivity> first = Robolectric.buildActivity(SettingFlyWordActivity.class).setup();
        ((CheckBox) first.get().findViewById(R.id.cb_enable_3g4g)).performClick();
        // Taking the first screen through pause, stop and destroy runs its teardown before the
        // second screen is built, so the second screen can only see the click through what was
        // kept.
        first.pause().stop().destroy();

        SettingFlyWordActivity again = Robolectric.buildActivity(SettingFlyWordActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_enable_3g4g)).isChecked());
        // The Wi-Fi box is expected ticked although this test never clicks it, so this line
        // depends on its state at setup.
        assertTrue(((CheckBox) again.findViewById(R.id.cb_enable_wifi)).isChecked());
    }

    @Test
    public void allNetworksLocksTheSingleNetworkChoices() {
        SettingFlyWordActivity screen = Robolectric.buildActivity(SettingFlyWordActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.cb_enable_all)).performClick();
        assertFalse(screen.findViewById(R.id.cb_enable_wifi).isEnabled());
        assertFalse(screen.findViewById(R.id.cb_enable_3g4g).isEnabled());
    }
}
