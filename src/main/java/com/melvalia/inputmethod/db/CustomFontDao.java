/*
 * Stores custom keyboard font records, keyed by fontId, on top of BaseDao's table helpers. Saving
 * looks up a row with the same fontId and reuses its primary key, so that row is updated instead
 * of duplicated. setUsedFont clears the isUsed flag on the currently used row before flagging the
 * new one. The two findOrCreate methods add a system font row and a default font row the first
 * time they find none. Compound steps run under syncLock, which the inherited lookups also take
 * reentrantly.
 */
package com.melvalia.inputmethod.db;

import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;

/**
 * 自定义字体Dao类
 */
public class CustomFontDao extends BaseDao<CustomFontBean> {
    CustomFontDao() {
        super(CustomFontBean.class);
    }

    public void saveFont(CustomFontBean fontBean) {
        synchronized (syncLock) {
            try {
                // Copying the stored id makes saveOrUpdate overwrite the existing row; for an
                // unknown fontId, save inserts a new row instead.
                CustomFontBean bean = findByFontId(fontBean.fontId);
                if (bean != null) {
                    fontBean.id = bean.id;
                    dbManager.saveOrUpdate(fontBean);
                } else {
                    dbManager.save(fontBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteByFontId(int fontId) {
        delete(WhereBuilder.b("fontId", "=", fontId));
    }

    public void setUsedFont(CustomFontBean fontBean) {
        if (fontBean == null) return;
        synchronized (syncLock) {
            CustomFontBean usedFont = findUsedFont();
            // A different font that is still flagged is unflagged and saved first, so an isUsed
            // query afterwards finds the new font.
            if (usedFont != null && !usedFont.equals(fontBean)) {
                usedFont.isUsed = false;
                saveFont(usedFont);
            }
            fontBean.isUsed = true;
            saveFont(fontBean);
        }
    }

    public CustomFontBean findUsedFont() {
        return findFirst(WhereBuilder.b("isUsed", "=", true));
    }

    public CustomFontBean findByFontType(int fontType) {
        return findFirst(WhereBuilder.b("fontType", "=", fontType));
    }

    public CustomFontBean findByFontId(int fontId) {
        return findFirst(WhereBuilder.b("fontId", "=", fontId));
    }

    public CustomFontBean findOrCreateRobotoFont() {
        CustomFontBean bean = null;
        synchronized (syncLock) {
            try {
                bean = findByFontType(CustomFontBean.FONT_SYSTEM_TYPE);
                if (bean == null) {
                    bean = new CustomFontBean();
                    bean.showName = "Roboto";
                    bean.fontType = CustomFontBean.FONT_SYSTEM_TYPE;
                    bean.fontId = 1;
                    // On a fresh database with no used font, Roboto is stored with fontId 1 and
                    // becomes the used font; if another font is already in use, Roboto is stored
                    // unused.
                    if (findUsedFont() == null) {
                        bean.isUsed = true;
                    } else {
                        bean.isUsed = false;
                    }
                    bean.state = CustomFontBean.DOWNLOADED;
                    saveFont(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    public CustomFontBean findOrCreateDefaultFont() {
        CustomFontBean bean = null;
        synchronized (syncLock) {
            try {
                // Runs only when no row of FONT_DEFAULT_TYPE exists; the new row gets fontId 0 and
                // is never made the used font here.
                bean = findByFontType(CustomFontBean.FONT_DEFAULT_TYPE);
                if (bean == null) {
                    bean = new CustomFontBean();
                    bean.showName = "Default";
                    bean.fontType = CustomFontBean.FONT_DEFAULT_TYPE;
                    bean.fontId = 0;
                    bean.isUsed = false;
                    bean.state = CustomFontBean.DOWNLOADED;
                    saveFont(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * 获取所有下载完成的字体
     */
    public List<CustomFontBean> findCompletedFonts() {
        // Only rows whose state is DOWNLOADED are returned, in whatever order the database yields
        // them.
        return findAll(WhereBuilder.b("state", "=", CustomFontBean.DOWNLOADED));
    }
}
