/*
 * Sorts ThemeBean lists with a lazily created singleton comparator. Themes of neither the system
 * nor the pre-install type come first and built-in ones after, and within each group a larger
 * themeDate sorts earlier. The constructor loads theme_order.config from assets and ignores read
 * failures.
 */
package com.melvalia.inputmethod.settings.ui.sort;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class ThemeComparator implements Comparator {
    private Properties orderConfig;
    private static ThemeComparator instance = null;
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareThemes((ThemeBean) obj1, (ThemeBean) obj2);
    }

    private ThemeComparator() {
        try {
            orderConfig = new Properties();
            try (InputStream fin = HitapApp.initConfig().getAssets().open("theme_order.config")) {
                orderConfig.load(fin);
            }
        } catch (IOException e) {
        }
    }

    private static ThemeComparator getInstance() {
        if (instance == null) {
            synchronized (ThemeComparator.class) {
                // The null check is repeated inside the lock so that two threads racing past the
                // first check create only one instance.
                if (instance == null) {
                    instance = new ThemeComparator();
                }
            }
        }
        return instance;
    }

    public static void sort(List<ThemeBean> list) {
        Collections.sort(list, getInstance());
    }

    public int compareThemes(ThemeBean bean1, ThemeBean bean2) {
        // Both built-in types are grouped together, so a system theme and a pre-install theme fall
        // back to the date compare between themselves.
        boolean bean1BuiltIn = bean1.themeType == ThemeBean.THEME_SYSTEM_TYPE || bean1.themeType == ThemeBean.THEME_PRE_INSTALL_TYPE;
        boolean bean2BuiltIn = bean2.themeType == ThemeBean.THEME_SYSTEM_TYPE || bean2.themeType == ThemeBean.THEME_PRE_INSTALL_TYPE;

        // themes of type 3 or 5 go after all other themes
        if (bean1BuiltIn && !bean2BuiltIn) {
            return 1;
        } else if (!bean1BuiltIn && bean2BuiltIn) {
            return -1;
        }

        // Newer first: with bean1.themeDate 100 and bean2.themeDate 200, the result is 100, which
        // is positive, so bean1 sorts after bean2.
        return (int) (bean2.themeDate - bean1.themeDate);
    }
}
