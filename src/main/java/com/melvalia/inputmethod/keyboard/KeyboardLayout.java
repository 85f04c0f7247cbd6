/*
 * Flattens a list of keys into parallel int arrays, one slot per key in the list's order, together
 * with the most common key size and the occupied keyboard size. newKeyboardLayout is the only way
 * to build one, as the constructor is private.
 */
package com.melvalia.inputmethod.keyboard;

import java.util.List;

/**
 * The keys of a keyboard as plain arrays (code, position, size), for the prediction engine.
 */
public class KeyboardLayout {
    /**
     * Entry i of each of the five arrays describes the same key, the i-th of the sorted list
     * passed in.
     */
    public final int[] mKeyCodes;
    public final int[] mKeyXCoordinates;
    public final int[] mKeyYCoordinates;
    public final int[] mKeyWidths;
    public final int[] mKeyHeights;
    public final int mMostCommonKeyWidth;
    public final int mMostCommonKeyHeight;
    public final int mKeyboardWidth;
    public final int mKeyboardHeight;

    private KeyboardLayout(int[] keyCodes, int[] keyXCoordinates, int[] keyYCoordinates,
                           int[] keyWidths, int[] keyHeights, int mostCommonKeyWidth,
                           int mostCommonKeyHeight, int keyboardWidth, int keyboardHeight) {
        mKeyCodes = keyCodes;
        mKeyXCoordinates = keyXCoordinates;
        mKeyYCoordinates = keyYCoordinates;
        mKeyWidths = keyWidths;
        mKeyHeights = keyHeights;
        mMostCommonKeyWidth = mostCommonKeyWidth;
        mMostCommonKeyHeight = mostCommonKeyHeight;
        mKeyboardWidth = keyboardWidth;
        mKeyboardHeight = keyboardHeight;
    }

    public static KeyboardLayout newKeyboardLayout(List<Key> sortedKeys, int mostCommonKeyWidth,
                                                   int mostCommonKeyHeight, int occupiedWidth,
                                                   int occupiedHeight) {
        // An empty list yields five zero-length arrays.
        final int count = sortedKeys.size();
        final int[] codes = new int[count];
        final int[] xs = new int[count];
        final int[] ys = new int[count];
        final int[] widths = new int[count];
        final int[] heights = new int[count];
        for (int i = 0; i < count; i++) {
            final Key key = sortedKeys.get(i);
            // Codes are lower-cased so shifted and unshifted keyboards give the same code for a
            // letter, e.g. 'A' (65) becomes 'a' (97).
            codes[i] = Character.toLowerCase(key.getCode());
            xs[i] = key.getX();
            ys[i] = key.getY();
            widths[i] = key.getWidth();
            heights[i] = key.getHeight();
        }
        return new KeyboardLayout(codes, xs, ys, widths, heights, mostCommonKeyWidth,
                mostCommonKeyHeight, occupiedWidth, occupiedHeight);
    }
}
