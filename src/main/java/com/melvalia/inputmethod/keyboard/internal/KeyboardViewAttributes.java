package com.melvalia.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.melvalia.inputmethod.keyboard.old.ExternalLayoutInfo;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.hitap.inputmethod.R;

/**
 * What the keyboard view takes from the layout it shows: the offsets around the keyboard and
 * the background, from a view's attributes or from the theme's skin.
 */
public class KeyboardViewAttributes {
    public final ExternalLayoutInfo externalInfo;
    public Drawable keyBackground;
    public float verticalCorrection;
    public float spaceIconWidthRatio = 1.0f;

    private KeyboardViewAttributes(ExternalLayoutInfo externalInfo) {
        this.externalInfo = externalInfo;
    }

    /**
     * From a view's KeyboardView attributes (R.styleable.KeyboardView).
     */
    public static KeyboardViewAttributes fromTypedArray(TypedArray array) {
        KeyboardViewAttributes attributes = new KeyboardViewAttributes(null);
        attributes.keyBackground = array.getDrawable(R.styleable.KeyboardView_keyBackground);
        attributes.verticalCorrection = array.getDimension(R.styleable.KeyboardView_verticalCorrection, 0);
        attributes.spaceIconWidthRatio = array.getFloat(R.styleable.KeyboardView_spaceIconWidthRatio, 1.0f);
        return attributes;
    }

    /**
     * The board's background, read as KeyTheme reads a view's: the Keyboard BG_IMAGE of the base
     * skin (the default theme's phoneSkin.ini among the base layouts), replaced by the current
     * theme's Keyboard BG_STYLE where its skin has one.
     */
    public static KeyboardViewAttributes create(ExternalLayoutInfo externalInfo, IniConfig config) {
        KeyboardViewAttributes attributes = new KeyboardViewAttributes(externalInfo);
        IniConfig baseSkin = ThemeManager2.getInstance().loadSkin(ThemeManager2.getOrientedPath("phoneSkin.ini"));
        attributes.keyBackground = SkinDrawables.loadDrawable(baseSkin, "Keyboard", "BG_IMAGE", false);
        SkinDrawables.BackgroundStyle style = SkinDrawables.getBackgroundStyle("Keyboard", false);
        if (style != null) {
            attributes.keyBackground = style.background;
        }
        return attributes;
    }
}
