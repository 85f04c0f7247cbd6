/*
 * Tests whether a code point is alphabetic, calling Character.isAlphabetic by reflection when that
 * method exists.
 */
package com.melvalia.inputmethod.compat;

import java.lang.reflect.Method;

public final class CharacterCompat {

    private static final Method isAlphabeticMethod = ReflectionUtils.getMethod(Character.class, "isAlphabetic", int.class);

    public static boolean isAlphabetic(int codePoint) {
        if (isAlphabeticMethod != null) {
            return ReflectionUtils.invoke(null, false, isAlphabeticMethod, codePoint);
        } else {
            // Without the reflected method, a code point counts as alphabetic when its general
            // category is one of the five letter categories or LETTER_NUMBER; for example the
            // digit '5' is DECIMAL_DIGIT_NUMBER and returns false.
            switch (Character.getType(codePoint)) {
                case Character.UPPERCASE_LETTER: // fall through
                case Character.LOWERCASE_LETTER: // fall through
                case Character.TITLECASE_LETTER: // fall through
                case Character.MODIFIER_LETTER: // fall through
                case Character.OTHER_LETTER: // fall through
                case Character.LETTER_NUMBER:
                    return true;
                default:
                    return false;
            }
        }
    }
}
