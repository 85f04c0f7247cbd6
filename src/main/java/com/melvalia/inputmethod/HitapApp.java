package com.melvalia.inputmethod;

import com.melvalia.dlibrary.ui.android.library.DLAndroidApplication;

public class HitapApp extends DLAndroidApplication {
    private static HitapApp instance;

    public static HitapApp getInstance() {
        return instance;
    }

    public static HitapApp initConfig() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
