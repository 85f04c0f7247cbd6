package com.melvalia.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.melvalia.inputmethod.keyboard.old.ExternalLayoutInfo;
import com.melvalia.inputmethod.theme.IniConfig;
import com.hitap.inputmethod.R;

/**
 * What the keyboard view takes from the layout it shows: the offsets around the keyboard and
 * the layout's key background, when the view is not drawn from a skin.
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

    public static KeyboardViewAttributes create(ExternalLayoutInfo externalInfo, IniConfig config) {
        return new KeyboardViewAttributes(externalInfo);
    }
}
