package com.melvalia.inputmethod;

import com.melvalia.dlibrary.ui.android.library.DLAndroidApplication;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.analytics.AdjustHelper;
import com.melvalia.inputmethod.crash.CrashHandler;
import com.melvalia.inputmethod.util.DeviceUtils;

import com.blankj.utilcode.util.Utils;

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
        // utilcode's own start-up provider is not in this manifest: its Utils start here.
        Utils.init(this);
        CrashHandler.getInstance().init(this);
        // Before anything asks isArmCpu: the language archives' word lists and the lexicon states
        // depend on it.
        DeviceUtils.detectArmCpu();
        ThemeManager2.getInstance().checkVersionUpgrade();
        AdjustHelper.init();
    }
}
