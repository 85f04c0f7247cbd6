package com.melvalia.inputmethod.keyboard.internal;

import android.text.TextUtils;

/**
 * A key spec is the text a key enters: one code point gives that code, anything longer is output
 * as text (code -4).
 */
public class KeySpecParser {

    public static int getCode(String keySpec) {
        if (TextUtils.isEmpty(keySpec)) {
            return -4;
        }
        if (keySpec.codePointCount(0, keySpec.length()) == 1) {
            return keySpec.codePointAt(0);
        }
        return -4;
    }

    public static String getOutputText(String keySpec) {
        if (getCode(keySpec) != -4) {
            return null;
        }
        return keySpec;
    }
}
