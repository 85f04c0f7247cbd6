/*
 * Ad entry for a custom sound store list, tagged AD_ITEM by its base class, holding an integer key
 * and a placement string that cannot change after construction.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class AdCustomSoundItem extends BaseStoreItem {

    private final int mKey;
    private final String mPlacement;

    public AdCustomSoundItem(String placement, int key) {
        super(AD_ITEM);
        this.mKey = key;
        this.mPlacement = placement;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public int getKey() {
        return mKey;
    }
}
