/*
 * Gives static access to the built-in default theme. createDefaultTheme builds its ThemeBean from
 * the theme manager's default path and string resources. isCurrentTheme and isDefaultThemeSelected
 * compare theme ids with the ThemeId preference. The default theme's id "-1000" links all three.
 */
package com.melvalia.inputmethod.theme2;

import android.content.Context;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.hitap.inputmethod.R;

public class DefaultThemeHelper{

    private static final String TAG = "a";

    /**
     * Returns a new bean on each call. The id "-1000" matches the check in isDefaultThemeSelected,
     * and the name, preview and page URL come from string resources, so they follow the device
     * locale.
     */
    public static ThemeBean createDefaultTheme() {
        Context context = HitapApp.initConfig();

        ThemeBean bean = new ThemeBean();
        bean.themeId = "-1000";
        bean.themeType = ThemeBean.THEME_SYSTEM_TYPE;
        bean.themePath = ThemeManager2.getInstance().getDefaultThemePath();
        bean.showName = context.getResources().getString(R.string.default_theme_name);
        bean.previewUrl = context.getResources().getString(R.string.default_theme_preview);
        bean.packageDownloadUrl = context.getString(R.string.theme_web_url_firstpage);
        bean.state = 5;
        return bean;
    }

    /**
     * The check is by id only, so a bean whose themeId matches the ThemeId preference counts as
     * current even if its other fields differ. A null bean gives false. A null themeId also gives
     * false, because equals(null) is false.
     */
    public static boolean isCurrentTheme(ThemeBean theme) {
        if (theme== null) {
            return false;
        }
        String themeId = theme.themeId;
        if (KeyboardProperties.ThemeId.getValue().equals(themeId)) {
            return true;
        }
        return false;
    }

    public static boolean isDefaultThemeSelected() {
        if ("-1000".equals(KeyboardProperties.ThemeId.getValue())) {
            return true;
        }
        return false;
    }

}
