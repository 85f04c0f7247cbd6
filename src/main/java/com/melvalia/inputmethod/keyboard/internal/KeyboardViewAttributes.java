package com.melvalia.inputmethod.keyboard.internal;

import android.graphics.drawable.Drawable;

import com.melvalia.inputmethod.keyboard.old.ExternalLayoutInfo;
import com.melvalia.inputmethod.theme.IniConfig;

/**
 * What the keyboard view takes from the layout it shows: the offsets around the keyboard and
 * the layout's key background, when the view is not drawn from a skin.
 */
public class KeyboardViewAttributes {
    public final ExternalLayoutInfo externalInfo;
    public Drawable keyBackground;

    private KeyboardViewAttributes(ExternalLayoutInfo externalInfo) {
        this.externalInfo = externalInfo;
    }

    public static KeyboardViewAttributes create(ExternalLayoutInfo externalInfo, IniConfig config) {
        return new KeyboardViewAttributes(externalInfo);
    }
}
