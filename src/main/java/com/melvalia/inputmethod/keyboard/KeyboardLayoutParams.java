/*
 * Mutable holder of the keyboard's pixel size, side margins, two bar heights and scale factors,
 * compared field by field.
 */
package com.melvalia.inputmethod.keyboard;

/**
 * Size of the keyboard area and the bars above it, in pixels.
 */
public class KeyboardLayoutParams {
    public int keyboardWidth;
    public int keyboardHeight;
    public int keyboardLeftMargin;
    public int keyboardRightMargin;
    public int keyboardMenuHeight;
    public int keyboardFastHeight;
    public float vScale;
    public float hScale;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyboardLayoutParams)) {
            return false;
        }
        KeyboardLayoutParams p = (KeyboardLayoutParams) o;
        return keyboardWidth == p.keyboardWidth && keyboardHeight == p.keyboardHeight
                && keyboardLeftMargin == p.keyboardLeftMargin
                && keyboardRightMargin == p.keyboardRightMargin
                && keyboardMenuHeight == p.keyboardMenuHeight
                && keyboardFastHeight == p.keyboardFastHeight
                && vScale == p.vScale && hScale == p.hScale;
    }

    @Override
    public int hashCode() {
        // Mixes only four of the eight fields; all four are in equals, so equal params still hash
        // alike. Example: width 1080, height 600, both bar heights 0 give 32750880.
        return ((keyboardWidth * 31 + keyboardHeight) * 31 + keyboardMenuHeight) * 31 + keyboardFastHeight;
    }
}
