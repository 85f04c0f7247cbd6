package com.melvalia.inputmethod.keyboard.old;

/**
 * Offsets around the keyboard that KeyboardBuilder takes from the settings before it lays out the
 * rows.
 */
public class ExternalLayoutInfo {
    public boolean enabled;
    public int leftOffset;
    public int rightOffset;
    public int candidateOffset;
    public double heightRatio;
    public int popupGap;
}
