/*
 * Serializable holder for a named theme category, with a flat list of themes and a list of theme
 * lists.
 */
package com.melvalia.inputmethod.keyboard.theme;

import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;

import java.io.Serializable;
import java.util.List;

public class ThemeCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public List<ThemeBean> expList;
	public List<List<ThemeBean>> expPageList;
}
