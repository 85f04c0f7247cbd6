/*
 * Interprets a one- or two-char string as a packed code point and returns its UTF-16 text; any
 * other length, or an invalid code point, yields null.
 */
package com.melvalia.inputmethod.util;

public class CodePointUtils {
    public static String codePointsToString(String codePoints) {
        String string = null;
        int count = codePoints.length();
        try {
            if (count == 1) {
                char[] chars = Character.toChars(codePoints.charAt(0));
                string = new String(chars);
            } else if (count == 2) {
                // The second char supplies the high 16 bits: chars 0xF600 and 0x0001 give 0x1F600,
                // which toChars returns as a surrogate pair.
                int codepoint = codePoints.charAt(0) | (codePoints.charAt(1) << 16);
                char[] chars = Character.toChars(codepoint);
                string = new String(chars);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }
}
