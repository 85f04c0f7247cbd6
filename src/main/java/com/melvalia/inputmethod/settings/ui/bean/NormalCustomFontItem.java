/*
 * Store list entry tagged NORMAL_ITEM that wraps one CustomFontBean, null until set. equals
 * requires the exact same class, so it never matches another store item subclass. It then
 * delegates to the bean's equals and treats two null beans as equal.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;

public class NormalCustomFontItem extends BaseStoreItem {
    private CustomFontBean mBean;

    public NormalCustomFontItem() {
        super(NORMAL_ITEM);
    }

    public CustomFontBean getCustomFontBean() {
        return mBean;
    }

    public void setCustomFontBean(CustomFontBean mBean) {
        this.mBean = mBean;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NormalCustomFontItem fontItem = (NormalCustomFontItem) o;

        return mBean != null ? mBean.equals(fontItem.mBean) : fontItem.mBean == null;
    }
}
