/*
 * Receives broadcasts and only delegates to the base handler, which does nothing.
 */
package com.melvalia.inputmethod.receiver;

import android.content.Context;
import android.content.Intent;

public class InputMethodChangeReceiver extends BaseReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
