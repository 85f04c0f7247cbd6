/*
 * List entry of type 1, which the adapter shows as an ad slot; adView holds the ad view once it
 * has loaded.
 */
package com.melvalia.inputmethod.keyboard.function.search.multiple;

import android.view.View;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

public class AdItem extends BaseStoreItem{

    public View adView;

    public AdItem() {
        super(1);
    }
}
