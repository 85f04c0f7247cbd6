/*
 * Type-0 list row wrapping one app search result, which the adapter binds to a normal app holder.
 */
package com.melvalia.inputmethod.keyboard.function.search.app;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

public class NormalAppItem extends BaseStoreItem {

    private AppSearchResult.AppItem app;

    public NormalAppItem() {
        super(0);
    }

    public AppSearchResult.AppItem getApp() {
        return app;
    }

    public void setApp(AppSearchResult.AppItem app) {
        this.app = app;
    }
}
