package com.melvalia.inputmethod.keyboard.internal;

import android.os.SystemClock;

import com.melvalia.inputmethod.event.InputEvent;
import com.melvalia.inputmethod.keyboard.Key;

/**
 * Decides which keyboard or panel shows, from the keys pressed and the auto-caps state, and tells
 * the {@link KeyboardSwitchCallback}. The shift state is read back from the keyboard on screen.
 * <p>
 * Key codes: -1 shift, -3 alphabet/symbols, -6 settings, -11 emoji, -13 symbols shift, -14 back to
 * the alphabet, -15 custom emoji, -16 expressions, -17 more suggestions, -18 more contacts, -19
 * search, -20 search (long press), -21 clipboard, -48 locale keyboard switch.
 */
public final class KeyboardState {
    private static final int SHIFT_DOUBLE_TAP_TIMEOUT = 300;

    private final KeyboardSwitchCallback mSwitchActions;

    private boolean mIsAlphabetMode = true;
    private boolean mIsSymbolShifted;
    /**
     * True while the shift shown was set by the user, not by auto caps.
     */
    private boolean mIsManualShifted;
    private long mLastShiftTime;
    private boolean mIsSliding;
    private boolean mSlidingKeyPending;

    private final SavedState mSavedState = new SavedState();

    static final class SavedState {
        boolean mIsValid;
        boolean mIsAlphabetMode;
        boolean mIsShiftLocked;
        boolean mIsSymbolShifted;
    }

    public KeyboardState(final KeyboardSwitchCallback switchActions) {
        mSwitchActions = switchActions;
    }

    private boolean isShifted() {
        final int mode = mSwitchActions.getKeyboardShiftMode();
        return mode == 1 || mode == 3;
    }

    private boolean isShiftLocked() {
        return mSwitchActions.getKeyboardShiftMode() == 2;
    }

    public void saveState() {
        mSavedState.mIsAlphabetMode = mIsAlphabetMode;
        mSavedState.mIsShiftLocked = mIsAlphabetMode && isShiftLocked();
        mSavedState.mIsSymbolShifted = mIsSymbolShifted;
        mSavedState.mIsValid = true;
    }

    /**
     * Shows the keyboard saved by saveState, or the alphabet when nothing was saved. The saved
     * state is used once.
     */
    public void restoreState(final int autoCapsFlags) {
        final SavedState state = mSavedState;
        if (state.mIsValid && !state.mIsAlphabetMode) {
            if (state.mIsSymbolShifted) {
                setSymbolsShiftedKeyboard();
            } else {
                setSymbolsKeyboard();
            }
        } else if (state.mIsValid && state.mIsShiftLocked) {
            setAlphabetKeyboard();
            setShiftLocked();
        } else {
            resetToAlphabet(autoCapsFlags);
        }
        state.mIsValid = false;
    }

    public void resetToAlphabet(final int autoCapsFlags) {
        setAlphabetKeyboard();
        requestShift(autoCapsFlags);
    }

    private void setAlphabetKeyboard() {
        mIsAlphabetMode = true;
        mIsSymbolShifted = false;
        mIsManualShifted = false;
        mSwitchActions.setAlphabetKeyboard();
    }

    private void setSymbolsKeyboard() {
        mIsAlphabetMode = false;
        mIsSymbolShifted = false;
        mSwitchActions.setSymbolsKeyboard();
    }

    private void setSymbolsShiftedKeyboard() {
        mIsAlphabetMode = false;
        mIsSymbolShifted = true;
        mSwitchActions.setSymbolsShiftedKeyboard();
    }

    private void setShifted(final boolean manual) {
        mIsManualShifted = manual;
        mSwitchActions.setAlphabetShiftedKeyboard();
    }

    private void setShiftLocked() {
        mIsManualShifted = true;
        mSwitchActions.setAlphabetShiftLockedKeyboard();
    }

    private void setUnshifted() {
        mIsManualShifted = false;
        mSwitchActions.setAlphabetKeyboard();
    }

    /**
     * Follows the auto-caps state, but leaves a shift or caps lock set by the user alone.
     */
    public void requestShift(final int autoCapsFlags) {
        if (!mIsAlphabetMode || mIsManualShifted || isShiftLocked()) {
            return;
        }
        if (autoCapsFlags != 0) {
            if (!isShifted()) {
                setShifted(false);
            }
        } else if (isShifted()) {
            setUnshifted();
        }
    }

