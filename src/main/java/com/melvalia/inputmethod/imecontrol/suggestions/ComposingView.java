package com.melvalia.inputmethod.imecontrol.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.ComposingSpan;
import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.PinyinQwertyInputLogic;
import com.melvalia.inputmethod.ui.KeyTheme;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;

/**
 * Shows the Pinyin being composed above the suggestion strip: the chosen characters, then the
 * open syllables separated by apostrophes. Its text colour follows the candidate words of the
 * current theme.
 */
public class ComposingView extends TextView {

    public ComposingView(Context context) {
        this(context, null);
    }

    public ComposingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColor();
    }

    /**
     * Only a successful switch changes the colour.
     */
    public void applyTheme(SwitchThemeEvent event) {
        if (event != null && event.success) {
            applyColor();
        }
    }

    private void applyColor() {
        KeyTheme key = CandidateViewManager.getInstance(getContext()).getView("CandidateWordView");
        if (key != null && key.getTextStyle() != null) {
            setTextColor(key.getTextStyle().color);
        } else {
            setTextColor(getResources().getColor(R.color.composing_text_color));
        }
    }

    public void clear() {
        setText("");
    }

    /**
     * The span is shown only while letters are composing.
     */
    public void setComposing(ComposingSpan span, PinyinQwertyInputLogic.ImeState state) {
        if (span == null || state != PinyinQwertyInputLogic.ImeState.STATE_INPUT) {
            clear();
        } else {
            setText(span.getDisplayText());
        }
    }
}
