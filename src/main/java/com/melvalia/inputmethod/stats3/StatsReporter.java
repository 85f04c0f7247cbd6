package com.melvalia.inputmethod.stats3;

import android.content.Context;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.stats2.AudioStatistics;
import com.melvalia.inputmethod.stats2.FontStatistics;
import com.melvalia.inputmethod.stats2.FunctionStatistics;
import com.melvalia.inputmethod.stats2.LaunchStatistics;
import com.melvalia.inputmethod.stats2.ThemeUseStat;
import com.melvalia.inputmethod.stats.DailyStatsChecker;

public class StatsReporter {
    private static volatile StatsReporter instance;

    private Context context;

    public static StatsReporter getInstance() {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }
        return instance;
    }

    private StatsReporter() {
        context = HitapApp.initConfig();
    }

    /**
     * Does nothing unless DailyStatsChecker reports the first keyboard open for statistics; then
     * records launch, theme, sound and font use.
     */
    public void reportAll() {
        if(DailyStatsChecker.checkFirstKeyboardOpenForStatistics()) {
            //启动次数
            LaunchStatistics.getInstance().recordLaunch(0, 0);
            //主题
            reportThemeAndSound();
            //主题使用
            ThemeUseStat.getInstance().submit();
            //记录铃声使用
            CustomSoundBean soundUsed = DbManager2.getCustomSoundDao().findUsedSound();
            // A selected sound of soundType 1 is not counted; any other type records "use" and
            // function type 7.
            if (soundUsed != null && soundUsed.soundType != CustomSoundBean.THEME_TYPE) {
                AudioStatistics.getInstance().recordAudioAction(soundUsed.audioId, "use");
                FunctionStatistics.getInstance().setFunctionType(7);
            }
            //记录字体使用
            CustomFontBean fontUsed = DbManager2.getCustomFontDao().findUsedFont();
            // Only fontType 2 is counted, as function type 9.
            if (fontUsed != null && fontUsed.fontType == CustomFontBean.FONT_INSTALL_TYPE) {
                FontStatistics.getInstance().recordFontAction(fontUsed.fontId, "use");
                FunctionStatistics.getInstance().setFunctionType(9);
            }
        }
    }

    /**
     * Reports a function type only when the current theme differs from the default one.
     */
    private void reportThemeAndSound(){
        String themeIdString = KeyboardProperties.ThemeId.getValue();
        String defaultThemeIdString = KeyboardProperties.DefaultThemeId.getValue();
        if (!defaultThemeIdString.equals(themeIdString)) {
            ThemeBean themeBean = DbManager2.getThemeDao().findThemeById(themeIdString);
            // A theme id absent from the database counts only when it is "-1000", as type 4.
            if (themeBean == null) {
                if (themeIdString.equals("-1000")) {
                    FunctionStatistics.getInstance().setFunctionType(4);
                }
            } else {
                // themeType 5 also maps to type 4, 1 to 3 and 2 to 10; other types report nothing.
                if (themeBean.themeType == ThemeBean.THEME_PRE_INSTALL_TYPE) {
                    FunctionStatistics.getInstance().setFunctionType(4);
                } else if (themeBean.themeType == ThemeBean.THEME_SKIN_TYPE) {
                    FunctionStatistics.getInstance().setFunctionType(3);
                } else if (themeBean.themeType == ThemeBean.THEME_WALLPAPER_TYPE) {
                    FunctionStatistics.getInstance().setFunctionType(10);
                }
            }
        }
    }
}
