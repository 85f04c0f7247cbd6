/*
 * Resolves popup display settings for each skin section and caches them. A default style is built
 * from the screen's short side and the template skin's PopupBG images, then cloned for each new
 * section. The clone is overlaid by the template skin, the popup skin and the current keyboard
 * skin in that order, with later layers overriding earlier ones. The popup layer is skipped when
 * its name equals the template's. The keyboard layer is skipped when a popup skin is given and
 * shares the keyboard skin's name. Results go into a 20-entry MemoryTrimCache keyed by section
 * name.
 */
package com.melvalia.inputmethod.ui.manager;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.melvalia.inputmethod.keyboard.cache.MemoryTrimCache;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager2;

public class PopupStyleManager {
	private static PopupStyleManager instance;

	private MemoryTrimCache<String, PopupStyle> cache;

	private PopupStyle defaultStyle;

	public static class PopupStyle implements Cloneable {
		public String name;

		public int offset;
		public Rect paddings;
		public int minHeight;
		public int minWidth;
		public int alpha;

		public int delayBeforeShow;
		public int delayBeforeHide;

		public Drawable backgroundImage;
		public Drawable backgroundImage2;

		/**
		 * A shallow copy that shares the paddings Rect and both drawables with its source.
		 * Replacing fields leaves the default untouched, but mutating those shared objects would
		 * alter the default as well.
		 */
		@Override
		public Object clone() {
			PopupStyle o = null;
			try {
				o = (PopupStyle) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			return o;
		}
	}

	private PopupStyleManager() {
		cache = new MemoryTrimCache<>(20);

		int shortSide = AppConfig.getShortSideSize();

		PopupStyle defaultStyle = new PopupStyle();
		// With a short side of 1080 px, the offset is -216 and both minimums are 270.
		defaultStyle.offset = (int) (-0.2f * shortSide);
		defaultStyle.paddings = SkinDrawables.EMPTY_RECT;
		defaultStyle.minHeight = defaultStyle.minWidth = (int) (0.25f * shortSide);
		defaultStyle.alpha = -1;
		defaultStyle.delayBeforeShow = 70;
		defaultStyle.delayBeforeHide = 60;

		this.defaultStyle = defaultStyle;

		loadBackgrounds();
	}

	public static PopupStyleManager getInstance() {
		if (instance == null) {
			instance = new PopupStyleManager();
		}

		return instance;
	}

	/**
	 * Empties the cached styles and rereads the template images. The short-side values in the
	 * default style are not recomputed.
	 */
	public void reload() {
		clearCache();
		loadBackgrounds();
	}

	public void trimCache(int level) {
		cache.trimMemory(level);
	}

	public void clearCache() {
		cache.clear();
	}

	/**
	 * These two images become the fallback backgrounds for every section.
	 */
	private void loadBackgrounds() {
		IniConfig curSkin = ThemeManager2.getInstance().getTemplateSkin();

		defaultStyle.backgroundImage = SkinDrawables.getDrawable(curSkin, "PopupBG", "BG_IMAGE");
		defaultStyle.backgroundImage2 = SkinDrawables.getDrawable(curSkin, "PopupBG", "BG_IMAGE2");
	}

	/**
	 * The cache key is sectionName only, so a hit is returned whatever popupSkin is passed.
	 */
	public PopupStyle getStyle(String sectionName, IniConfig popupSkin) {
		PopupStyle style = cache.get(sectionName);
		if (style == null) {
			PopupStyle defaultPopupStyle = this.defaultStyle;
			style = (PopupStyle) defaultPopupStyle.clone();
			style.name = sectionName;

			IniConfig templateSkin = ThemeManager2.getInstance().getTemplateSkin();
			// The template layer falls back to the default's values. Later layers pass style
			// itself as the fallback, so keys they lack keep the values already applied.
			style = applySection(style, defaultPopupStyle, sectionName, templateSkin);

			if (popupSkin != null) {
				String popupName = popupSkin.getName();
				String fallbackName = templateSkin.getName();

				if (!TextUtils.equals(popupName, fallbackName)) {
					style = applySection(style, style, sectionName, popupSkin);
				}
			}

			IniConfig keyboardSkin = ThemeManager2.getInstance().getCurrentThemeSkin();

			// Applied when there is no popup skin, or when the keyboard skin's name differs from
			// it. A null keyboardSkin makes applySection return style unchanged.
			if (popupSkin == null || keyboardSkin != null && !TextUtils.equals(popupSkin.getName(), keyboardSkin.getName())) {
				style = applySection(style, style, sectionName, keyboardSkin);
			}

			cache.put(sectionName, style);
		}

		return style;
	}

	/**
	 * Returns style unchanged for a null skin. PADDINGS falls back to EMPTY_RECT on every layer
	 * rather than to defaultPopupStyle, so a later skin without PADDINGS resets an earlier one.
	 */
	private PopupStyle applySection(PopupStyle style, PopupStyle defaultPopupStyle, String sectionName, IniConfig curSkin) {
		if (curSkin == null) {
			return style;
		}

		int shortSide = AppConfig.getShortSideSize();

		style.offset = SkinDrawables.getScreenInt(curSkin, sectionName, "OFFSET", shortSide, defaultPopupStyle.offset);

		style.paddings = SkinDrawables.getRect(curSkin, sectionName, "PADDINGS", shortSide, SkinDrawables.EMPTY_RECT);

		style.minHeight = SkinDrawables.getScreenInt(curSkin, sectionName, "MIN_HEIGHT", shortSide, defaultPopupStyle.minHeight);

		style.minWidth = SkinDrawables.getScreenInt(curSkin, sectionName, "MIN_WIDTH", shortSide, defaultPopupStyle.minWidth);

		style.alpha = SkinDrawables.getIntWithFallback(curSkin, sectionName, "ALPHA", defaultPopupStyle.alpha);

		style.delayBeforeShow = SkinDrawables.getIntWithFallback(curSkin, sectionName, "DELAY_BEFORE_SHOW", defaultPopupStyle.delayBeforeShow);

		style.delayBeforeHide = SkinDrawables.getIntWithFallback(curSkin, sectionName, "DELAY_BEFORE_HIDE", defaultPopupStyle.delayBeforeHide);

		// BG_IMAGE2 is read only when the section has BG_IMAGE, so a section with only a second
		// image changes nothing. A missing image keeps what style already had.
		Drawable bg1 = SkinDrawables.getDrawable(curSkin, sectionName, "BG_IMAGE");
		if (bg1 != null) {
			style.backgroundImage = bg1;

			Drawable bg2 = SkinDrawables.getDrawable(curSkin, sectionName, "BG_IMAGE2");
			if (bg2 != null) {
				style.backgroundImage2 = bg2;
			}
		}

		if (style.backgroundImage == null) {
			if (defaultPopupStyle.backgroundImage != null) {
				style.backgroundImage = defaultPopupStyle.backgroundImage;
			}
		}

		if (style.backgroundImage2 == null) {
			if (defaultPopupStyle.backgroundImage2 != null) {
				style.backgroundImage2 = defaultPopupStyle.backgroundImage2;
			}
		}

		return style;
	}
}
