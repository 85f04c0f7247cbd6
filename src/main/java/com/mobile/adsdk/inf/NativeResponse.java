/*
 * Describes one loaded native ad: getters for its title, description, image URL and icon URL, plus
 * registering a displayed view for interaction.
 */
package com.mobile.adsdk.inf;

import android.view.View;

public interface NativeResponse {

    enum MaterialType {
        NORMAL,
        VIDEO,
        HTML
    }

    void registerViewForInteraction(View convertView);

    /**
     * @return 标题
     */
    String getTitle();

    /**
     * @return 描述
     */
    String getDescription();

    /**
     * @return 图片url
     */
    String getImageUrl();

    /**
     * @return 图标url
     */
    String getIconUrl();
}
