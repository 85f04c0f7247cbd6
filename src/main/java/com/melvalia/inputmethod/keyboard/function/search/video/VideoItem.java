/*
 * Wraps one parsed video result as a list entry of item type 0, the type VideoSearchAdapter2 maps
 * to NormalVideoSearchHolder.
 */
package com.melvalia.inputmethod.keyboard.function.search.video;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;

public class VideoItem extends BaseStoreItem {
    private VideoSearchResult.Video video;
    public VideoItem() {
        // item type of a video
        super(0);
    }

    /**
     * Null until setVideo is called; NormalVideoSearchHolder reads its snippet without a null
     * check.
     */
    public VideoSearchResult.Video getVideo() {
        return video;
    }

    public void setVideo(VideoSearchResult.Video video) {
        this.video = video;
    }
}
