/*
 * Passes ContentObserver change notifications on to one optional listener. Setting a listener
 * replaces the previous one, and changes are dropped while no listener is set.
 */
package com.melvalia.inputmethod.settings.ui.listener;

import android.database.ContentObserver;
import android.os.Handler;

public class SettingsObserver extends ContentObserver {
    private OnChangeListener listener;

    public SettingsObserver(Handler handler) {
        super(handler);
    }

    /**
     * Only the boolean overload is overridden, because ContentObserver's Uri overload calls this
     * one by default.
     */
    @Override
    public void onChange(boolean selfChange) {
        if (listener != null) {
            listener.onChanged(selfChange);
        }
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public interface OnChangeListener {
        void onChanged(boolean selfChange);
    }
}
