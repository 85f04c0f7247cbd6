/*
 * Casts the bound binder to ConfigHost.ConfigBinder and asks it to import the mail list as soon as
 * the binding completes. A disconnect does nothing.
 */
package com.melvalia.inputmethod.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melvalia.android.inputmethod.config.ConfigHost;

/**
 * Starts the contact import as soon as ConfigService is bound.
 */
public class ImportServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ((ConfigHost.ConfigBinder) service).importMailList();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
