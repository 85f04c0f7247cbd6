/*
 * Returns 1 or 0 based on the text before it, which must not be null. It gives 1 for empty or
 * space-only text, for text ending in two spaces, or for a sentence terminator or newline followed
 * only by spaces. It gives 0 when the very last character is itself a terminator, so "Hi." gives 0
 * and "Hi. " gives 1.
 */
package com.melvalia.inputmethod.imecontrol.utils;

import com.melvalia.inputmethod.preferences.SpacingAndPunctuations;

/**
 * 智能空格util
 */
public final class TextSpacingUtils {
    public static int spacingMode(CharSequence text, SpacingAndPunctuations spacing) {
        String withoutSpaces = text.toString().replace(" ", "");
        int length = withoutSpaces.length();
        if (length == 0) {
            return 1;
        }
        if (spacing.isSentenceTerminator(text.charAt(text.length() - 1))) {
            return 0;
        }

        if (text.length() >= 3) {
            int spaceCount = 0;
            for (int j = 0; j < 2; j++) {
                if (text.charAt(text.length() - 1 - j) == ' ') {
                    spaceCount++;
                }
            }
            if (spaceCount == 2) {
                return 1;
            }
        }

        char lastChar = withoutSpaces.charAt(length - 1);

        return spacing.isSentenceTerminator(lastChar) || lastChar == '\n' ? 1 : 0;
    }
}
