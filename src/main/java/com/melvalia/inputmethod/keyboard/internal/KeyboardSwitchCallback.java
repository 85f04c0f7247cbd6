package com.melvalia.inputmethod.keyboard.internal;

import com.melvalia.inputmethod.keyboard.KeyboardMode;

/**
 * What {@link KeyboardState} asks of the keyboard switcher: which keyboard or panel to show, and
 * the shift state read back from the keyboard on screen.
 */
public interface KeyboardSwitchCallback extends KeyboardMode.OnKeyboardModeChangedListener {
    void setAlphabetKeyboard();

    void setAlphabetShiftedKeyboard();

    void setAlphabetShiftLockedKeyboard();

    void setSymbolsKeyboard();

    void setSymbolsShiftedKeyboard();

    void setEmojiKeyboard();

    void setEmojiCustomKeyboard();

    void setEmojiExpressionKeyboard();

    void setSettingKeyboard();

    void setMoreSuggestionsKeyboard();

    void setMoreContactSuggestionsKeyboard();

    void setClipboardKeyboard();

    void setSentenceSearchKeyboard();

    void setSentenceSearchKeyboardLong();

    void setVoiceInputKeyboard();

    void setGestureInputKeyboard();

    void onLocaleKeyboardSwitchShow();

    void requestUpdatingShiftState(int autoCapsFlags);

    /**
     * 0 unshifted, 1 shifted, 2 shift locked, 3 combination shifted.
     */
    int getKeyboardShiftMode();

    int getCurrentAutoCapsState();
}
