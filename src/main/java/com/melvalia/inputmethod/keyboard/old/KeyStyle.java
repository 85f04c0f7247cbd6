package com.melvalia.inputmethod.keyboard.old;

import android.graphics.RectF;

/**
 * Layout values for one key style as read from skin configs.
 */
public class KeyStyle implements Cloneable{

    /**
     * name of the block style
     */
    public String key;
    /**
     * 按键的mode
     */
    public int mode;
    /**
     * width of the block
     */
    public int width;
    /**
     * height of the block
     */
    public int height;

    public int labelOrientation;
    
    public int labelX;
    /**
     * label draw base line top
     */
    public int labelY;
    /**
     * label direct draw rect
     */
    public RectF labelPosition;
    /**
     * label draw position relative to left
     */
    public int labelIndent;
    /**
     * label offset to default position in x
     */
    public int labelOffsetX;
    /**
     * label visibility
     */
    public boolean labelVisible;
    /**
     * label text style
     */
    public TextStyle labelStyle;
    /**
     * label shadow style
     */
    public ShadowStyle labelShadowStyle;
    /**
     * minor label draw position to left
     */
    public int minorLabelX;
    /**
     * minor label draw base line top
     */
    public int minorLabelY;
    /**
     * minor label direct draw rect
     */
    public RectF minorLabelPosition;
    /**
     * minor label draw position relative to left
     */
    public int minorLabelIndent;
    /**
     * minor label offset to default position in x
     */
    public int minorLabelOffsetX;
    /**
     * minor label visibility
     */
    public boolean minorLabelVisible;
    /**
     * minor label text style
     */
    public TextStyle minorLabelStyle;
    /**
     * minor label shadow style
     */
    public ShadowStyle minorLabelShadowStyle;

    /**
     * icon
     */
    public RectF iconRect;

    @Override
    public Object clone() {
        KeyStyle style = null;
        try {
            style = (KeyStyle) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return style;
    }
}
