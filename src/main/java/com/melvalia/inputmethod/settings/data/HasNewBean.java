/*
 * Plain data holder with public fields and string constants for the skin and sound kinds, with no
 * behavior besides toString.
 */
package com.melvalia.inputmethod.settings.data;

/**
 * 是否有新数据
 *
 */
public class HasNewBean {

    /**
     * 名称：皮肤，语音
     */
    public static final String NAME_SKIN = "skin";

    public static final String NAME_SOUND = "sound";

    /**
     * 最后一条数据的时间
     */
    public long date;
    /**
     * 是否有新数据
     */
    public boolean hasNew;

    /**
     * 名字:具体参考NAME_SKIN
     */
    public String name;


    @Override
    public String toString() {
        // Prints name, date and hasNew in that order, with name in single quotes.
        return "HasNewBean{" +
                "name='" + name + '\'' +
                ", date=" + date +
                ", hasNew=" + hasNew +
                '}';
    }
}
