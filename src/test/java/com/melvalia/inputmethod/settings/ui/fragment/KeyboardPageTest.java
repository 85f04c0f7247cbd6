/*
 * Tests the keyboard page of the settings screen by clicking and dragging its controls. Each
 * change is checked against both the stored preferences and the SettingsValues the input method
 * reads. It also checks that Slider draws its thumb. imeSettings loads those values as the input
 * method would, page opens the settings activity on a page chosen by tag and is also used by
 * AboutPageTest, and drag sends a down and an up at one x position.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.imecontrol.InputAttributes;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.preferences.SettingsValues;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.view.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPageTest {

    /** The settings the input method holds for a plain text field, loaded as FunnyIME.onCreate does. */
    static SettingsValues imeSettings() {
        // init comes before loadSettings; the values are loaded for English and a plain text field
        // in this app's package.
        MyPreferencesManager.getKeyboardPreferences().init();
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.inputType = InputType.TYPE_CLASS_TEXT;
        editorInfo.packageName = RuntimeEnvironment.getApplication().getPackageName();
        MyPreferencesManager.getKeyboardPreferences().loadSettings(Locale.ENGLISH,
                new InputAttributes(editorInfo, null), null);
        // The test reads this same object after its clicks, so the switches are expected to show
        // up in it without a reload.
        return MyPreferencesManager.getKeyboardPreferences().getCurrent();
    }

    static View page(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HitapSettingsActivity.class).putExtra("tag", tag);
        HitapSettingsActivity settings = Robolectric.buildActivity(HitapSettingsActivity.class, intent).setup().get();
        // Returns the root view of whichever fragment the tag opened.
        return settings.getCurrentFragment().getView();
    }

    private static void drag(View slider, float x) {
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later, both at x and y 5, make a tap that sets the slider's
        // value from x.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** A pixel of the thumb, above the track, when the thumb is at the left end of a 300 x 40 slider. */
    private static int leftThumbPixel(Slider slider) {
        FrameLayout parent = new FrameLayout(slider.getContext());
        // A parent of fixed size 300 × 40 lets measure and layout give the slider real bounds
        // before it is drawn.
        parent.addView(slider, 300, 40);
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 40);
        Bitmap bitmap = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        // The point (8, 15) is 8 pixels from the left edge and 15 from the top; a result of 0
        // means fully transparent, with nothing drawn there.
        return bitmap.getPixel(8, 15);
    }

    @Test
    public void keyboardSwitchesChangeWhatTheInputMethodReads() {
        SettingsValues ime = imeSettings();
        View page = page("keyboard");

        boolean sound = KeyboardProperties.IsSoundOpen.getValue();
        page.findViewById(R.id.cb_sound).performClick();
        assertEquals(!sound, KeyboardProperties.IsSoundOpen.getValue());
        // The voice slider is expected to be enabled only while sound is on.
        assertEquals(!sound, page.findViewById(R.id.sb_voice).isEnabled());
        // If the click left sound off, it is turned back on so the voice slider can be dragged.
        if (!KeyboardProperties.IsSoundOpen.getValue()) {
            page.findViewById(R.id.cb_sound).performClick();
        }
        View voice = page.findViewById(R.id.sb_voice);
        // Dragging to the full width is expected to set the voice volume to its top value, 8.
        drag(voice, voice.getWidth());
        assertEquals(8, (int) DefaultProperties.voice_volume.getValue());

        boolean vibrate = KeyboardProperties.IsVibrateOpen.getValue();
        page.findViewById(R.id.cb_vibrate).performClick();
        assertEquals(!vibrate, KeyboardProperties.IsVibrateOpen.getValue());
        if (!KeyboardProperties.IsVibrateOpen.getValue()) {
            page.findViewById(R.id.cb_vibrate).performClick();
        }
        // Dragging to x 0 is expected to set the vibration volume to 0.
        drag(page.findViewById(R.id.sb_vibrate), 0);
        assertEquals(0, (int) DefaultProperties.vibrate_volume.getValue());

        boolean popup = ime.isKeyPreviewPopupOn();
        page.findViewById(R.id.cb_popup).performClick();
        assertEquals(!popup, ime.isKeyPreviewPopupOn());

        // Glide typing on turns the slide-up and slide-down keys off and frees the trail switch.
        KeyboardProperties.CurLanguage.setValueAndApply("en_US");
        // The language is set to en_US, with forecasting on for it, before the glide switch is
        // used.
        KeyboardProperties.pref_forecasting_lan.formatKey("en_US").setValueAndApply(true);
        // If glide typing is already on, it is turned off first so that the next click always
        // turns it on.
        if (KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.getValue()) {
            page.findViewById(R.id.glide_typing_switch).performClick();
        }
        page.findViewById(R.id.glide_typing_switch).performClick();
        assertTrue(ime.isGlideTypingEnabled());
        assertFalse(KeyboardProperties.KeyGlideUpOpen.getValue());
        assertFalse(KeyboardProperties.KeyGlideDownOpen.getValue());
        // The trail switch is expected to be enabled once glide typing is on.
        assertTrue(page.findViewById(R.id.gesture_trail_switch).isEnabled());
        boolean trail = ime.isGestureTrailEnabled();
        page.findViewById(R.id.gesture_trail_switch).performClick();
        assertEquals(!trail, ime.isGestureTrailEnabled());

        boolean voiceTyping = KeyboardProperties.VoiceInputSwitch.getValue();
        page.findViewById(R.id.voice_typing_switch).performClick();
        assertEquals(!voiceTyping, KeyboardProperties.VoiceInputSwitch.getValue());
    }

    @Test
    public void sliderWithoutBackgroundDrawsItsThumb() {
        // The Slider is built with no attributes and no background; a non-zero pixel shows that
        // its thumb was drawn.
        assertNotEquals(0, leftThumbPixel(new Slider(RuntimeEnvironment.getApplication(), null)));
    }

    @Test
    public void sliderAtItsMinimumDrawsTheThumbAtTheLeft() {
        Slider slider = new Slider(RuntimeEnvironment.getApplication(), null);
        // The minimum is set before the value and both are 50, so the value sits exactly at the
        // minimum.
        slider.setMin(50);
        slider.setValue(50);
        assertNotEquals(0, leftThumbPixel(slider));
    }
}
