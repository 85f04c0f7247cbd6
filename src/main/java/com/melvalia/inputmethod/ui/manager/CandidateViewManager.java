/*
 * Builds KeyTheme objects for candidate views, caches them by section name, and coordinates the
 * clearing of skin-related caches. getView returns a cached theme or asks the inner loader. The
 * loader reads cands.ini and the KeyboardStyleManager, and it scales only the word view by the
 * text-size setting. Static state is shared by resetAll, trimMemory and reset, which clear these
 * caches to different depths. That state is the instance, the ThemeManager2 reference and a
 * DrawableCache built lazily from image_config.ini.
 */
package com.melvalia.inputmethod.ui.manager;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.support.annotation.Nullable;

import com.melvalia.inputmethod.keyboard.old.KeyboardStyleManager;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.property.IntegerProperty;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.ui.DrawableCache;
import com.melvalia.inputmethod.ui.KeyTheme;

import java.util.HashMap;
import java.util.Observable;

public final class CandidateViewManager extends Observable {

	private static final String TAG = "b";
	private static Context context;

	/**
	 * Indexed by the value getWordTextSize returns, so valid sizes are 0 to 7; for example, size 4
	 * gives 0.76.
	 */
	public static final double SCALES[] = {
			0.64, 0.67, 0.7, 0.73, 0.76, 0.81, 0.86, 0.91
	};

	private volatile static CandidateViewManager instance;
	private static ThemeManager2 settings;

	private static DrawableCache imageCache;

	private CandidateViewLoader loader;
	private HashMap<String, KeyTheme> views;

	private CandidateViewManager(Context context) {
		CandidateViewManager.context = context;
		loader = new CandidateViewLoader();
		settings = ThemeManager2.getInstance();
		views = new HashMap<>();
	}

	/**
	 * The context from the first call is kept in a static field; later calls ignore their
	 * argument.
	 */
	public static CandidateViewManager getInstance(Context context) {
		if (instance == null) {
			synchronized (CandidateViewManager.class) {
				if (instance == null) {
					instance = new CandidateViewManager(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Built on first use from image_config.ini and otherwise reused. If that skin can't be loaded,
	 * it throws RuntimeException instead of returning null.
	 */
	@Nullable
	public static DrawableCache getImageCache() {
		if (imageCache == null) {
			synchronized (DrawableCache.class) {
				if (imageCache == null) {
					IniConfig iniFile = ThemeManager2.getInstance().loadSkin("image_config.ini");
					if (iniFile == null) {
						throw new RuntimeException("can't load inifile");
					}

					imageCache = new DrawableCache(iniFile);
				}
			}
		}

		return imageCache;
	}

	/**
	 * Both checks are false until getInstance has run, because settings is assigned in the
	 * constructor. Afterwards this does a forced reset and then clears ThemeManager2's skin cache.
	 */
	public static void resetAll(boolean force) {
		if (instance != null) {
			instance.reset(force, false);
		}

		if (settings != null) {
			settings.clearSkinCache();
		}
	}

	public static void trimMemory(int level) {
		if (instance != null) {
			instance.trimCaches(level);
		}

		if (settings != null) {
			settings.evictSkinAt(level);
		}
	}

	/**
	 * Cached KeyThemes are always dropped. force also discards the image cache, which
	 * getImageCache rebuilds on next use, and clears the KeyboardStyleManager and SkinDrawables
	 * caches.
	 */
	public void reset(boolean force, boolean forced) {
		if (views != null) {
			views.clear();
		}

		if (force) {
			if (imageCache != null) {
				imageCache.clear();
				imageCache = null;
			}

			refreshKeyboard();

			SkinDrawables.clearCache();
		}
	}

	private void trimCaches(int level) {
		getKeyboardSettings().trimCaches(level);
		SkinDrawables.trimCache(level);
		// For example, level 80 (TRIM_MEMORY_COMPLETE) does a full forced reset. Level 40
		// (TRIM_MEMORY_BACKGROUND) drops only the image cache. Lower running levels only trim the
		// style and drawable caches.
		if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			resetAll(true);
		} else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
			if (imageCache != null) {
				imageCache.clear();
				imageCache = null;
			}
		}
	}

	/**
	 * Only successful loads are cached, so a name that fails is tried again on each call and
	 * returns null.
	 */
	public KeyTheme getView(String name) {
		KeyTheme view = views.get(name);
		if (view != null) {
			return view;
		}

		loader.setName(name);

		if (loader.load()) {
			view = loader.getView();
			views.put(name, view);
		}

		return view;
	}

	/**
	 * Seeds pref_word_text_size once from the older pref_text_size. Values of 1 or more are raised
	 * by 3 (2 becomes 5), lower values are copied, and with neither setting present it defaults to
	 * 4.
	 */
	private int getWordTextSize() {
		IntegerProperty property = DefaultProperties.pref_word_text_size;

		if (!property.contains()) {
			IntegerProperty fontSize = DefaultProperties.pref_text_size;
			if (fontSize.contains()) {
				int value = fontSize.getValue();
				if (value >= 1) {
					value += 3;
					property.setValueAndNoCommit(value);
				} else {
					property.setValueAndNoCommit(value);
				}
			} else {
				property.setValueAndNoCommit(4);
			}

			property.apply();
		}

		return property.getValue();
	}

	private KeyboardStyleManager getKeyboardSettings() {
		return KeyboardStyleManager.getInstance();
	}

	private void refreshKeyboard() {
		if (getKeyboardSettings() != null) {
			getKeyboardSettings().clearCaches();
		}
	}

	/**
	 * One reusable loader. getView is meaningful only after load returned true, since a failed
	 * load leaves the previous view in place.
	 */
	private class CandidateViewLoader {
		private String name;
		private KeyTheme view;

		public void setName(String name) {
			this.name = name;
		}

		public boolean load() {
			if (name == null) {
				return false;
			}

			boolean success = false;

			IniConfig themeSkin = settings.loadSkin("cands.ini");
			if (themeSkin != null) {
				KeyboardStyleManager styleManager = getKeyboardSettings();
				if (styleManager != null) {
					KeyTheme.KeyScale keyScale = new KeyTheme.KeyScale();
					// Only CandidateWordView takes a text-size scale; every other view gets 0.0.
					if ("CandidateWordView".equals(name)) {
						int sizeIndex = getWordTextSize();
						keyScale.value = SCALES[sizeIndex];
					} else {
						keyScale.value = 0.0;
					}

					view = new KeyTheme(themeSkin, styleManager, name, keyScale);
					success = true;
				}
			}

			return success;
		}

		public KeyTheme getView() {
			return view;
		}
	}
}
