/*
 * Mutable holder for key label text style fields. clone() makes a shallow field-by-field copy, so
 * copies share the Typeface and Align references but can change their own primitive fields
 * independently.
 */
package com.melvalia.inputmethod.keyboard.old;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 按键文字的样式
 */
public class TextStyle implements Cloneable{
    public String name;
    public int textSize;
    public int color;
    public int shadowColor;
    public Paint.Align align;
    public Typeface typeface;
    public boolean bold;

    @Override
    public Object clone() {
        TextStyle theStyle = null;
        try {
            theStyle = (TextStyle) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return theStyle;
    }
}
