package com.android.inputmethod.latin.common;

/** Key codes as text for logs. */
public final class Constants {

    private Constants() {
    }

    /** A printable code as its character, any other code as its number, e.g. "a" or "-5". */
    public static String printableCode(int code) {
        if (code >= 0x20 && Character.isValidCodePoint(code) && !Character.isISOControl(code)) {
            return StringUtils.newSingleCodePointString(code);
        }
        return String.valueOf(code);
    }
}
