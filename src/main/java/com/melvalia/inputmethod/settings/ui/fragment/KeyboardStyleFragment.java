/*
 * Settings page for keyboard feedback and input options: sound and vibration switches with 0 to 8
 * sliders, plus top bar, key popup, minor labels, glide typing, gesture trail and voice typing.
 * onResume loads every control from the stored properties, and the switch and slider callbacks
 * write changes back. A floating button toggles the keyboard and starts a handler loop that polls
 * every 200 ms until the keyboard is visible, then posts a ViewUpdateEvent. Swipes on the scroll
 * view slide that button out and back. On right-to-left languages the sliders run mirrored, so
 * every read and write converts a value with 8 minus the value.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.event.ClearEvent;
import com.melvalia.inputmethod.event.ViewUpdateEvent;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiManager;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.preferences.property.AbstractProperty;
import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.SwipeListener;
import com.melvalia.inputmethod.util.ViewSlideAnimator;
import com.melvalia.inputmethod.view.IMMRelativeLaout;
import com.melvalia.inputmethod.view.Slider;
import com.melvalia.inputmethod.view.Switch;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KeyboardStyleFragment extends BaseManagerFragment implements Switch.CheckListener {
    private static final String logTag = "KeyboardStyleFragment";
    private Slider voiceSlider;
    private Slider vibrateSlider;
    private Switch soundSwitch;
    private Switch vibrateSwitch;
    private Switch topBarSwitch;
    private Switch popupSwitch;
    private Switch minorLabelSwitch;
    private FloatingActionButton showKeyboardFab;
    /**
     * Message code used by the keyboard-visibility polling loop.
     */
    private final int messageCode = 1;
    /**
     * Read once in onCreate and used to mirror slider values; onCreateView checks the language
     * again to pick the layout.
     */
    private boolean isRightToLeft;
    private SoundManager soundManager;
    private final ViewSlideAnimator fabAnimator = new ViewSlideAnimator();
    private GestureDetector gestureDetector;
    private Switch glideTypingSwitch;
    private Switch gestureTrailSwitch;
    private Switch voiceTypingSwitch;

    /**
     * Each message removes duplicates queued behind it, then either posts the update event or
     * checks again in 200 ms. If the keyboard appears 450 ms after the tap, the checks at 0, 200
     * and 400 ms fail and the one at 600 ms posts. onStop removes pending messages, which ends the
     * loop.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageCode) {
                removeMessages(messageCode);
                if (InputMethodUtils.isKeyboardVisible())
                    EventBus.getDefault().post(new ViewUpdateEvent(false, false));
                else
                    sendEmptyMessageDelayed(messageCode, 200);
            }
        }
    };

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRightToLeft = DeviceUtils.isRtlLanguage();
        soundManager = SoundManager.getInstance();
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        // The alternate layout is used for right-to-left languages.
        IMMRelativeLaout view = (IMMRelativeLaout) inflater.inflate(DeviceUtils.isRtlLanguage() ? R.layout.keyboard_style_ar : R.layout.keyboard_style, null, false);
        bindSliders(view);
        bindSwitches(view);
        return view;
    }


    /**
     * Also binds the sound and vibration switches, which enable or disable these sliders.
     */
    private void bindSliders(View view) {
        voiceSlider = view.findViewById(R.id.sb_voice);
        vibrateSlider = view.findViewById(R.id.sb_vibrate);
        voiceSlider.setOnValueChangedListener(sliderListener);
        vibrateSlider.setOnValueChangedListener(sliderListener);
        voiceSlider.setFocusable(false);
        vibrateSlider.setFocusable(false);
        soundSwitch = view.findViewById(R.id.cb_sound);
        vibrateSwitch = view.findViewById(R.id.cb_vibrate);
        soundSwitch.setFocusable(false);
        vibrateSwitch.setFocusable(false);
        soundSwitch.setOncheckListener(this);
        vibrateSwitch.setOncheckListener(this);
    }

    private void bindSwitches(View view) {
        topBarSwitch = view.findViewById(R.id.cb_top_bar);
        popupSwitch = view.findViewById(R.id.cb_popup);
        minorLabelSwitch = view.findViewById(R.id.cb_show_minor_label);
        glideTypingSwitch = view.findViewById(R.id.glide_typing_switch);
        gestureTrailSwitch = view.findViewById(R.id.gesture_trail_switch);
        voiceTypingSwitch = view.findViewById(R.id.voice_typing_switch);
        topBarSwitch.setOncheckListener(this);
        popupSwitch.setOncheckListener(this);
        minorLabelSwitch.setOncheckListener(this);
        glideTypingSwitch.setOncheckListener(this);
        gestureTrailSwitch.setOncheckListener(this);
        voiceTypingSwitch.setOncheckListener(this);

        topBarSwitch.setFocusable(false);
        popupSwitch.setFocusable(false);
        minorLabelSwitch.setFocusable(false);
        glideTypingSwitch.setFocusable(false);
        gestureTrailSwitch.setFocusable(false);
        voiceTypingSwitch.setFocusable(false);

        showKeyboardFab = view.findViewById(R.id.fab_show_keyboard);
        // The button is moved off screen and then slid back in as an entrance animation;
        // onBecomeVisible repeats this.
        fabAnimator.moveOffScreen(showKeyboardFab);
        fabAnimator.show(showKeyboardFab);
        showKeyboardFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtils.toggleKeyboard(getContext());
                // Starts the polling loop that waits for the keyboard to appear.
                handler.sendEmptyMessage(messageCode);
            }
        });
        ScrollView sv = (ScrollView) view.findViewById(R.id.sv);
        gestureDetector = new GestureDetector(getContext(), new SwipeListener() {
            @Override
            public void onSwipeUp() {
                fabAnimator.hide(showKeyboardFab);
            }

            @Override
            public void onSwipeDown() {
                fabAnimator.show(showKeyboardFab);
            }
        });
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // The detector only observes touches; returning false lets the scroll view keep
                // scrolling.
                gestureDetector.onTouchEvent(ev);
                return false;
            }
        });

    }


    /**
     * Both callbacks undo the right-to-left mirroring before using the value.
     */
    private Slider.ValueChangedListener sliderListener = new Slider.ValueChangedListener() {

        @Override
        public void onValueChangeEnded(Slider slider, int value) {
            if (isRightToLeft)
                value = 8 - value;
            switch (slider.getId()) {
                case R.id.sb_vibrate:
                    DefaultProperties.vibrate_volume.setValueAndApply(value);
                    break;
                case R.id.sb_voice:
                    DefaultProperties.voice_volume.setValueAndApply(value);
                    break;
            }
            soundManager.loadVolumes();
        }

        @Override
        public void onValueChanged(Slider slider, int value) {
            if (isRightToLeft)
                value = 8 - value;
            switch (slider.getId()) {
                case R.id.sb_vibrate:
                    soundManager.vibrate(value);
                    break;
                case R.id.sb_voice:
                    soundManager.playDefaultSound((float) value / 8);
                    break;
            }
        }
    };

    /**
     * Called from onResume, so the controls match the stored values each time the page returns.
     */
    private void refreshSwitchStates() {
        boolean soundOn = KeyboardProperties.IsSoundOpen.getValue();
        soundSwitch.setChecked(soundOn);
        // Each slider is enabled only while its switch is on.
        voiceSlider.setEnabled(soundOn);

        boolean vibrateOn = KeyboardProperties.IsVibrateOpen.getValue();
        vibrateSwitch.setChecked(vibrateOn);
        vibrateSlider.setEnabled(vibrateOn);

        // Sliders range from 0 to 8, matching the 8-minus mirroring.
        voiceSlider.setMax(8);

        int voiceVolume = DefaultProperties.voice_volume.getValue();
        if (isRightToLeft)
            voiceVolume = 8 - voiceVolume;
        voiceSlider.setValue(voiceVolume);

        vibrateSlider.setMax(8);

        int vibrateVolume = DefaultProperties.vibrate_volume.getValue();
        if (isRightToLeft)
            vibrateVolume = 8 - vibrateVolume;
        vibrateSlider.setValue(vibrateVolume);

        boolean fastInputOn = KeyboardProperties.ShowFastinput.getValue();
        topBarSwitch.setChecked(fastInputOn);

        boolean popupOn = KeyboardProperties.KeyPopupOption.getValue();
        popupSwitch.setChecked(popupOn);

        // The minor-label switch is enabled only in auto mode (enable option -1); otherwise it is
        // disabled and only reflects the option.
        minorLabelSwitch.setChecked(isMinorLabelOn());
        minorLabelSwitch.setEnabled(isMinorLabelAutoMode());
        glideTypingSwitch.setChecked(KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.getValue());
        gestureTrailSwitch.setChecked(KeyboardProperties.PREF_GESTURE_TRAIL_ENABLE.getValue());
        // Gesture trail can be changed only while glide typing is checked.
        gestureTrailSwitch.setEnabled(glideTypingSwitch.isChecked());
        voiceTypingSwitch.setChecked(KeyboardProperties.VoiceInputSwitch.getValue());
    }


    /**
     * With enable option -1 the switch follows KeyMinorLabelOption; 0 shows off and any other
     * value, such as 1, shows on.
     */
    private boolean isMinorLabelOn() {
        return isMinorLabelAutoMode() ? KeyboardProperties.KeyMinorLabelOption.getValue() : isMinorLabelEnabled();
    }

    private boolean isMinorLabelEnabled() {
        return KeyboardProperties.KeyMinorLabelEnableOption.getValue() != 0;
    }

    private boolean isMinorLabelAutoMode() {
        return KeyboardProperties.KeyMinorLabelEnableOption.getValue() == -1;
    }

    @Override
    public void onCheckChanged(Switch view, boolean nextState) {
        switch (view.getId()) {
            case R.id.cb_top_bar:
                if (!EmojiManager.getInstance().isEmojiSupported()) {  // top bar requires Emoji
                    // Without emoji support the setting is forced off and the switch is unchecked,
                    // whatever nextState says.
                    KeyboardProperties.ShowFastinput.setValueAndApply(false);
                    view.setChecked(false);
                    break;
                }
                boolean fastInputOn = KeyboardProperties.ShowFastinput.getValue();
                KeyboardProperties.ShowFastinput.setValueAndApply(!fastInputOn);
                break;
            case R.id.cb_popup:
                boolean keyPopupOn = KeyboardProperties.KeyPopupOption.getValue();
                KeyboardProperties.KeyPopupOption.setValueAndApply(!keyPopupOn);
                break;
            case R.id.cb_show_minor_label:
                boolean minorLabelOn = KeyboardProperties.KeyMinorLabelOption.getValue();
                KeyboardProperties.KeyMinorLabelOption.setValueAndApply(!minorLabelOn);
                break;
            case R.id.cb_sound:
                boolean soundOn = KeyboardProperties.IsSoundOpen.getValue();
                // Turning sound on while the ringer is silent shows a tip, but sound is still
                // enabled.
                if (!soundOn) {
                    if (soundManager.isRingerSilent()) {
                        ToastUtils2.show(getContext(), R.string.system_silent_tips);
                    }
                }
                KeyboardProperties.IsSoundOpen.setValueAndApply(!soundOn);
                voiceSlider.setEnabled(!soundOn);
                break;
            case R.id.cb_vibrate:
                boolean vibrateOn = KeyboardProperties.IsVibrateOpen.getValue();
                KeyboardProperties.IsVibrateOpen.setValueAndApply(!vibrateOn);
                vibrateSlider.setEnabled(!vibrateOn);
                break;
            case R.id.glide_typing_switch:
                setGlideTyping(nextState);
                break;

            case R.id.gesture_trail_switch:
                KeyboardProperties.PREF_GESTURE_TRAIL_ENABLE.setValueAndApply(nextState);
                break;

            case R.id.voice_typing_switch:
                KeyboardProperties.VoiceInputSwitch.setValueAndApply(nextState);
                ClearEvent clearEvent = new ClearEvent();
                clearEvent.tag = "VoiceInput";
                clearEvent.clearAll = true;
                EventBus.getDefault().post(clearEvent);
                break;
        }
    }

    /**
     * 连续滑行打字，传true开启，false关闭
     */
    private void setGlideTyping(boolean value) {
        //小技巧；通过属性持有commit的Editor,然后多个commit放在一起，最后只提交一次
        gestureTrailSwitch.setEnabled(value);
        KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.setValueAndNoCommit(value);
        // Turning glide typing on forces the glide-up and glide-down gestures off; turning it off
        // restores their defaults.
        if (!value) {
            KeyboardProperties.KeyGlideUpOpen.setValueAndNoCommit(KeyboardProperties.KeyGlideUpOpen.getDefaultValue());
            KeyboardProperties.KeyGlideDownOpen.setValueAndNoCommit(KeyboardProperties.KeyGlideDownOpen.getDefaultValue());
        } else {
            KeyboardProperties.KeyGlideUpOpen.setValueAndNoCommit(!value);
            KeyboardProperties.KeyGlideDownOpen.setValueAndNoCommit(!value);
        }
        if (value) {
            ToastUtils2.show(getContext(), R.string.glide_close_other_gesture_tips);
        }

        //用户开启滑行输入法，检查语言的预测开关有没有打开，没有的话就自动打开
        if (value) {
            // Candidates are downloaded languages not flagged isSelfNoLexicon, and each candidate
            // with a lexicon gets forecasting turned on if it is off. With three installed
            // languages, one of them not downloaded, two are checked.
            List<LanBean> installedLans = DbManager2.getLanDao().getAllLans();
            if (installedLans != null && !installedLans.isEmpty()) {
                List<LanBean> infoList = new ArrayList<>();
                for (LanBean info : installedLans) {
                    if (!info.isSelfNoLexicon && info.keyboardState == LanBean.DOWNLOADED) {
                        infoList.add(info);
                    }
                }
                for (LanBean info : infoList) {
                    if (ThemeManager2.hasLexicon(info.abbreviation)) {
                        AbstractProperty<Boolean> property = KeyboardProperties.pref_forecasting_lan.formatKey(info.abbreviation);
                        if (!property.getValue()) {
                            property.setValueAndNoCommit(true);
                        }
                    }
                }
            }
        }
        // This single apply also persists the forecasting flags, and it runs in both the on and
        // off paths.
        MyPreferencesManager.getKeyboardPreferences().apply();
    }

    @Override
    public void onFragmentViewHidden(View view) {
        super.onFragmentViewHidden(view);
    }

    @Override
    public void onFragmentViewShown(View view) {
        super.onFragmentViewShown(view);
        // The keyboard is hidden whenever this page's view is shown and whenever the page becomes
        // hidden.
        hideKeyboard();
    }

    @Override
    public void onBecomeVisible() {
        super.onBecomeVisible();
        // Null until onCreateView has run.
        if (showKeyboardFab != null) {
            showKeyboardFab.setVisibility(View.VISIBLE);
            fabAnimator.moveOffScreen(showKeyboardFab);
            fabAnimator.show(showKeyboardFab);
        }
    }

    public void onResume() {
        super.onResume();
        refreshSwitchStates();
    }

    @Override
    protected void onBecomeHidden() {
        super.onBecomeHidden();
        hideKeyboard();
    }

    /**
     * Returns whether the keyboard was visible before the hide request.
     */
    private boolean hideKeyboard() {
        boolean keyboardVisible = InputMethodUtils.isKeyboardVisible();
        InputMethodUtils.hideKeyboard(getContext(), getActivity().getWindow().getDecorView().getWindowToken());
        return keyboardVisible;
    }

    public void onStop() {
        super.onStop();
        // Stops the polling loop so no ViewUpdateEvent is posted after the page stops.
        handler.removeCallbacksAndMessages(null);
    }
}
