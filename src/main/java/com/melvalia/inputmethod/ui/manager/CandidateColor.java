/*
 * Holds one candidate-area color, computed when the singleton is created and again on each
 * loadColor call. Theme id "-1000", or any id starting with "c", gives black. Otherwise the
 * theme's phoneSkin.ini supplies CandidateIMEFunctionView's ICON_COLOR, falling back to the
 * CandidateWordView text color.
 */
package com.melvalia.inputmethod.ui.manager;

import android.content.Context;
import android.graphics.Color;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.keyboard.old.KeyboardStyleManager;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.ThemeManager2;

import java.io.File;

public class CandidateColor {
	private static final String TAG = "a";

	private static CandidateColor instance;

	private Context context;

	private int color;

	private CandidateColor(Context context) {
		this.context = context;
		loadColor();
	}

	/**
	 * Created lazily with the application object returned by HitapApp.initConfig, so the first
	 * call also loads the color.
	 */
	public static CandidateColor getInstance() {
		if(instance == null) {
			HitapApp app = HitapApp.initConfig();
			instance = new CandidateColor(app);
		}

		return instance;
	}

	public void loadColor() {
		String themeId = KeyboardProperties.ThemeId.getValue();

		if ("-1000".equals(themeId) || themeId.startsWith("c")) {
			color = Color.BLACK;
		} else {
			String skinFilePath = ThemeManager2.getInstance().getResourcePath(themeId) + "phoneSkin.ini";

			// When phoneSkin.ini is absent, color keeps its previous value, which is 0 on the
			// first load.
			if (new File(skinFilePath).exists()) {
				IniConfig skin = ThemeManager2.getInstance().loadSkinFromPath(skinFilePath);

				String iconColor = skin.getValue("CandidateIMEFunctionView", "ICON_COLOR");

				if (iconColor == null) {
					color = KeyboardStyleManager.getTextColor(skin, "CandidateWordView", "TEXT_STYLE");
				} else {
					color = parseColor(iconColor);
				}
			}
		}
	}

	/**
	 * Returns Integer.MIN_VALUE for null. Long.decode accepts values beyond int range, so
	 * "0xFF000000" becomes 4278190080 and intValue keeps the low 32 bits as -16777216.
	 */
	public static int parseColor(String str) {
		return str != null ? Long.decode(str).intValue() : Integer.MIN_VALUE;
	}
}
