package com.melvalia.inputmethod.keyboard.function.clipboard.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog behind BaseDialog: a plain Dialog whose window BaseDialog sets up as a panel over
 * the keyboard.
 */
public class ClipDialog extends Dialog {

    public ClipDialog(Context context) {
        super(context);
    }
}
