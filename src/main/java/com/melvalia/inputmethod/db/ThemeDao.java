/*
 * Stores theme records keyed by themeId, plus a paired custom-theme record in a separate entity
 * table that shares the same themeId. Saving either record reuses the id of an existing row with
 * that themeId, or inserts a new row if there is none. The find methods filter on the DOWNLOADED
 * state and on themeType.
 */
package com.melvalia.inputmethod.db;

import com.melvalia.inputmethod.settings.ui.bean.CustomThemeBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;

/**
 * 用于存取自定义主题和主题包
 */
public class ThemeDao extends BaseDao<ThemeBean> {
    ThemeDao() {
        super(ThemeBean.class);
    }

    /**
     * 保存一个主题
     * @param themeBean 主题
     */
    public void saveTheme(ThemeBean themeBean) {
        synchronized (syncLock) {
            try {
                // Copying the found id makes saveOrUpdate rewrite that row; an unknown themeId is
                // inserted instead.
                ThemeBean bean = findThemeById(themeBean.themeId);
                if (bean != null) {
                    themeBean.id = bean.id;
                    dbManager.saveOrUpdate(themeBean);
                } else {
                    dbManager.save(themeBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ThemeBean findThemeById(String themeId) {
        return findFirst(WhereBuilder.b("themeId", "=", themeId));
    }

    /**
     * Queries the CustomThemeBean table directly rather than through BaseDao; an error is printed
     * and gives null.
     */
    public CustomThemeBean findCustomThemeById(String themeId) {

        CustomThemeBean bean = null;
        try {
            bean = dbManager.selector(CustomThemeBean.class)
                    .where("themeId", "=", themeId).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    public void saveThemePair(ThemeBean theme, CustomThemeBean customTheme) {
        if (theme != null) synchronized (syncLock) {
            try {
                ThemeBean themeBean = findThemeById(theme.themeId);
                if (themeBean != null) {
                    theme.id = themeBean.id;
                    dbManager.saveOrUpdate(theme);
                } else {
                    dbManager.save(theme);
                }

                // The custom record is looked up by the theme's themeId, so both records of a pair
                // share that key.
                CustomThemeBean customBean = findCustomThemeById(theme.themeId);
                if (customBean != null) {
                    customTheme.id = customBean.id;
                    dbManager.saveOrUpdate(customTheme);
                } else {
                    // saveBindingId writes the new row id back into customTheme.
                    dbManager.saveBindingId(customTheme);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<ThemeBean> findAllThemes() {
        return findAll(null);
    }

    /**
     * The "in" operator with an int array matches rows whose themeType is either of the two listed
     * types; this method locks on the DAO object as well as on syncLock.
     */
    public synchronized List<ThemeBean> findThemesByType() {
        return findAll(WhereBuilder.b("themeType", "in", new int[]{ThemeBean.THEME_PRE_INSTALL_TYPE, ThemeBean.THEME_SKIN_TYPE}));
    }


    public synchronized boolean deleteThemeById(String themeId) {
        return delete(WhereBuilder.b("themeId", "=", themeId));
    }

    public List<ThemeBean> findUsableThemes() {
        // The or is built inside the nested builder, so it binds only to the type test. A
        // downloaded wallpaper theme is therefore excluded, while a downloaded skin or
        // pre-installed theme is included.
        return findAllOrdered(WhereBuilder.b("state", "=", ThemeBean.DOWNLOADED)
                .and(WhereBuilder.b("themeType", "=", ThemeBean.THEME_SKIN_TYPE).or("themeType", "=", ThemeBean.THEME_PRE_INSTALL_TYPE)), "", true);
    }

    public List<ThemeBean> findCompletedCustomThemes() {
        return findAllOrdered(WhereBuilder.b("state", "=", ThemeBean.DOWNLOADED).and("themeType", "=", ThemeBean.THEME_WALLPAPER_TYPE), "", true);
    }

    /**
     * 获取所有下载完成的主题
     */
    public List<ThemeBean> findCompletedThemes() {
        return findAllOrdered(WhereBuilder.b("state", "=", ThemeBean.DOWNLOADED), "", true);
    }
}
