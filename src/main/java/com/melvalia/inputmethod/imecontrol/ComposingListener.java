/*
 * Callback contract through which the composing span, the input state and a show flag are
 * delivered together to a listener.
 */
package com.melvalia.inputmethod.imecontrol;

import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.ComposingSpan;
import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.PinyinQwertyInputLogic;

public interface ComposingListener {

    void onComposingChanged(ComposingSpan span, PinyinQwertyInputLogic.ImeState state,
                            boolean show);
}
