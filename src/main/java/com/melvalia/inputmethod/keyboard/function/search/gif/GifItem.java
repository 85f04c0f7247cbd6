/*
 * Regular list entry of type 0, wrapping one search result Gif that the normal view holder draws
 * and the click handler downloads.
 */
package com.melvalia.inputmethod.keyboard.function.search.gif;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

public class GifItem extends BaseStoreItem {
    private GifSearchResult.Gif gif;

    public GifItem() {
        super(0);
    }

    public GifSearchResult.Gif getGif() {
        return gif;
    }

    public void setGif(GifSearchResult.Gif gif) {
        this.gif = gif;
    }
}
