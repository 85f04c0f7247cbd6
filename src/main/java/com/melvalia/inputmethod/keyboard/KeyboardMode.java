/*
 * Single shared holder of the current panel mode, which starts at KEYBOARD_MODE_NORMAL, plus a
 * list of mode-change listeners.
 */
package com.melvalia.inputmethod.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Which panel the main keyboard area shows.
 */
public class KeyboardMode {
    public static final int KEYBOARD_MODE_NORMAL = 0;
    public static final int KEYBOARD_MODE_MORE_SUGGESTIONS = 1;

    public interface OnKeyboardModeChangedListener {
        void onKeyboardModeChanged(int oldMode, int newMode);
    }

    private static final KeyboardMode sInstance = new KeyboardMode();

    private final List<OnKeyboardModeChangedListener> mListeners = new ArrayList<>();
    private int mCurMode = KEYBOARD_MODE_NORMAL;

    public static KeyboardMode getInstance() {
        return sInstance;
    }

    /**
     * Registering a listener twice has no effect: the list is checked with equals before adding.
     */
    public void addOnKeyboardModeChangedListener(OnKeyboardModeChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public int getCurMode() {
        return mCurMode;
    }
}
