package com.melvalia.inputmethod.imecontrol.utils;

import com.melvalia.inputmethod.preferences.SpacingAndPunctuations;

/**
 * 智能空格util
 */
public final class TextSpacingUtils {
    /**
     * Returns 1 when the text is only spaces, ends in two spaces (needing at least 3 chars), or
     * its last non-space char is a terminator or newline. Returns 0 when the very last char is a
     * terminator. For example, "Hi." gives 0 and "Hi. " gives 1.
     */
    public static int spacingMode(CharSequence text, SpacingAndPunctuations spacing) {
        String copy = text.toString();
        String str = copy.replace(" ", "");
        int length = str.length();
        if (length == 0) {
            return 1;
        }
        if (spacing.isSentenceTerminator(text.charAt(text.length() - 1))) {
            return 0;
        }

        if (text.length() >= 3) {
            int i = 0;
            for (int j = 0; j < 2; j++) {
                if (text.charAt(text.length() - 1 - j) == ' ') {
                    i++;
                }
            }
            if (i == 2) {
                return 1;
            }
        }

        char selector = str.charAt(length - 1);

        return spacing.isSentenceTerminator(selector) || selector == '\n' ? 1 : 0;
    }
}
