/*
 * Store list entry tagged NORMAL_ITEM that wraps one CustomSoundBean, null until set. equals
 * requires the exact same class, so it never matches another store item subclass. It then
 * delegates to CustomSoundBean.equals and treats two null beans as equal.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;

public class NormalCustomSoundItem extends BaseStoreItem {

    private CustomSoundBean mBean;

    public NormalCustomSoundItem() {
        super(NORMAL_ITEM);
    }

    public CustomSoundBean getCustomSoundBean() {
        return mBean;
    }

    public void setCustomSoundBean(CustomSoundBean mBean) {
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

        NormalCustomSoundItem soundItem = (NormalCustomSoundItem) o;

        return mBean != null ? mBean.equals(soundItem.mBean) : soundItem.mBean == null;
    }
}
