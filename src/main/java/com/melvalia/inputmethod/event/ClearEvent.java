package com.melvalia.inputmethod.event;

/**
 * 清除数据历史事件
 */
public class ClearEvent {

    //标志位
    public String tag;

    //是否清除全部数据
    public boolean clearAll;
}
