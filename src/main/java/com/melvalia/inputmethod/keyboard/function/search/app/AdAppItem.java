/*
 * Type-1 list row shown as an ad slot, caching its loaded ad view.
 */
package com.melvalia.inputmethod.keyboard.function.search.app;

import android.view.View;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

public class AdAppItem extends BaseStoreItem {
    public View adView;

    public AdAppItem() {
        super(1);
    }
}
