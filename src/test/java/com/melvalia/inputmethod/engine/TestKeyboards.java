package com.melvalia.inputmethod.engine;

import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.Keyboard;
import com.melvalia.inputmethod.keyboard.internal.KeyboardParams;

/**
 * A qwerty letter keyboard laid out by the test itself (100 x 200 px keys, each row half a key
 * further right), for the engine's key positions: the licence-type check leaves the INI layouts
 * without key rows in our build.
 */
public final class TestKeyboards {
    public static final int KEY_W = 100;
    public static final int KEY_H = 200;
    private static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};

    public static Keyboard qwerty() {
        KeyboardParams params = new KeyboardParams();
        params.mBaseWidth = params.mOccupiedWidth = 10 * KEY_W;
        params.mBaseHeight = params.mOccupiedHeight = ROWS.length * KEY_H;
        params.mDefaultKeyWidth = params.mMostCommonKeyWidth = KEY_W;
        params.mDefaultRowHeight = params.mMostCommonKeyHeight = KEY_H;
        params.GRID_WIDTH = 10;
        params.GRID_HEIGHT = ROWS.length;
        for (int r = 0; r < ROWS.length; r++) {
            for (int c = 0; c < ROWS[r].length(); c++) {
                String label = String.valueOf(ROWS[r].charAt(c));
                params.onAddKey(new Key(label, label.charAt(0), null, null, 0, 1,
                        r * KEY_W / 2 + c * KEY_W, r * KEY_H, KEY_W, KEY_H, 0, 0));
            }
        }
        return new Keyboard(params);
    }

    /** The centre of the key of this letter. */
    public static float[] center(char letter) {
        for (int r = 0; r < ROWS.length; r++) {
            int c = ROWS[r].indexOf(letter);
            if (c >= 0) {
                return new float[]{r * KEY_W / 2 + c * KEY_W + KEY_W / 2f, r * KEY_H + KEY_H / 2f};
            }
        }
        throw new IllegalArgumentException(String.valueOf(letter));
    }
}
