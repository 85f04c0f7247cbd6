/*
 * Placeholder picture entry holding a preview image URL, a click-through URL and an integer id.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class PlaceHolderPicBean {
	public String previewUrl;//预览图url
	public String goUrl;//点击图片跳转的地址
	public int placeholderpicId;
}
