/*
 * Korean predictive input: only getComposingText differs from the parent, which asks the
 * suggestion engine to build the ko_KR candidate from the tracker's text for the parent's typing
 * and delete paths.
 */
package com.melvalia.inputmethod.imecontrol.inputlogic.prediction;

import android.inputmethodservice.InputMethodService;

import com.melvalia.inputmethod.imecontrol.ComposingTextTracker;
import com.melvalia.inputmethod.imecontrol.ImeEventListener;

public class KoreanInputLogic extends PredictiveInputLogic {

    public KoreanInputLogic(ImeEventListener listener, InputMethodService inputMethodService) {
        super(listener, inputMethodService);
    }

    @Override
    protected CharSequence getComposingText(boolean forReplacing) {
        ComposingTextTracker tracker = getComposingState();
        return getSuggestionEngine().getCandidateText("ko_KR",
                getInputConnection(), tracker, tracker.getText(), forReplacing);
    }
}
