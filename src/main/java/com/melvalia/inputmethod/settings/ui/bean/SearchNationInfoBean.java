/*
 * Holds an engine id, an engine URL and a switchSearchEntry string, all null until assigned.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class SearchNationInfoBean {
	public String engineId;
	public String engineUrl;
	public String switchSearchEntry;
}