    public void onPress(final int code) {
        if (code != Key.CODE_SHIFT) {
            if (mSlidingKeyPending) {
                mSlidingKeyPending = false;
            } else {
                mIsSliding = false;
            }
        }
    }

    /**
     * A shift pressed and slid off onto another key shifts that key only; onFinishSliding undoes
     * it.
     */
    public void onRelease(final int code, final boolean withSliding, final int autoCapsFlags) {
        if (code == Key.CODE_SHIFT && withSliding && mIsAlphabetMode && !isShifted() && !isShiftLocked()) {
            setShifted(true);
            mIsSliding = true;
            mSlidingKeyPending = true;
        }
    }

    public void onFinishSliding(final int autoCapsFlags) {
        if (mIsSliding && mIsAlphabetMode && !isShiftLocked()) {
            mIsSliding = false;
            setUnshifted();
            requestShift(autoCapsFlags);
        }
    }

    /**
     * Shift cycles unshifted, shifted, caps lock: a second tap within the double-tap time locks,
     * a later one unshifts, and a tap on caps lock unshifts.
     */
    private void onShiftKey(final int autoCapsFlags) {
        final long now = SystemClock.uptimeMillis();
        final boolean doubleTap = now - mLastShiftTime < SHIFT_DOUBLE_TAP_TIMEOUT;
        mLastShiftTime = now;
        if (mIsSliding) {
            mIsSliding = false;
            return;
        }
        if (isShiftLocked()) {
            setUnshifted();
        } else if (isShifted()) {
            if (doubleTap && mIsManualShifted) {
                setShiftLocked();
            } else {
                setUnshifted();
            }
        } else {
            setShifted(true);
        }
    }

    public void handleEvent(final InputEvent event, final int autoCapsFlags) {
        final int code = event.hasNoValue() ? event.extra : event.value;
        switch (code) {
            case Key.CODE_SHIFT:
                if (mIsAlphabetMode) {
                    onShiftKey(autoCapsFlags);
                } else {
                    toggleSymbolsShift();
                }
                break;
            case -13:
                if (mIsAlphabetMode) {
                    onShiftKey(autoCapsFlags);
                } else {
                    toggleSymbolsShift();
                }
                break;
            case Key.CODE_SWITCH_ALPHA_SYMBOL:
                if (mIsAlphabetMode) {
                    setSymbolsKeyboard();
                } else {
                    resetToAlphabet(autoCapsFlags);
                }
                break;
            case -14:
                resetToAlphabet(autoCapsFlags);
                break;
            case -6:
                mSwitchActions.setSettingKeyboard();
                break;
            case -11:
                mSwitchActions.setEmojiKeyboard();
                break;
            case -15:
                mSwitchActions.setEmojiCustomKeyboard();
                break;
            case -16:
                mSwitchActions.setEmojiExpressionKeyboard();
                break;
            case -17:
                mSwitchActions.setMoreSuggestionsKeyboard();
                break;
            case -18:
                mSwitchActions.setMoreContactSuggestionsKeyboard();
                break;
            case -19:
                mSwitchActions.setSentenceSearchKeyboard();
                break;
            case -20:
                mSwitchActions.setSentenceSearchKeyboardLong();
                break;
            case -21:
                mSwitchActions.setClipboardKeyboard();
                break;
            case -48:
                mSwitchActions.onLocaleKeyboardSwitchShow();
                break;
            default:
                // A letter typed with a one-shot shift returns to lower case.
                if (mIsAlphabetMode && mIsManualShifted && !isShiftLocked() && !mIsSliding
                        && Character.isLetter(code)) {
                    setUnshifted();
                    requestShift(autoCapsFlags);
                }
                break;
        }
    }

    private void toggleSymbolsShift() {
        if (mIsSymbolShifted) {
            setSymbolsKeyboard();
        } else {
            setSymbolsShiftedKeyboard();
        }
    }

    public void tryShowVoice() {
        mSwitchActions.setVoiceInputKeyboard();
    }

    public void showGesture() {
        mSwitchActions.setGestureInputKeyboard();
    }
}
