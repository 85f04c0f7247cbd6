/*
 * Tints theme images during theme installation. installTheme reads the theme's phoneTheme.ini and
 * the cache directory's theme_config.ini, then takes the comma-separated names under
 * Images_Render/IMAGES. For each name that has a COLOR value, it looks up the target image names
 * in theme_config.ini. It passes those targets, the parsed color and the caller's tintRgb to
 * IconTinter.tintIcons. When StopWatch.enabledFlag is "true", a stopwatch times the whole run.
 */
package com.melvalia.inputmethod.ui;

import android.text.TextUtils;

import com.melvalia.inputmethod.theme.IconTinter;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.ui.manager.CandidateColor;
import com.melvalia.inputmethod.util.StopWatch;

import java.io.File;
import java.io.FileNotFoundException;

public class ThemeInstaller {

	private static ThemeInstaller instance;

	public static ThemeInstaller getInstance() {
		if(instance == null) {
			synchronized(ThemeInstaller.class) {
				if(instance == null) {
					instance = new ThemeInstaller();
				}
			}
		}

		return instance;
	}

	private ThemeInstaller() {}

	public void installTheme(String themeId, int tintRgb) {
		StopWatch watch = null;
		if("true".equals(StopWatch.enabledFlag)) {
			watch = new StopWatch("installSkinTheme");
			watch.start();
		}

		try {
			IniConfig phoneTheme = loadIniFile(ThemeManager2.getInstance().getThemePath(themeId) + "phoneTheme.ini");
			IniConfig themeConfig = loadIniFile(ThemeManager2.getInstance().getCacheDir() + "theme_config.ini");

			if(phoneTheme != null) {
				String needRenderImgs = SkinDrawables.getString(phoneTheme, "Images_Render", "IMAGES", null);
				if(needRenderImgs != null) {
					// Entries are trimmed. A name with no COLOR or no targets is skipped, and the
					// loop carries on.
					String[] imgList = needRenderImgs.split(",");

					String baseDir = ThemeManager2.getInstance().getBaseDir();
					String resourcePath = ThemeManager2.getInstance().getResourcePath(themeId);

					for(String curImg : imgList) {
						curImg = curImg.trim();

						String hsvColor = SkinDrawables.getString(phoneTheme, curImg, "COLOR", null);

						if(TextUtils.isEmpty(hsvColor)) {
							continue;
						}

						String[] targets = loadImageNames(themeConfig, curImg);
						if(targets == null || targets.length <= 0) {
							continue;
						}

						// Parsed through Long.decode, so hex forms such as "0xFF336699"
						// (4281558681) fit and truncate to the ARGB int -13408615.
						int color = CandidateColor.parseColor(hsvColor);
						// A FileNotFoundException for one name is printed and the loop moves to
						// the next name. Any other exception reaches the outer catch and ends the
						// whole loop.
						try {
							IconTinter.tintIcons(baseDir, resourcePath, targets, tintRgb, color);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if(watch != null) {
			watch.stopWithComment("ThemeInstallService -> installSkinTheme() -> renderImages");
		}
	}



	/**
	 * Returns the trimmed parts of the section's IMAGES value, or null when the key is absent.
	 */
	private String[] loadImageNames(IniConfig themeConfig, String name) {
		String icons = themeConfig.getValue(name, "IMAGES");

		String[] items = null;

		if(icons != null) {
			items = icons.split(",");
			for(int i = 0; i < items.length; ++i) {
				items[i] = items[i].trim();
			}
		}

		return items;
	}



	/**
	 * A path that does not exist yields null rather than reaching the parser.
	 */
	private IniConfig loadIniFile(String path) {
		if(!new File(path).exists()) {
			return null;
		}

		return IniConfig.KeyboardConfigParser.parse(path);
	}
}
