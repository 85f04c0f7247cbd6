/*
 * xUtils database row for the table CustomTheme, storing one custom keyboard theme: a theme id
 * string, text color, background alpha and brightness, and the local path of a background image.
 * The int id field is the primary key column.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "CustomTheme")
public class CustomThemeBean implements Serializable {

    @Column(isId = true, name = "id")
    public int id;

    @Column(name = "themeId")
    public String themeId;

    @Column(name = "textColor")
    public int textColor;// 字体颜色

    @Column(name = "themeAlpha")
    public int themeAlpha;// 键盘背景透明度

    @Column(name = "themeBrightness")
    public int themeBrightness;// 键盘亮度

    @Column(name = "bgPath")
    public String bgPath;// 自定义的背景图的本地地址

    /**
     * File name for a wallpaper background image, kept as one static constant on the class rather
     * than as a per-row value.
     */
    public static final String WALLPAPER_BG = "wallpaper_bg.png";

}
