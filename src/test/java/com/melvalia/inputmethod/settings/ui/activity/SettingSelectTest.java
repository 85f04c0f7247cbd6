package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.hitap.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingSelectTest {

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void selectionStepsKeepTheRequestedPageThroughToTheEnd() {
        SetupHost.hasInputMethodSettings();
        SetupHost.setImeEnabled(false);
        // As a notice asking for a language's lexicon opens it while the keyboard is not set up.
        Intent request = new Intent(SetupHost.app(), SettingSelectActivity.class)
                .putExtra("goWhere", "goToLan").putExtra("downloadlexicon", "es_ES");
        SettingSelectActivity select = Robolectric.buildActivity(SettingSelectActivity.class, request).setup().get();
        ShadowActivity screen = shadowOf(select);
        TextView title = select.findViewById(R.id.setting_select_title_tv);
        assertEquals(select.getString(R.string.active_inputmethod_title), title.getText().toString());
        assertFalse(select.findViewById(R.id.setting_select_btn2).isEnabled());

        select.findViewById(R.id.setting_select_btn1).performClick();
        Intent tips = screen.getNextStartedActivity();
        assertEquals(ChooseInputMethodTips.class.getName(), tips.getComponent().getClassName());
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, screen.getNextStartedActivity().getAction());

        // The tips overlay stays until its button is pressed.
        ChooseInputMethodTips overlay = Robolectric.buildActivity(ChooseInputMethodTips.class, tips).setup().get();
        overlay.onBackPressed();
        assertFalse(overlay.isFinishing());
        overlay.findViewById(R.id.confirm).performClick();
        assertTrue(overlay.isFinishing());

        // Ticked in the system's settings: the page comes back with the request and moves to step two.
        SetupHost.setImeEnabled(true);
        idleFor(500);
        Intent again = screen.getNextStartedActivity();
        assertEquals(SettingSelectActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("goToLan", again.getStringExtra("goWhere"));
        assertEquals("es_ES", again.getStringExtra("downloadlexicon"));
        // This same page comes back, so only one picker and one check for the default run.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals(HitapSettingsActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        idleFor(100);
        assertEquals(select.getString(R.string.select_inputmethod_title), title.getText().toString());
        assertFalse(select.findViewById(R.id.setting_select_btn1).isEnabled());
        assertTrue(select.findViewById(R.id.setting_select_btn2).isEnabled());

        // Chosen in the picker: the requested language page opens.
        SetupHost.selectIme();
        idleFor(300);
        Intent target = screen.getNextStartedActivity();
        assertEquals(HitapSettingsActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("lan", target.getStringExtra("tag"));
        assertEquals("es_ES", target.getStringExtra("downloadlexicon"));
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        assertTrue(select.isFinishing());
    }

    @Test
    public void aNoticeOpenedBeforeTheKeyboardIsChosenWaitsForTheSelectionsResult() {
        SetupHost.setImeEnabled(true);
        // As a notice for the theme store opens the settings while another keyboard is the default.
        Intent notice = new Intent(SetupHost.app(), HitapSettingsActivity.class)
                .putExtra("noticeType", "2").putExtra("goWhere", "justGoThemeStore");
        HitapSettingsActivity settings = Robolectric.buildActivity(HitapSettingsActivity.class, notice).setup().get();
        idleFor(300);

        ShadowActivity.IntentForResult select = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SettingSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(1006, select.requestCode);
        // Started in the caller's task, so its result comes back instead of an immediate cancel.
        assertEquals(0, select.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
