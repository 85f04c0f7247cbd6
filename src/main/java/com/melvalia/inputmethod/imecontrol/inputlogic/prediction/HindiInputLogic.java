/*
 * Hindi predictive input that builds composing text through the suggestion engine for hi_IN and
 * keeps the keyboard's addition keys in step with the character before the cursor. On each
 * selection update and each input-view start, the addition keys are recomputed before the parent
 * handles the event. On resume, after the parent re-reads its lookup flag, the last remembered key
 * text is sent to KeyboardSwitcher again.
 */
package com.melvalia.inputmethod.imecontrol.inputlogic.prediction;

import android.inputmethodservice.InputMethodService;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvalia.inputmethod.imecontrol.ComposingTextTracker;
import com.melvalia.inputmethod.imecontrol.ImeEventListener;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.preferences.SettingsValues;

public class HindiInputLogic extends PredictiveInputLogic {

    /**
     * Last text accepted from the addition-key cache, or null after the keys were cleared;
     * restoreAdditionKeys sends it again.
     */
    private String additionKeyText;

    public HindiInputLogic(ImeEventListener listener, InputMethodService service){
        super(listener, service);
    }

    @Override
    protected CharSequence getComposingText(boolean forReplacing) {
        ComposingTextTracker tracker = getComposingState();
        return getSuggestionEngine().getCandidateText("hi_IN",
                getInputConnection(), tracker, tracker.getText(), forReplacing);
    }

    @Override
    public boolean onUpdateSelection(int oldFirstSelectionIndex, int oldSecondSelectionIndex, int newFirstSelectionIndex, int newSecondSelectionIndex, SettingsValues settings) {
        updateAdditionKeys();
        return super.onUpdateSelection(oldFirstSelectionIndex, oldSecondSelectionIndex, newFirstSelectionIndex, newSecondSelectionIndex, settings);
    }

    @Override
    public void onStartInputView(SettingsValues settings, boolean restarting) {
        updateAdditionKeys();
        super.onStartInputView(settings, restarting);
    }

    @Override
    public void onResume() {
        super.onResume();

        restoreAdditionKeys();
    }

    /**
     * Looks at one character before the cursor. Whitespace or empty text clears the keys: a space,
     * for example, trims to an empty string. A null read changes nothing, because
     * setAdditionKeyFromText returns early on null.
     */
    private void updateAdditionKeys() {
        CharSequence last = getInputConnection().getTextBeforeCursor(1, 0);
        if(last != null && TextUtils.isEmpty(last.toString().trim())){
            clearAdditionKeys();
        }else {
            setAdditionKeyFromText(last);
        }
    }

    private void clearAdditionKeys(){
        additionKeyText = null;
        KeyboardSwitcher.getInstance().requestUpdatingAdditionKeys(additionKeyText);
    }

    private void restoreAdditionKeys(){
        KeyboardSwitcher.getInstance().requestUpdatingAdditionKeys(additionKeyText);
    }

    private void setAdditionKeyFromText(@Nullable CharSequence text){
        if(text == null) return;

        KeyboardSwitcher switchHelper = KeyboardSwitcher.getInstance();
        if(switchHelper.isInAdditionKeyCache(text.toString())) {
            switchHelper.requestUpdatingAdditionKeys(text.toString());
            additionKeyText = text.toString();
        }else{
            clearAdditionKeys();
        }
    }

}
