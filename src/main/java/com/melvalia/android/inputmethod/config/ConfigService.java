/*
 * Bound service that builds one ConfigServiceBinder in onCreate and hands that same binder to
 * every client in onBind, dropping the reference on destroy.
 */
package com.melvalia.android.inputmethod.config;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ConfigService extends Service {

    private ConfigHost.ConfigBinder configBinder;

    @Override
    public IBinder onBind(Intent intent) {
        return configBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        configBinder = new ConfigServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        if (configBinder != null) {
            configBinder = null;
        }
        super.onDestroy();
    }
}
