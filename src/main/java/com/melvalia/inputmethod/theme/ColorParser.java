/*
 * Turns a colour string into a 24-bit RGB int: the text after the first "0x" is zero-padded, or
 * cut to its last six hex digits, e.g. "0xFF112233" gives 0x112233.
 */
package com.melvalia.inputmethod.theme;

public class ColorParser {

    public static int parseColor(String colorString) {
        colorString = colorString.substring(colorString.indexOf("0x") + 2);
        int L = colorString.length();
        if (L < 6)
            colorString = "000000".substring(L) + colorString;
        else if (L > 6)
            colorString = colorString.substring(L - 6);
        return Integer.parseInt(colorString, 16);
    }

}
