package com.melvalia.inputmethod.settings.ui.bean;

/**
 * Ad slot in the custom font list, always typed AD_ITEM, that carries a placement name and a key.
 */
public class AdCustomFontItem extends BaseStoreItem {

    private final String mPlacement;
    private final int mKey;

    public AdCustomFontItem(String mPlacement, int mKey) {
        super(AD_ITEM);
        this.mPlacement = mPlacement;
        this.mKey = mKey;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public int getKey() {
        return mKey;
    }
}
