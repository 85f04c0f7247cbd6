package com.melvalia.inputmethod.settings.ui.bean;

/**
 * Holds resource ids, not text, so the strings are resolved when shown.
 */
public class FunctionBean {
	public int nameResId;//名称资源Id
	public int descpResId;//内容资源Id
	public int type;//种类
	public boolean isSelected;//是否被选中
}
