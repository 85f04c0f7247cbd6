/*
 * List entry of type 1 for an ad slot; adView holds the loaded ad so later binds can reuse it.
 */
package com.melvalia.inputmethod.keyboard.function.search.gif;

import android.view.View;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

public class AdGifItem extends BaseStoreItem {
    public View adView;

    public AdGifItem() {
        super(1);
    }
}
