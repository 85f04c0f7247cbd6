package com.melvalia.inputmethod.settings.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An {@link EditText} that can capture the IME's back key.
 */
public class EditTextPreIme extends EditText {

    public EditTextPreIme (Context context) {
        super(context);
    }

    public EditTextPreIme (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreIme (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Forward a captured Back key to the host Activity.
     * If the IME is visible, {@link KeyEvent#KEYCODE_BACK} goes to IME instead of Activity,
     * {@link #dispatchKeyEventPreIme} is called before going to IME.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The context must be an Activity itself; any other context makes this cast throw.
        Activity activity = (Activity) getContext();
        if (activity != null) {
            // Both the down and the up event of one press reach onKeyDown. They are consumed, so
            // the IME never gets the key.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, event);
                return true;
            }
        }
        return super.dispatchKeyEventPreIme (event);
    }
}
