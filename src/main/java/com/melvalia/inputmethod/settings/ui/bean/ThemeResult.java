/*
 * Public-field holder for a theme list response: a status code, a message, the next page number,
 * and theme and banner lists. code starts at -1 and message starts empty.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import java.util.List;

public class ThemeResult {
    public int code = -1;
    public String message = "";
    public int page;//下一页起始页码
    public List<ThemeBean> themeList;
    public List<ThemeBanner> bannerList;

    @Override
    public String toString() {
        return "ThemeResult{" +
                "code=" + code +
                ", page=" + page +
                ", message='" + message + '\'' +
                ", themeList=" + themeList +
                ", bannerList=" + bannerList +
                '}';
    }
}
