/*
 * Names the three operations a drag carries onto a clip.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard;

enum ClipboardBottomOp {
    TRANSLATE, SEARCH, SPLIT
}
