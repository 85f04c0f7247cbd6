/*
 * Grid entry of type 0 wrapping one NewCanSettingBean; the adapter routes it to
 * SettingItemViewHolder, and onItemClick reads the bean back.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.settings.ui.bean.NewCanSettingBean;

public class SettingItem extends BaseStoreItem {
    private NewCanSettingBean bean;

    public SettingItem() {
        super(0);
    }

    public NewCanSettingBean getBean() {
        return bean;
    }

    public void setBean(NewCanSettingBean bean) {
        this.bean = bean;
    }
}
