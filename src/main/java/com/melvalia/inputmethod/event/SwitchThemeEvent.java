/*
 * Describes a theme switch. EventDispatcher acts only when success is true, then removes the
 * sticky event and passes it to onThemeSwitched.
 */
package com.melvalia.inputmethod.event;

/**
 * 主题切换事件
 */
public class SwitchThemeEvent {

    //是否切换成功
    public boolean success;

    //主题Id
    public String themeId;


    public String fromClass;



    @Override
    public String toString() {
        return "SwitchThemeEvent{" +
                "isSuccess=" + success +
                ", themeId='" + themeId + '\'' +
                ", fromClass='" + fromClass + '\'' +
                '}';
    }
}
