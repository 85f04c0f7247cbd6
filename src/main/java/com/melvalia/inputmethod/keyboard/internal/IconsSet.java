package com.melvalia.inputmethod.keyboard.internal;

/**
 * Key icons by name. Keys of this keyboard take their icons from the skin (KeyStyle), so the set
 * is empty.
 */
public class IconsSet {
}
