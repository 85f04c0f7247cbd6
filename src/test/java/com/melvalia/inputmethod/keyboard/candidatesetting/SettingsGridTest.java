/*
 * Drives the input method's settings grid inside a Robolectric-hosted service. Each test shows the
 * window through a fresh harness, opens the grid from the toolbar strip, taps a tile picked by its
 * bean position and checks the stored preference that tile flips. The controller is destroyed
 * after every test, so no service carries over between tests.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.imecontrol.ImeHarness;
import com.melvalia.inputmethod.preferences.KeyboardProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The settings grid that FunnyIME's toolbar opens over the keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsGridTest {
    private final ImeHarness h = new ImeHarness();

    @After
    public void stopIme() {
        h.controller.destroy();
    }

    /** Opens the grid from the toolbar and taps the tile whose bean has this position. */
    public static void tapTile(ImeHarness h, int position) {
        h.inputView.findViewById(R.id.menu_strip_setting).performClick();
        // Idling the main looper for 100 ms runs the work the click posted, such as showing the
        // grid and filling its adapter, before the grid is looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        final GridView grid = h.inputView.findViewById(R.id.gv_can_setting_view);
        final CandidateSettingAdapter tiles = (CandidateSettingAdapter) grid.getAdapter();
        for (int i = 0; i < tiles.getCount(); i++) {
            // Tiles are matched by their bean's position, not by adapter index, and items that are
            // not SettingItem are skipped; the child clicked is the one at the same index, which
            // lines up only while the grid shows its first item at child 0.
            if (tiles.getItem(i) instanceof SettingItem && ((SettingItem) tiles.getItem(i)).getBean().position == position) {
                grid.getChildAt(i).performClick();
            }
        }
        // The second idle lets the tile's handler finish writing the preference before the caller
        // reads it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void vibrationTileTogglesTheKeyboardsVibration() {
        h.showWindow();
        final boolean before = KeyboardProperties.IsVibrateOpen.getValue();
        // The assertion compares against the value read before the tap, so the test passes from
        // either starting state as long as the tile inverts it.
        tapTile(h, 2);
        assertEquals(!before, KeyboardProperties.IsVibrateOpen.getValue());
    }
}
