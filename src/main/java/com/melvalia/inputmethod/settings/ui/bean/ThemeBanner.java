/*
 * Serializable banner entry with an id, preview and board preview URLs, a target URL with its type
 * code, a description URL and an ad flag. equals accepts only the exact same class and compares
 * all seven fields, checking the strings with null handling. hashCode combines the same seven
 * fields, so the two stay consistent for hash keys. toString prints only the id.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import java.io.Serializable;

public class ThemeBanner implements Serializable {

    public String themeBannerId;
    public String previewUrl;
    public String preBoradUrl;   //  预览图
    public String goUrl;  //跳转链接
    public int goUrlType;
    public String descUrl;
    public boolean showAd;

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        ThemeBanner banner = (ThemeBanner) o;

        if (goUrlType != banner.goUrlType) { return false; }
        if (showAd != banner.showAd) { return false; }
        if (themeBannerId != null ? !themeBannerId.equals(banner.themeBannerId) : banner.themeBannerId != null) { return false; }
        if (previewUrl != null ? !previewUrl.equals(banner.previewUrl) : banner.previewUrl != null) { return false; }
        if (preBoradUrl != null ? !preBoradUrl.equals(banner.preBoradUrl) : banner.preBoradUrl != null) { return false; }
        if (goUrl != null ? !goUrl.equals(banner.goUrl) : banner.goUrl != null) { return false; }
        return (descUrl != null) ? descUrl.equals(banner.descUrl) : banner.descUrl == null;
    }

    @Override
    public int hashCode() {
        // Folds each field in with the multiplier 31. A null string adds 0, and showAd adds 1 or
        // 0. For example, all-null strings with goUrlType 2 and showAd true give 0, 0, 0, 0, then
        // 2, then 62, then 31*62+1 = 1923.
        int result = themeBannerId != null ? themeBannerId.hashCode() : 0;
        result = 31 * result + (previewUrl != null ? previewUrl.hashCode() : 0);
        result = 31 * result + (preBoradUrl != null ? preBoradUrl.hashCode() : 0);
        result = 31 * result + (goUrl != null ? goUrl.hashCode() : 0);
        result = 31 * result + goUrlType;
        result = 31 * result + (descUrl != null ? descUrl.hashCode() : 0);
        result = 31 * result + (showAd ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ThemeBanner{" +
                "themeBannerId='" + themeBannerId + '\'' +
                '}';
    }
}
