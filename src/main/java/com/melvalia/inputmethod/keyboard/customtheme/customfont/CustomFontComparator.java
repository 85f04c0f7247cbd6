/*
 * Orders CustomFontBean values for the font list: system-type fonts first, then default-type
 * fonts, then fonts in the DOWNLOADED state with the most recent downloadTime first, then all the
 * rest. Within the system, default and remaining groups, ties are broken by fontId in ascending
 * order. The raw compare casts both arguments, so anything that is not a CustomFontBean raises
 * ClassCastException.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customfont;

import java.util.Comparator;

public class CustomFontComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareFonts((CustomFontBean) lhs, (CustomFontBean) rhs);
	}

	/**
	 * 排序：系统字体>默认字体>已下载完成的字体>其他
	 */
	public int compareFonts(CustomFontBean lhs, CustomFontBean rhs) {

		if (lhs.fontType == CustomFontBean.FONT_SYSTEM_TYPE && rhs.fontType != CustomFontBean.FONT_SYSTEM_TYPE) {
			return -1;
		}
		if (lhs.fontType != CustomFontBean.FONT_SYSTEM_TYPE && rhs.fontType == CustomFontBean.FONT_SYSTEM_TYPE) {
			return 1;
		}
		//都是系统字体的情况
		if (lhs.fontType == CustomFontBean.FONT_SYSTEM_TYPE && rhs.fontType == CustomFontBean.FONT_SYSTEM_TYPE) {
			// Ascending fontId by subtraction; example: ids 3 and 7 give -4, so 3 comes first.
			return lhs.fontId - rhs.fontId;
		}

		if (lhs.fontType == CustomFontBean.FONT_DEFAULT_TYPE && rhs.fontType != CustomFontBean.FONT_DEFAULT_TYPE) {
			return -1;
		}
		if (lhs.fontType != CustomFontBean.FONT_DEFAULT_TYPE && rhs.fontType == CustomFontBean.FONT_DEFAULT_TYPE) {
			return 1;
		}
		//都是默认字体
		if (lhs.fontType == CustomFontBean.FONT_DEFAULT_TYPE && rhs.fontType == CustomFontBean.FONT_DEFAULT_TYPE) {
			return lhs.fontId - rhs.fontId;
		}

		// Reached only when neither bean is system or default type.
		if (lhs.state == CustomFontBean.DOWNLOADED && rhs.state != CustomFontBean.DOWNLOADED) {
			return -1;
		}
		if (lhs.state != CustomFontBean.DOWNLOADED && rhs.state == CustomFontBean.DOWNLOADED) {
			return 1;
		}
		//已经下载好的字体按照下载时间排序
		if (lhs.state == CustomFontBean.DOWNLOADED && rhs.state == CustomFontBean.DOWNLOADED) {
			// The arguments are swapped for newest-first order; example: times 200 and 100 put the
			// 200 bean first.
			return Long.compare(rhs.downloadTime, lhs.downloadTime);
		}
		// Fonts that are neither downloaded nor system or default type fall back to ascending
		// fontId.
		return lhs.fontId - rhs.fontId;
	}
}
