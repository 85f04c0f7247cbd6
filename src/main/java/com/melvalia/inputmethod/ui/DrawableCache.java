/*
 * Keeps up to 30 skin drawables in an LRU cache keyed by the character string, and loads any miss
 * from the IniConfig given at construction. getDrawable checks the cache first and calls
 * loadDrawable only on a miss. loadDrawable stores only non-null results, so a lookup that finds
 * nothing is repeated on every call.
 */
package com.melvalia.inputmethod.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;

public class DrawableCache {
	private static String TAG = "e";

	private LruCache<String, Drawable> cache = new LruCache<String, Drawable>(30);
	private IniConfig config;

	public DrawableCache(IniConfig config) {
		this.config = config;
	}

	public final void clear() {
		cache.evictAll();
	}

	public Drawable getDrawable(String curChar) {
		return getDrawable(curChar, null);
	}

	/**
	 * The cache key is curChar alone, so a cached drawable is returned whatever keyList is passed.
	 */
	public Drawable getDrawable(String curChar, String keyList) {
		Drawable value = cache.get(curChar);
		if(value != null) {
			return value;
		}

		return loadDrawable(curChar, keyList, config, cache);
	}

	private Drawable loadDrawable(String curChar, String keyList, IniConfig config, LruCache<String, Drawable> cache) {
		if(TextUtils.isEmpty(curChar)) {
			return null;
		}

		Drawable d = null;

		// A null, empty or "ICONS" keyList reads section ICONS. "ICON" reads ICON with a null
		// fallback. Any other keyList leaves d null, so nothing is cached or returned.
		if(TextUtils.isEmpty(keyList) || keyList.equals("ICONS")) {
			d = SkinDrawables.getDrawable(config, curChar, "ICONS");
		} else if("ICON".equals(keyList)) {
			d = SkinDrawables.getDrawableOr(config, curChar, "ICON", null);
		}

		if(d != null) {
			cache.put(curChar, d);
		}

		return d;
	}
}
