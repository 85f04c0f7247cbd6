/*
 * Row model for the xUtils "Theme" table, also Serializable through Java serialization. Columns
 * hold identity, display text, download links, local paths and download progress. Two fields
 * without @Column are kept only in memory. equals and hashCode both work from toString, which
 * prints only themeId, so two beans with the same themeId are equal whatever their other fields
 * hold.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Theme")
public class ThemeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Values stored in themeType, 1 through 6.
     */
    public final static int THEME_SKIN_TYPE = 1;//皮肤
    public final static int THEME_WALLPAPER_TYPE = 2;//壁纸
    public final static int THEME_SYSTEM_TYPE = 3;//系统主题
    public final static int THEME_ENTRANCE_TYPE = 4;//主题入口
    public final static int THEME_PRE_INSTALL_TYPE = 5;//预制主题
    public final static int THEME_BANNER_TYPE = 6;//主题大图

    /**
     * Values for state, 0 through 5.
     */
    public final static int NONE = 0;
    public final static int DOWNLOADING = 1;
    public final static int PASUE = 2;
    public final static int INQUEUE = 3;
    public final static int FAILURE = 4;

    public final static int DOWNLOADED = 5;


    /**
     * Primary key of the Theme table; it is separate from themeId, which is the field equals
     * compares.
     */
    @Column(isId = true, name = "id")
    public int id;//数据库的唯一id
    @Column(name = "themeId")
    public String themeId;//主题id
    @Column(name = "packageName")
    public String packageName;//包名
    @Column(name = "tags")
    public String tags;//tag,逗号分隔id
    @Column(name = "description")
    public String description;//主题描述
    @Column(name = "showName")
    public String showName;//主题名称
    @Column(name = "themeType")
    public int themeType;//主题类型,1皮肤,2壁纸,3系统
    @Column(name = "previewUrl")
    public String previewUrl;//预览图路径
    @Column(name = "logoUrl")
    public String logoUrl;//logo路径
    @Column(name = "isZipTheme")
    public int isZipTheme;//是否是压缩文件
    @Column(name = "packageDownloadUrl")
    public String packageDownloadUrl;//主题下载路径
    @Column(name = "themePath")
    public String themePath;//主题的解压路径
    @Column(name = "md5")
    public String md5;//主题包md5
    @Column(name = "packageByte")
    public String packageByte;//主题包大小
    @Column(name = "visible")
    public int visible;//卸载主题是否可见
    @Column(name = "position")
    public int position;//排序位置
    @Column(name = "themeDate")
    public long themeDate;//安装时间
    @Column(name = "state")
    public int state = NONE;

    @Column(name = "progress")
    public int progress;//进度

    @Column(name = "baseInfoEnable")
    public int baseInfoEnable;

    @Column(name = "max")
    public int max;//进度最大值
    @Column(name = "author")
    public String author;

    public int spaceState;//是否使用内部空间下载
    public int previewPosition;//预览图滚动位置

    public ThemeBean() {}

    public ThemeBean(ThemeBean bean) {}

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public int getThemeType() {
        return themeType;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        if (obj == this){
            return true;
        }

        if(!(obj instanceof ThemeBean)){
            return false;
        }

        // Comparing the printed strings makes equality depend on themeId alone:
        // "ThemeBean{themeId=7}" matches any other bean with themeId 7, and two null themeIds both
        // print "themeId=null" and match.
        String objToString = obj.toString();
        return objToString.equals(this.toString());
    }

    /**
     * This hashes the same string that equals compares, so equal beans share a hash and behave as
     * HashMap or HashSet keys.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString(){
        return "ThemeBean{" +
                "themeId=" + themeId +
                '}';
    }
}
