/*
 * Base application class that enables MultiDex before startup and then, in onCreate, builds the
 * app-wide objects in a fixed order. InputMethodCore is built on the application context, then
 * ConfigLoader, AndroidLibrary and ServiceManager on this application. Final getters hand out all
 * of these except the config loader.
 */
package com.melvalia.dlibrary.ui.android.library;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.melvalia.android.inputmethod.config.ConfigLoader;
import com.melvalia.inputmethod.InputMethodCore;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.service.ServiceManager;

public abstract class DLAndroidApplication extends MultiDexApplication {

    private static final String logTag = DLAndroidApplication.class
            .getSimpleName();

    private ConfigLoader configLoader;

    private ServiceManager serviceManager;

    protected AndroidLibrary androidLibrary;

    protected InputMethodCore inputMethodCore;

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext makes classes from secondary dex files loadable
        // before onCreate and any code it reaches.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(logTag, "DLAndroidApplication::onCreate()");

        // Any Throwable from this class lookup is swallowed so startup continues.
        try {
            // 进行异步消息AsyncTask的预加载
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {

        }

        // Each getter returns null until this method has run.
        this.inputMethodCore = new InputMethodCore(this.getApplicationContext());

        this.configLoader = new ConfigLoader(this);

        this.androidLibrary = new AndroidLibrary(this);

        this.serviceManager = new ServiceManager(this);

    }

    public final AndroidLibrary getAndroidLibrary() {
        return this.androidLibrary;
    }

    public final InputMethodCore getInputMethodCore() {
        return this.inputMethodCore;
    }


    public final ServiceManager getServiceManager() {
        return this.serviceManager;
    }

}
