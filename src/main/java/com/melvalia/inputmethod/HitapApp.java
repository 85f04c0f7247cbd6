package com.melvalia.inputmethod;

import com.melvalia.dlibrary.ui.android.library.DLAndroidApplication;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.analytics.AdjustHelper;
import com.melvalia.inputmethod.crash.CrashHandler;

import org.xutils.x;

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
        x.Ext.init(this);
        CrashHandler.getInstance().init(this);
        ThemeManager2.getInstance().checkVersionUpgrade();
        AdjustHelper.init();
    }
}
