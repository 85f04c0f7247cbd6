/*
 * Ad entry for a sticker store list, tagged AD_ITEM by its base class, holding a placement string
 * and an integer key that cannot change after construction.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class AdStickerItem extends BaseStoreItem {

    private final String mPlacement;
    private final int mKey;

    public AdStickerItem(String placement, int key) {
        super(AD_ITEM);
        this.mPlacement = placement;
        this.mKey = key;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public int getKey() {
        return mKey;
    }
}
