/*
 * Marks a video search list entry as an ad and holds the ad view once it is loaded.
 */
package com.melvalia.inputmethod.keyboard.function.search.video;

import android.view.View;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

public class AdVideoItem extends BaseStoreItem {

    /**
     * Null until an ad loads; afterwards a rebind reuses it instead of loading again.
     */
    public View adView;

    public AdVideoItem() {
        // item type of an ad
        super(1);
    }
}
