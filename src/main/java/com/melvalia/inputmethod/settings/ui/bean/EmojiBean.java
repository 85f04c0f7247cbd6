/*
 * Holder for an emoji package's download address and version, both strings.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class EmojiBean {
	public String fileUrl;//下载地址
	public String version;//版本号
}
