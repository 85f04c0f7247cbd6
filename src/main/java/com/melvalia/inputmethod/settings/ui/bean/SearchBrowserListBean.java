/*
 * Search entry fields: hint text, browser id and package name, all strings and null until set.
 */
package com.melvalia.inputmethod.settings.ui.bean;

/**
 * 搜索引擎返回的json
 */
public class SearchBrowserListBean {
    public String hint;  // 搜索框hint
    public String browserId; // 浏览器对应id
    public String packageName;  // 浏览器包名
}
