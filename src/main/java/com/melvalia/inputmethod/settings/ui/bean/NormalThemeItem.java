/*
 * Store list entry tagged NORMAL_ITEM holding one ThemeBean, null until set. It keeps Object's
 * identity equality.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class NormalThemeItem extends BaseStoreItem {

    private ThemeBean mThemeBean;

    public NormalThemeItem() {
        super(NORMAL_ITEM);
    }

    public ThemeBean getThemeBean() {
        return mThemeBean;
    }

    public void setThemeBean(ThemeBean mThemeBean) {
        this.mThemeBean = mThemeBean;
    }

}
