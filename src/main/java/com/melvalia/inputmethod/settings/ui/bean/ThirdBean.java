/*
 * Public-field holder pairing a version string with a file URL.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class ThirdBean {
	public String version;
	public String fileUrl;

}
