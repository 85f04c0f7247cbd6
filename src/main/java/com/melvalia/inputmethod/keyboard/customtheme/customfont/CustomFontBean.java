/*
 * Maps one font entry to a row of the xUtils "CustomFont" table: its identity, display name,
 * remote URLs, local paths, font category, download state and progress, download time and in-use
 * flag. The fontType field holds one of the four category constants, and state holds one of the
 * download-state constants. CustomFontComparator orders beans by these fields. Equality and hash
 * code both come from toString, which contains only fontId, so two beans with the same fontId
 * count as equal even if every other field differs.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customfont;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "CustomFont" )
public class CustomFontBean {

    //空白 默认系统字体
    public static final int FONT_DEFAULT_TYPE = 0;

    //已经安装系统字体
    public static final int FONT_SYSTEM_TYPE = 1;

    //已经安装的字体
    public static final int FONT_INSTALL_TYPE = 2;

    //下载的字体
    public static final int DOWNLOAD_TYPE = 3;

    //下载状态
    public final static int NONE = 0;
    /**
     * The comparator only tells DOWNLOADED apart from the other states.
     */
    public final static int DOWNLOADING = 1;
    public final static int PASUE = 2;
    public final static int INQUEUE = 3;
    public final static int FAILURE = 4;
    public final static int DOWNLOADED = 5;

    /**
     * The table's primary key; it is distinct from fontId, which equality uses.
     */
    @Column(name = "id", isId = true)
    public int id;

    @Column(name = "fontId")
    public int fontId;

    //显示的字体名字
    @Column(name = "showName")
    public String showName;

    @Column(name = "downloadUrl")
    public String downloadUrl;

    @Column(name = "logoUrl")
    public String logoUrl;

    @Column(name = "configPath")
    public String configPath;

    @Column(name = "disablePicPath")
    public String disablePicPath;

    @Column(name = "fontDir")
    public String fontDir;

    @Column(name = "fontType")
    public int fontType;

    @Column(name = "state")
    public int state;

    @Column(name = "progress")
    public long progress;

    @Column(name = "max")
    public long max;

    @Column(name = "downloadTime")
    public long downloadTime;

    //判断是否正在使用
    @Column(name = "isUsed")
    public boolean isUsed;

    public int spaceState;

    @Column(name = "previewUrl")
    public String previewUrl;

    public final static String THEME_FONT_NAME = "Default";

    @Override
    public boolean equals(Object o) {
        if (o == null){
            return false;
        }
        if (o == this){
            return true;
        }

        // Example: beans with fontId 7 but different id, state or paths compare equal because both
        // print "CustomFontBean{fontId=7}".
        if (o instanceof CustomFontBean) {
            CustomFontBean clonCustomFont = (CustomFontBean) o;
            return clonCustomFont.toString().equals(this.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals, since both come from the same string.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Any field added here would change equals and hashCode too.
        return "CustomFontBean{" +
                "fontId=" + fontId +
                '}';
    }
}
