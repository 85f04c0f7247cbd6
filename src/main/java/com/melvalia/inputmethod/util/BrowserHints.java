/*
 * Tells whether an input field's hint equals the known hint string for the given browser package.
 * Unknown packages, and known ones whose resource string is empty, return false.
 */
package com.melvalia.inputmethod.util;

import android.content.Context;
import android.text.TextUtils;

import com.melvalia.inputmethod.HitapApp;
import com.hitap.inputmethod.R;

public class BrowserHints{

	public static boolean isBrowserHintMatch(String curHost, String curHint) {
		Context context = HitapApp.initConfig();
		String strHint = "";
		if ("com.UCMobile.intl".equals(curHost)) {
			strHint = context.getResources().getString(R.string.hint_text_uc);
		} else if ("com.opera.browser".equals(curHost)) {
			strHint = context.getResources().getString(R.string.hint_text_opera);
		} else if ("com.android.chrome".equals(curHost)) {
			strHint = context.getResources().getString(R.string.hint_text_chrome);
		} else if ("org.mozilla.firefox".equals(curHost)) {
			strHint = context.getResources().getString(R.string.hint_text_firefox);
		} else if ("com.opera.mini.native".equals(curHost)) {
			strHint = context.getResources().getString(R.string.hint_text_opera_mini);
		} else if ("com.android.browser".equals(curHost)) {
			strHint = context.getResources().getString(R.string.hint_text_opera);
		}

		if (!TextUtils.isEmpty(strHint)) {
			return strHint.equals(curHint);
		}
		return false;
	}

}
