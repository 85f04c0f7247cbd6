/*
 * Holds only an empty nested callback interface; neither declares any methods.
 */
package com.melvalia.inputmethod.theme;

public interface LanguageMarker {
    public interface Callback2{

    }
}
