/*
 * List entry of type 1 that keeps a loaded ad view so later binds reuse it.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting;

import android.view.View;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

public class AdStoreItem extends BaseStoreItem {
    public View adView;

    public AdStoreItem() {
        super(1);
    }
}
