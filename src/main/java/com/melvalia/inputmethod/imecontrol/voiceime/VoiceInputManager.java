package com.melvalia.inputmethod.imecontrol.voiceime;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.IBinder;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;
import java.util.Map;

/**
 * Voice input through the system: the voice key switches to an enabled input method that offers a
 * "voice" subtype, which records the speech and types the words into the same editor. When none
 * is enabled, isAvailable() is false and the keyboard offers to enable or get one instead.
 */
public class VoiceInputManager {

    private static final String SUBTYPE_MODE_VOICE = "voice";

    private InputMethodService ime;
    private InputMethodManager imm;
    private InputMethodInfo voiceIme;
    private InputMethodSubtype voiceSubtype;

    public VoiceInputManager(InputMethodService ime) {
        this.ime = ime;
        this.imm = (InputMethodManager) ime.getSystemService(Context.INPUT_METHOD_SERVICE);
        prepare();
    }

    /** Looks up the enabled voice input method again, as the user may have changed them. */
    public void prepare() {
        voiceIme = null;
        voiceSubtype = null;
        if (imm == null) {
            return;
        }
        Map<InputMethodInfo, List<InputMethodSubtype>> shortcuts = imm.getShortcutInputMethodsAndSubtypes();
        if (shortcuts != null) {
            for (Map.Entry<InputMethodInfo, List<InputMethodSubtype>> entry : shortcuts.entrySet()) {
                for (InputMethodSubtype subtype : entry.getValue()) {
                    if (SUBTYPE_MODE_VOICE.equals(subtype.getMode())) {
                        voiceIme = entry.getKey();
                        voiceSubtype = subtype;
                        return;
                    }
                }
            }
        }
        List<InputMethodInfo> enabled = imm.getEnabledInputMethodList();
        if (enabled == null) {
            return;
        }
        for (InputMethodInfo info : enabled) {
            if (info.getPackageName().equals(ime.getPackageName())) {
                continue;
            }
            for (InputMethodSubtype subtype : imm.getEnabledInputMethodSubtypeList(info, true)) {
                if (SUBTYPE_MODE_VOICE.equals(subtype.getMode())) {
                    voiceIme = info;
                    voiceSubtype = subtype;
                    return;
                }
            }
        }
    }

    public boolean isAvailable() {
        return voiceIme != null;
    }

    /** Hands the input over to the voice input method. */
    public void start() {
        if (voiceIme == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ime.switchInputMethod(voiceIme.getId(), voiceSubtype);
        } else {
            IBinder token = ime.getWindow().getWindow().getAttributes().token;
            imm.setInputMethodAndSubtype(token, voiceIme.getId(), voiceSubtype);
        }
    }

    public void release(Context context) {
        voiceIme = null;
        voiceSubtype = null;
    }
}
