/*
 * Walks the whole setup wizard: enabling the keyboard, then choosing it, then the language and
 * theme steps, ending on the settings screen with its drawer open. SetupHost plays the system's
 * side by changing the enabled and default input method between steps. The main looper's virtual
 * clock is advanced so the wizard's polling and delayed starts run. Each step's started intent is
 * taken from a shadow and used to build the next activity, so extras pass from step to step.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.AppInitializer;
import com.melvalia.inputmethod.settings.ui.fragment.HitapStoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    /**
     * Moves the main looper's virtual clock forward and runs every task due by then; no real time
     * passes.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void enablingAndChoosingTheKeyboardLeadsThroughLanguageAndThemeToSettings() throws Exception {
        // Registers an activity that resolves the system's input-method settings action, which the
        // enable button starts below.
        SetupHost.hasInputMethodSettings();
        SetupHost.setImeEnabled(false);
        SetupHost.onTop(RecommendActivity.class);
        // A first launch: the base resources are still being unpacked when the wizard opens.
        for (int i = 0; i < 600 && !AppInitializer.getInstance().isInitialized(); i++) {
            Thread.sleep(100);
        }
        // As in SetupFlowTest, waits up to 60 s for initialization to finish and then forces the
        // flag off.
        AppInitializer.getInstance().setInitialized(false);

        ActivityController<RecommendActivity> controller = Robolectric.buildActivity(RecommendActivity.class).setup();
        RecommendActivity recommend = controller.get();
        ShadowActivity screen = shadowOf(recommend);
        recommend.findViewById(R.id.bt_active).performClick();
        // The latest start comes first: the tips overlay over the system's settings.
        assertEquals(ChooseInputMethodTips.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        // The second read returns the earlier start, the settings action, so the one click started
        // both.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, screen.getNextStartedActivity().getAction());

        // The user ticks the keyboard in the system's settings: the wizard's poll brings it back.
        SetupHost.setImeEnabled(true);
        idleFor(500);
        assertEquals(RecommendActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        // The buttons are read only after a pause and a resume, once the screen is back in front.
        controller.pause().resume();
        assertFalse(recommend.findViewById(R.id.bt_active).isEnabled());
        assertTrue(recommend.findViewById(R.id.bt_choose).isEnabled());

        // The picker opens by itself; the user chooses the keyboard there.
        idleFor(300);
        SetupHost.selectIme();
        // After the default input method is set, 600 ms more of virtual time lets the wizard see
        // the change and move on.
        idleFor(600);
        Intent lanIntent = screen.getNextStartedActivity();
        assertEquals(SettingLanActivity.class.getName(), lanIntent.getComponent().getClassName());
        assertTrue(lanIntent.getBooleanExtra("lanSetting", false));
        assertTrue(recommend.isFinishing());

        SettingLanActivity lanStep = Robolectric.buildActivity(SettingLanActivity.class, lanIntent).setup().get();
        // On a fresh start the English the app ships with is listed among the installed languages.
        ListView languages = lanStep.findViewById(R.id.download_languages);
        // SetupHost.clickable finds the view that takes clicks for the text, and
        // getPositionForView maps that row to its adapter position. View type 1 there is the kind
        // the comment above calls installed.
        assertEquals(1, languages.getAdapter().getItemViewType(
                languages.getPositionForView(SetupHost.clickable(languages, "English"))));
        // Completing the language step is expected to open the theme step.
        lanStep.findViewById(R.id.tv_complete).performClick();
        Intent themeIntent = shadowOf(lanStep).getNextStartedActivity();
        assertEquals(ThemeChooseActivity.class.getName(), themeIntent.getComponent().getClassName());

        ThemeChooseActivity themeStep = Robolectric.buildActivity(ThemeChooseActivity.class, themeIntent).setup().get();
        themeStep.findViewById(R.id.bt_enter).performClick();
        Intent settingsIntent = shadowOf(themeStep).getNextStartedActivity();
        assertEquals(HitapSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        assertTrue(themeStep.isFinishing());

        HitapSettingsActivity settings = Robolectric.buildActivity(HitapSettingsActivity.class, settingsIntent).setup().get();
        // Lets delayed work on the settings screen run before the drawer is checked; the check
        // uses the DrawerLayout's child at index 1, the view after the main content.
        idleFor(500);
        // Coming from the wizard the drawer is opened over the store page.
        assertTrue(((DrawerLayout) settings.findViewById(R.id.drawerlayout)).isDrawerVisible(
                ((DrawerLayout) settings.findViewById(R.id.drawerlayout)).getChildAt(1)));
        assertTrue(settings.getCurrentFragment() instanceof HitapStoreFragment);
    }
}
