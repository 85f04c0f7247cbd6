package com.melvalia.inputmethod;

import android.content.Context;

public class InputMethodCore {
    private final Context context;

    public InputMethodCore(Context context) {
        this.context = context;
    }
}
