/*
 * Base broadcast receiver whose onReceive ignores every broadcast; subclasses add their own
 * handling.
 */
package com.melvalia.inputmethod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
