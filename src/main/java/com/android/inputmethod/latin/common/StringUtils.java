/*
 * Helpers that treat text as Unicode code points rather than UTF-16 chars, so a supplementary
 * character counts as one element, not two.
 */
package com.android.inputmethod.latin.common;

/** Code points and strings. */
public final class StringUtils {

    private StringUtils() {
    }

    public static String newSingleCodePointString(int codePoint) {
        // A BMP code point fits in one char; any other code point needs the surrogate pair from
        // Character.toChars.
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        }
        return new String(Character.toChars(codePoint));
    }

    public static int codePointCount(CharSequence text) {
        // Null counts as zero code points, while toCodePointArray needs non-null text.
        if (text == null) {
            return 0;
        }
        return Character.codePointCount(text, 0, text.length());
    }

    public static int[] toCodePointArray(CharSequence text) {
        int length = text.length();
        int[] codePoints = new int[Character.codePointCount(text, 0, length)];
        int index = 0;
        // Steps by code point, so a surrogate pair moves i on by 2 and fills one slot.
        for (int i = 0; i < length; i = Character.offsetByCodePoints(text, i, 1)) {
            codePoints[index++] = Character.codePointAt(text, i);
        }
        return codePoints;
    }

    public static boolean containsInArray(String text, String[] array) {
        for (String element : array) {
            if (text.equals(element)) {
                return true;
            }
        }
        return false;
    }
}
