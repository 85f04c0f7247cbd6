/*
 * Ad list entry tagged AD_ITEM with a public adView, null at first, and a loadFail flag, false at
 * first.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import android.view.View;

public class AdThemeItem2 extends BaseStoreItem {

    public View adView;
    public boolean loadFail;

    public AdThemeItem2() {
        super(AD_ITEM);
    }
}
