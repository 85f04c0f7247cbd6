/*
 * Ad list entry tagged AD_ITEM whose public adView starts null until assigned.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import android.view.View;

public class AdCustomFontItem2 extends BaseStoreItem {
    public View adView;

    public AdCustomFontItem2() {
        super(AD_ITEM);
    }
}
