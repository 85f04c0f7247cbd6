/*
 * Contract each function sub-panel implements so FunctionPanelController can route back presses to
 * it and collapse, reset, destroy and theme it.
 */
package com.melvalia.inputmethod.keyboard.function;

import android.support.annotation.NonNull;

public interface FunctionSubPanel {
    /**
     * 是否拦截返回事件
     */
    boolean handleBack();

    /**
     * 回退到该面板时调用
     */
    void collapse();

    /**
     * 关闭功能面板时调用
     */
    void reset();

    /**
     * 销毁面板时调用
     */
    void destroy();

    /**
     * Called from updateTheme with one shared provider whenever the theme is refreshed.
     */
    void applyTheme(@NonNull FunctionThemeProvider themeProvider);
}
