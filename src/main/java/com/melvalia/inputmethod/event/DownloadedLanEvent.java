/*
 * Reports a finished language download. EventDispatcher receives it as a sticky event, removes it,
 * and calls onReset only when updateKeyboard is true.
 */
package com.melvalia.inputmethod.event;

/**
 * download 某个语言完成
 */
public class DownloadedLanEvent {

    public String lan;

    public boolean updateWordLib;

    public boolean updateKeyboard;

    //标识符
    public String tag;


    @Override
    public String toString() {
        return "DownloadedLanEvent{" +
                "lan='" + lan + '\'' +
                ", isUpdateWordLib=" + updateWordLib +
                ", isUpdateKeyboard=" + updateKeyboard +
                ", tag='" + tag + '\'' +
                '}';
    }
}
