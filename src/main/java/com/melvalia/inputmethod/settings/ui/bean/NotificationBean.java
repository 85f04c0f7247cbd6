/*
 * Fields for one message: code, title, content, resource, update time text and a picture URL, all
 * strings.
 */
package com.melvalia.inputmethod.settings.ui.bean;

/**
 * 推送消息
 */
public class NotificationBean {
    public String code;
    public String title;
    public String content;
    public String resource;
    public String updateTime;//更新时间
    public String showPicUrl;
}
