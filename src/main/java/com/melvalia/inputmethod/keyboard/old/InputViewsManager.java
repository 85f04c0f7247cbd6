/*
 * Holds only an enum naming which input panel is showing: keyboard, expression, skins, settings or
 * custom sound.
 */
package com.melvalia.inputmethod.keyboard.old;

public class InputViewsManager{

    public static enum INPUTVIEW_STATE{
        /**
         * View当前为显示状态
         */
        KEYBOARD_VIEW_SHOWN,
        EXPRESSION_VIEW_SHOWN,
        SKINS_VIEW_SHOWN,
        SETTING_VIEW_SHOWN,
        CUSTOM_SOUND_VIEW_SHOWN
    }

}
