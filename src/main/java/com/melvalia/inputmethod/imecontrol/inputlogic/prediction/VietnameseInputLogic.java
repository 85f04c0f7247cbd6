/*
 * Vietnamese predictive input: only getComposingText differs from the parent, which asks the
 * suggestion engine to build the vi_VN candidate from the tracker's text for the parent's typing
 * and delete paths.
 */
package com.melvalia.inputmethod.imecontrol.inputlogic.prediction;

import android.inputmethodservice.InputMethodService;

import com.melvalia.inputmethod.imecontrol.ComposingTextTracker;
import com.melvalia.inputmethod.imecontrol.ImeEventListener;

public class VietnameseInputLogic extends PredictiveInputLogic {

    public VietnameseInputLogic(ImeEventListener listener, InputMethodService service){
        super(listener, service);
    }

    @Override
    protected CharSequence getComposingText(boolean forReplacing) {
        ComposingTextTracker tracker = getComposingState();
        return getSuggestionEngine().getCandidateText("vi_VN",
                getInputConnection(), tracker, tracker.getText(), forReplacing);
    }
}
