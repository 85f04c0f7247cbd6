/*
 * Builds Key objects for keyboard rows from skin sections. Each key merges a cached per-section
 * template, the section's own attributes, the current theme skin's overrides and the row's
 * defaults. createKey drives the pipeline: resolveKey clones a template from KeyCache and overlays
 * attributes through applyKeyAttributes, then the layout, background and foreground steps fill in
 * what the section leaves unset. Text, shadow and key styles are built lazily and cached in maps
 * keyed by the theme key plus the style name, so each theme gets its own entries. All caches are
 * static and shared through the singleton, and release() drops them so the next getInstance
 * rebuilds everything.
 */
package com.melvalia.inputmethod.keyboard;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.melvalia.inputmethod.constant.ScreenSize;
import com.melvalia.inputmethod.engine.EngineCodes;
import com.melvalia.inputmethod.theme.ThemeReader;
import com.melvalia.inputmethod.theme.ThemeStorage;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.style.PopupBackgroundPool;
import com.melvalia.inputmethod.util.Skin;
import com.melvalia.inputmethod.util.TextTokenizer;

import java.util.HashMap;
import java.util.Iterator;

public class KeyPool {
	
	/**
	 * Suggestion states a key can show: NONE plus three levels. The default key therefore keeps
	 * values().length - 1 = 3 suggested backgrounds, one per LEVEL.
	 */
	public enum SuggestLevel {
		NONE,
		LEVEL1, 
		LEVEL2, 
		LEVEL3
	}
	
	private static final String TAG = KeyPool.class.getSimpleName();
	/**
	 * Single shared pool; the style and key caches below are static too, so release() resets them
	 * together with it.
	 */
	private static KeyPool instance;
	private Skin skin;
	private static TextStyleCache textStyleCache;
	private static ShadowStyleCache shadowStyleCache;
	private static KeyStyleCache keyStyleCache;
	//弹出键盘背景
	private static PopupBackgroundPool popupBgCache;
	private static KeyCache keyCache;

	/**
	 * Creates the pool on the first call only. Later calls keep the existing caches but swap in
	 * the given skin, which the inner caches read whenever they build a missing entry.
	 */
	public static KeyPool getInstance(Skin skin) {
		if(instance == null) {
			instance = new KeyPool(skin);
		}
		instance.skin = skin;
		
		return instance;
	} 

	private KeyPool(Skin skin) {
		this.skin = skin;
		// Order matters here. KeyStyleCache's default style takes the default text and shadow
		// styles, and KeyCache's default key looks up key styles and popup backgrounds, so each
		// cache must exist before the one that reads it.
		textStyleCache = new TextStyleCache();
		shadowStyleCache = new ShadowStyleCache();
		keyStyleCache = new KeyStyleCache();
		popupBgCache = PopupBackgroundPool.getInstance(this.skin);
		keyCache = new KeyCache();
	}

	public Skin getSkin() {
		return skin;
	}

	/**
	 * Zeroes the runtime label offsets on every cached key style; does nothing once release() has
	 * cleared the cache.
	 */
	public void resetKeyStyles() {
		if(keyStyleCache != null) {
			keyStyleCache.resetOffsets();
		}
	}

	/**
	 * left and top are the key's pixel position and are passed through to applyKeyLayout. The
	 * template key is resolved first and the row-level steps run after it, so a row default only
	 * fills in an attribute that the key's own section does not name.
	 */
	public Key createKey(KeyRow keyRow, KeyRow.KeyRowParams param, int left, int top, String keyName, Skin tSkin) {
		Key newKey = loadKey(tSkin, keyName);
		
		newKey = applyKeyLayout(newKey, keyRow, param, left, top, keyName, tSkin);
		newKey = applyBackground(newKey, keyRow, keyName, tSkin);
		newKey = applyPopupBg(newKey, keyRow, keyName, tSkin);
		newKey = applyPopupFg(newKey, keyRow, keyName, tSkin);
		newKey = applyFg(newKey, keyRow, keyName, tSkin);
		
		// A key is registered only once per row params. On first registration its gap is replaced
		// by param.horizontalGap, so the H_GAP value read in applyKeyLayout remains only when the
		// list already contained the key.
		if(!param.getKeys().contains(newKey)) {
			param.getKeys().add(newKey);
			newKey.horizontalGap = param.horizontalGap;
			
			// The first input-code key registered fixes the row's base key size; hasBaseKey stops
			// later keys from replacing it.
			if(EngineCodes.isInputCode(newKey.code) && !param.hasBaseKey) {
				param.baseKeyHeight = newKey.height;
				param.baseKeyWidth = newKey.width;
				param.hasBaseKey = true;
			}
		}
		
		return newKey;
	}
	
	public KeyStyle getKeyStyle(String keystyle) {
		return keyStyleCache == null ? null : keyStyleCache.getStyle(keystyle);
	}
	
	/**
	 * The attribute holds a style name, not the style itself. _default is returned when the
	 * attribute is absent, after release(), or when the cache gives no style.
	 */
	public TextStyle getTextStyle(Skin skin,String name, String attr, TextStyle _default) {
		String tmp = ThemeReader.getString(skin, name, attr, null);
		
		if(tmp != null && textStyleCache != null) {
			TextStyle tStyle = textStyleCache.getStyle(tmp);
			_default = tStyle == null ? _default : tStyle;
		}
		
		return _default;
	}
	
	public static int getTextColor(Skin skin, String name, String key) {
		String textStyle = ThemeReader.getString(skin, name, key, null);
		// Integer.MIN_VALUE marks 'no color'. It is returned when the section names no text style
		// or when that style has no TEXT_COLOR.
		return textStyle == null ? Integer.MIN_VALUE : ThemeReader.getColor(skin, textStyle, "TEXT_COLOR", Integer.MIN_VALUE);
	}
	
	public ShadowStyle getShadowStyle(Skin skin,String name, String attr, ShadowStyle _default) {
		String tmp = ThemeReader.getString(skin, name, attr, null);
		
		// Unlike getTextStyle, a found style name always replaces _default with whatever the
		// shadow cache returns.
		if(tmp != null && shadowStyleCache != null) {
			_default = shadowStyleCache.getStyle(tmp);
		}
		
		return _default;
	}
	
	/**
	 * An empty or absent attribute gives a fresh clone of _default. Otherwise the result is the
	 * named template from KeyCache, which is null when the skin has no such section.
	 */
	private Key getKeyTemplate(Skin skin,String name, String attr, Key _default) {
		String tmp = ThemeReader.getString(skin, name, attr, null);
		if(TextUtils.isEmpty(tmp)) {
			return (Key) _default.clone();
		}else {
			return keyCache.getKey(tmp);
		}
	}
	
	/**
	 * Returns null when the attribute is missing. Each comma-separated token names a key template;
	 * an empty token reuses _default itself rather than a copy, and applyFgStyles leaves it
	 * unchanged because the name is empty.
	 */
	private Key[] getKeyArray(Skin skin,String name, String attr, Key _default) {
		String tmp = ThemeReader.getString(skin, name, attr, null);
		Key[] keys = null;
		if(tmp != null) {
			TextTokenizer tokenizer = new TextTokenizer(tmp, ',');
			keys = new Key[tokenizer.countTokens()];
			int i = 0;
			Key tKey;
			while(tokenizer.hasMoreTokens()) {
				tmp = tokenizer.nextToken();
				tKey = TextUtils.isEmpty(tmp) ? _default : keyCache.getKey(tmp);
				keys[i++] = applyFgStyles(tKey, tmp, skin);
			}
		}
		
		
		return keys;
	}
	
	/**
	 * Entry point for createKey: resolves the section through its S_KEY template, uses the cache's
	 * default key as the last fallback, and applies attributes.
	 */
	private Key loadKey(Skin skin, String name) {
		return resolveKey(skin, name, keyCache.defaultKey, true);
	}
	
	/**
	 * S_KEY lets a section inherit from another. For section "KeyQ" with S_KEY=Letter, the Letter
	 * template is built and cloned, then KeyQ's own attributes are read with Letter's values as
	 * defaults. Without S_KEY the section is its own template name. With apply false, the uncopied
	 * template (or _default) is returned and nothing is applied.
	 */
	private Key resolveKey(Skin skin, String name, Key _default, boolean apply) {
		String rKey = ThemeReader.getString(skin, name,"S_KEY", name);
		boolean hasKey = skin.hasSection(name);
		Key newKey = keyCache.getKey(rKey);
		
		if(!apply) {
			_default = newKey == null ? _default : newKey;
		}else {
			if(newKey == null) {
				newKey = _default;
			}
			// Cloning keeps the cached template or the shared default key from being modified;
			// newKey stays the source of defaults.
			Key keyCopy = (Key) newKey.clone();
			if(hasKey) {
				applyKeyAttributes(keyCopy, newKey, name, skin, apply);
			}
			// Theme skin overrides are applied last, so they win over both the template and the
			// section.
			_default = applyKeySkin(keyCopy, name, apply);
		}
		
		return _default;
	}
	
	/**
	 * Overlays the current theme skin's section of the same name. The key is passed as its own
	 * default, so any attribute the theme omits keeps its present value.
	 */
	private Key applyKeySkin(Key _default, String name, boolean apply) {
		Skin curSkin = ThemeStorage.getInstance().getThemeSkin();
		if(curSkin != null && curSkin.hasSection(name)) {
			applyKeyAttributes(_default, _default, name, curSkin, apply);
		}
		
		return _default;
	}
	
	/**
	 * row_i and row_j are the left and top coordinates. W and H_GAP are read against the row width
	 * and H against the row height; each falls back to the params' defaults.
	 */
	private Key applyKeyLayout(Key _default, KeyRow keyRow, KeyRow.KeyRowParams param, int row_i, int row_j, String name, Skin skin) {
		int keyRowWidth = keyRow.getWidth();
		int keyRowHeight = keyRow.getHeight();
		
		_default.parentKeyboard = param.parentKeyboard;
		_default.keyRow = keyRow;
		_default.left = row_i;
		_default.top = row_j;
		_default.width = ThemeReader.getDimension(skin, name, "W", keyRowWidth, param.defaultWidth);
		_default.height = ThemeReader.getDimension(skin, name, "H", keyRowHeight, param.defaultHeight);
		_default.horizontalGap = ThemeReader.getDimension(skin, name, "H_GAP", keyRowWidth, param.defaultHorizontalGap);
		
		return _default;
	}

	/**
	 * A BG_IMAGES drawable that loads wins and returns at once. If BG_IMAGES is named but fails to
	 * load, the key keeps its current background and the row background is not used. Only when
	 * BG_IMAGES is absent does the row background replace it.
	 */
	private Key applyBackground(Key _default, KeyRow keyRow, String name, Skin skin) {
		String bg = ThemeReader.getString(skin, name, "BG_IMAGES", (String)null);
		
		if(bg != null) {
			Drawable background = ThemeReader.loadDrawable(skin, bg);
			if(background != null) {
				_default.background = background;
				return _default;
			}
		}

		if(bg == null && keyRow.getKeyBackground() != null) {
			_default.background = keyRow.getKeyBackground();
		}
		
		return _default;
	}
	
	private Key applyPopupBg(Key _default, KeyRow keyRow, String name, Skin skin) {
		// Row popup backgrounds apply only when the section sets no POPUP_BG_STYLE. The second
		// background is replaced only when the row has one; otherwise the key keeps its own.
		if(ThemeReader.getString(skin, name, "POPUP_BG_STYLE",(String) null) == null && keyRow.getPopupBackground() != null) {
				_default.popupBackground = keyRow.getPopupBackground();
				if(keyRow.getPopupSecondBackground() != null) {
					_default.popupSecondBackground = keyRow.getPopupSecondBackground();
				}
		}
		
		return _default;
	}

	/**
	 * Same rule as applyPopupBg: the row's popup foreground style fills in only when the section
	 * names none.
	 */
	private Key applyPopupFg(Key _default, KeyRow keyRow, String name, Skin skin) {
		if(ThemeReader.getString(skin, name, "POPUP_FG_STYLE",(String) null) == null && keyRow.getPopupFgStyle() != null) {
			_default.popupFgStyle = keyRow.getPopupFgStyle();
		}
		
		return _default;
	}
	
	/**
	 * The row's foreground style fills in only when the section has no FG_STYLE.
	 */
	private Key applyFg(Key _default, KeyRow keyRow, String name, Skin skin) {
		if(ThemeReader.getString(skin, name, "FG_STYLE",(String) null) == null && keyRow.getFgStyle() != null) {
			_default.fgStyle = keyRow.getFgStyle();
		}
		
		return _default;
	}
	
	/**
	 * Common attribute pass for both templates and overlays; values missing from the section fall
	 * back to _default. Type 2 keys get linked popup keys only when apply is true, so templates
	 * built by KeyCache (apply false) carry none. Every other type reads modifier and code
	 * attributes.
	 */
	private Key applyKeyAttributes(Key key, Key _default, String name, Skin skin,
			boolean apply) {
		try {
			key.name = name;
			key.type = ThemeReader.getInt(skin, name, "TYPE", _default.type);
			
			key = applyKeyAppearance(key, _default, name, skin);
			
			switch(key.type) {
			case 2:
				if(apply) {
					key = applyLinkedKeys(key, _default, name, skin);
				}
				break;
			default:
				key = applyKeyModifiers(key, _default, name, skin);
				break;
			}
			
		}catch (NullPointerException e) {
			// A NullPointerException while reading leaves the key partly filled; it is logged and
			// the key is still returned.
			e.printStackTrace();
		}
		
		// Codes and the minor label are finished only for skins other than the pool's own.
		// KeyCache templates built from this.skin therefore stay unfinished until an overlay with
		// another skin, such as the theme skin, runs.
		if(!skin.equals(this.skin)) {
			finishKey(key);
		}
		
		return key;
	}
	
	private Key applyKeyModifiers(Key key,Key _default,String name,Skin skin) {
		// Non-linked keys link to themselves.
		key.lKey = key;
		key.modifier = ThemeReader.getBoolean(skin, name, "MODIFIER", _default.modifier);
		key.sticky = ThemeReader.getBoolean(skin, name, "STICKY", _default.sticky);
		key.repeatable = ThemeReader.getBoolean(skin, name, "REPEATABLE", _default.repeatable);
		key.preview = ThemeReader.getBoolean(skin, name, "PREVIEW", _default.preview);
		key.vowel = ThemeReader.getBoolean(skin, name, "VOWEL", _default.vowel);
		key.consonant = ThemeReader.getBoolean(skin, name, "CONSONANT", _default.consonant);
		key.vowelConsonant = ThemeReader.getBoolean(skin, name, "VOWEL_CONSONANT", _default.vowelConsonant);
		key.minorShowAll = ThemeReader.getBoolean(skin, name, "MINOR_SHOW_ALL", _default.minorShowAll);
		key.functionFlag = ThemeReader.getBoolean(skin, name, "FUNCTION_FLAG", _default.functionFlag);
		key.fgFlag = ThemeReader.getInt(skin, name, "FG_FLAG", _default.fgFlag);
		key.sStyle = ThemeReader.getInt(skin, name, "S_STYLE", _default.sStyle);
		key.sStyleFocusIndex = ThemeReader.getInt(skin, name, "S_STYLE_FOCUS_INDEX", _default.sStyleFocusIndex);
		
		key.keyboard = ThemeReader.getString(skin, name, "KEYBOARD", _default.keyboard);
		
		// applyKeyAppearance may already have filled text from TEXT when no label was set. Only a
		// key with no sub-keyboard and no text reads TEXT here, and CODE/CODES are read only when
		// there is still no text.
		if(key.keyboard == null && key.text == null) {
			key.text = ThemeReader.getText(skin, name, "TEXT", _default.text);
		
			if(key.text == null) {
				key.code = ThemeReader.getInt(skin, name, "CODE", _default.code);
				key.codes = getIntArray(skin, name, "CODES", _default.codes);
			}
		}
		
		return key;
	}
	
	/**
	 * Builds the popup variants of a type 2 key. L_KEY names the long-press template and falls
	 * back to a clone of the key itself when unset. S_KEYS, L_KEYS and T_KEYS give comma lists of
	 * keys whose empty entries reuse this key.
	 */
	private Key applyLinkedKeys(Key key, Key _default, String name, Skin skin) {
		
		if(key.type == 2) {
			key.lKey = getKeyTemplate(skin, name, "L_KEY", key);
			key.sFlag = ThemeReader.getInt(skin, name, "S_FLAG", _default.sFlag);
			key.lFlag = ThemeReader.getInt(skin, name, "L_FLAG", _default.lFlag);
			key.tFlag = ThemeReader.getInt(skin, name, "T_FLAG", _default.tFlag);
			key.fFlag = ThemeReader.getInt(skin, name, "F_FLAG", _default.fFlag);
			key.sStyle = ThemeReader.getInt(skin, name, "S_STYLE", _default.sStyle);
			key.sStyleFocusIndex = ThemeReader.getInt(skin, name, "S_STYLE_FOCUS_INDEX", _default.sStyleFocusIndex);
			key.popupItemWidth = ThemeReader.getInt(skin, name, "POPUP_ITEM_WIDTH", _default.popupItemWidth);
			
			key.sKeys = getKeyArray(skin,name,"S_KEYS",key);
			key.lKeys = getKeyArray(skin, name, "L_KEYS", key);
			key.tKeys = getKeyArray(skin, name, "T_KEYS", key);
			
			key.fKeys = new Key[1];
			Key fKey = getKeyTemplate(skin, name, "F_KEYS", key);
			// Cloning when F_KEYS yields the very object used as lKey means the two slots never
			// share an instance, so the text written below to each stays separate.
			if(fKey != null && fKey == key.lKey) {
				key.fKeys[0] = (Key) fKey.clone();
			}else {
				key.fKeys[0] = fKey;
			}
			
			// Both variants show one character of the minor label at minorLabelShowIndex, which
			// applyKeyAppearance has already clamped into range. For minorLabel "abc" and index 1
			// they both get "b".
			if(key.minorLabel != null) {
				if(key.fKeys[0] != null) {
					key.fKeys[0].text = key.minorLabel.subSequence(key.minorLabelShowIndex, key.minorLabelShowIndex + 1);
				}
				if(key.lKey != null) {
					key.lKey.text = key.minorLabel.subSequence(key.minorLabelShowIndex, key.minorLabelShowIndex + 1);
				}
			}
			
			key.fgFlag = ThemeReader.getInt(skin, name, "FG_FLAG", _default.fgFlag);
			key.functionFlag = ThemeReader.getBoolean(skin, name, "FUNCTION_FLAG", _default.functionFlag);
			
			// The index is set to -1 before the setter is called with 0, so the stored value
			// always differs from the one requested; labelIndex below follows the same pattern.
			if(key.isSuggestable()) {
				key.suggestIndex = -1;
				key.setSuggestIndex(0);
			}
			if(key.isLabelable()) {
				key.labelIndex = -1;
				key.setLabelIndex(0);
			}
		}
		return key;
	}
	
	/**
	 * FG_STYLE holds one or two comma-separated style names: "Big,Small" sets fgStyle to Big and
	 * secondFgStyle to Small. When the attribute is absent, the three-slot placeholder array fails
	 * the 1..2 length check, as does a list of three or more names, and the key is left as is.
	 */
	private Key applyFgStyles(Key key, String name, Skin skin) {
		if(!TextUtils.isEmpty(name)) {
			String fgStyle = ThemeReader.getString(skin, name, "FG_STYLE", (String)null);
			
			String[] styles = fgStyle != null ? fgStyle.split(",") : new String[3];
			String style = null;
			
			String lStyle = null;
			if(styles.length > 0 && styles.length <= 2) {
				style = styles[0];
				if(styles.length == 2) {
					lStyle = styles[1];
				}
			}
			
			if(style != null) {
				key.fgStyle = keyStyleCache.getStyle(style);
			}
			if(lStyle != null) {
				key.secondFgStyle = keyStyleCache.getStyle(lStyle);
			}
		}
		
		return key;
	}

	/**
	 * Reads icons, flags, styles, labels and backgrounds; each attribute the section lacks is
	 * copied from _default.
	 */
	private Key applyKeyAppearance(Key key, Key _default, String name, Skin skin) {
		key.icons = ThemeReader.getDrawables(skin, name, "ICONS", _default.icons);
		key.popupIcons = ThemeReader.getDrawables(skin, name, "POPUP_ICONS", _default.popupIcons);
		
		// When an ICONS list exists, its first entry becomes the icon and ICON is not read;
		// POPUP_ICONS works the same way.
		key.icon = key.icons != null ? key.icons[0] : ThemeReader.getIcon(skin, name, "ICON", _default.icon);
		key.popupIcon = key.popupIcons != null ? key.popupIcons[0] : ThemeReader.getIcon(skin, name, "POPUP_ICON", _default.popupIcon);
		key.iconDisabled = ThemeReader.getIcon(skin, name, "ICON_DISABLED", _default.iconDisabled);
		key.iconPressed = ThemeReader.getDrawableOrDefault(skin, name, "ICON_PRESSED", _default.iconPressed);
		
		key.preview = ThemeReader.getBoolean(skin, name, "PREVIEW", _default.preview);
		key.vowel = ThemeReader.getBoolean(skin, name, "VOWEL", _default.vowel);
		key.consonant = ThemeReader.getBoolean(skin, name, "CONSONANT", _default.consonant);
		key.vowelConsonant = ThemeReader.getBoolean(skin, name, "VOWEL_CONSONANT", _default.vowelConsonant);
		key.minorShowAll = ThemeReader.getBoolean(skin, name, "MINOR_SHOW_ALL", _default.minorShowAll);

		String fgStyle = ThemeReader.getString(skin, name, "FG_STYLE", (String)null);
		
		// Same placeholder rule as applyFgStyles, except that a missing name here copies
		// _default's style instead of keeping the key's.
		String[] styles = fgStyle != null ? fgStyle.split(",") : new String[3];
		String style = null;
		
		String lStyle = null;
		if(styles.length > 0 && styles.length <= 2) {
			style = styles[0];
			if(styles.length == 2) {
				lStyle = styles[1];
			}
			
		}
		
		if(style == null) {
			key.fgStyle = _default.fgStyle;
		}else {
			key.fgStyle = keyStyleCache.getStyle(style);
		}
		
		if(lStyle == null) {
			key.secondFgStyle = _default.secondFgStyle;
		}else {
			key.secondFgStyle = keyStyleCache.getStyle(lStyle);
		}
		
		style = ThemeReader.getString(skin, name, "POPUP_FG_STYLE", (String)null);
		if(style != null) {
			key.popupFgStyle = keyStyleCache.getStyle(style);
		}else {
			key.popupFgStyle = _default.popupFgStyle;
		}
		
		style = ThemeReader.getString(skin, name, "POPUP_LONGPRESS_FG_STYLE", (String)null);
		if(style != null) {
			key.popupLongPressFgStyle = keyStyleCache.getStyle(style);
		}else {
			key.popupLongPressFgStyle = _default.popupLongPressFgStyle;
		}

		// 设置显示的键文字
		CharSequence label = ThemeReader.getText(skin, name, "LABEL", _default.label);
		// LABEL may hold "main,second", and the second part goes to secondLabel. The existing
		// label is replaced only when a first token exists, and TEXT becomes the label when none
		// is set.
		String[] tokens = label != null ? label.toString().split(",") : new String[3];
		String token = null;
		
	 	if(tokens.length > 0 && tokens.length <= 2) {
	 		token = tokens[0];
	 		if(tokens.length == 2) {
	 			key.secondLabel = tokens[1];
	 		}
	 	}
	 	
	 	if(token != null) {
	 		key.label = token;
	 	}
	 	
	 	if(key.label == null) {
	 		key.text = ThemeReader.getText(skin, name, "TEXT", _default.text);
	 		if(key.text != null) {
	 			key.label = key.text;
	 		}
	 	}
	 	
		// Upper-case labels follow the same rule; a second token here overwrites the secondLabel
		// taken from LABEL.
		label = ThemeReader.getText(skin, name, "LABEL_U", _default.upperLabel);
	    tokens = label != null ? label.toString().split(",") : new String[3];
	    token = null;
	
	    if(tokens.length > 0 && tokens.length <= 2) {
	      token = tokens[0];
	      if(tokens.length == 2) {
	        key.secondLabel = tokens[1];
	      }
	    }
	    
	    if(token != null) {
	      key.upperLabel = token;
	    }
	    
	    if(key.upperLabel == null) {
	      key.upperText = ThemeReader.getText(skin, name, "TEXT_U", _default.upperText);
	      if(key.upperText != null) {
	        key.upperLabel = key.upperText;
	      }
	    }
	    
	 	// 设置次要显示的键文字
	    label = ThemeReader.getText(skin, name, "MINOR_LABEL", _default.minorLabel);
		// MINOR_LABEL is not split, so commas stay part of the label.
		tokens = label != null ? new String[]{label.toString()} : new String[3];
	 	token = null;
	 	
		if(tokens.length > 0 && tokens.length <= 2) {
			token = tokens[0];
		}
		
		if(token != null) {
			key.minorLabel = token;
		}
		
		// 指定要显示的次键字体位置
		key.minorLabelShowIndex = ThemeReader.getInt(skin, name, "MINOR_LABEL_SHOW_INDEX", _default.minorLabelShowIndex);
		// Keeps the index inside the minor label: for "ab", an index of 5 or -1 becomes 0. An
		// empty label forces 0.
		if(TextUtils.isEmpty(key.minorLabel)) {
			key.minorLabelShowIndex = 0;
		}else if(key.minorLabelShowIndex >= key.minorLabel.length() || key.minorLabelShowIndex < 0) {
			key.minorLabelShowIndex = 0;
		}
		
		// 按键的背景样式
		Drawable background = ThemeReader.getStateDrawable(skin, name, null, true);	
		// A state-list drawable is preferred; otherwise a plain drawable is read, or the default's
		// background is used.
		if(background != null) {
			key.background = background;
		}else {
			key.background = ThemeReader.getDrawableOrDefault(skin, name, null, _default.background);
		}
		
		// key的建议状态背景
		key.unsuggestedBackground = _default.unsuggestedBackground;
		// Suggested-state backgrounds are taken from the default as the same objects and are never
		// read per section.
		key.suggestedBackgrounds = _default.suggestedBackgrounds;
		
		// 设置弹出键盘的背景样式
		String rBg = ThemeReader.getString(skin, name, "POPUP_BG_STYLE",(String) null);
		// One name sets both popup backgrounds, and a second name replaces only the second one;
		// "P1,P2" gives P1 and P2.
		if(rBg == null) {
			key.popupBackground = _default.popupBackground;
			key.popupSecondBackground = _default.popupSecondBackground;
		}else {
			tokens = rBg.split(",");
			if(tokens.length >= 1) {
				key.popupSecondBackground = key.popupBackground = popupBgCache.get(tokens[0]);
				if(tokens.length == 2) {
					key.popupSecondBackground = popupBgCache.get(tokens[1]);
				}
			}
		}
		
		// Each key gets its own zeroed padding array rather than sharing the template's.
		key.padding = new int[4];
		return key;
	}
	
	/**
	 * Derives the key code when none was set: first the head of codes, else the single character
	 * of a one-character label ("q" gives 113). Afterwards codes holds at least that code. Expects
	 * fgStyle to be set.
	 */
	private void finishKey(Key key) {
		if(key.code == 0) {
			if(key.codes != null && key.codes.length > 0) {
				key.code = key.codes[0];
			}else {
				if(key.label != null && !TextUtils.isEmpty(key.label) && key.label.length() == 1) {
					key.code = key.label.charAt(0);
				}
			}
		}
		
		if(key.codes == null) {
			key.codes = new int[] { key.code };
		}
		
		key.hasMultipleCodes = key.codes.length <= 1 ? false : true;
		
	    // A style that shows minor labels falls back to the code's character when the key has no
	    // minor label.
	    if(key.fgStyle.minorLabelVisible && TextUtils.isEmpty(key.minorLabel)) {
	      key.minorLabel = String.valueOf((char)key.code);
	    }
	}
	
	private int[] getIntArray(Skin skin, String name, String attr, int[] _default) {
		String tmp = ThemeReader.getString(skin, name, attr, (String)null);
		int[] result = parseIntArray(tmp);
		if(result == null) {
			result = _default;
		}
		return result;
	}
	
	/**
	 * Parses comma-separated integers with Integer.decode, so "0x41,66" gives {65, 66}. A null or
	 * empty string, or any token that fails to parse, gives null, and getIntArray then uses the
	 * caller's default.
	 */
	private int[] parseIntArray(String intarray) {
		int[] result = null;
		
		if(!TextUtils.isEmpty(intarray)) {
			TextTokenizer tokenizer = new TextTokenizer(intarray, ',');
			result = new int[tokenizer.countTokens()];
			int i = 0;
			
			while(tokenizer.hasMoreTokens()) {
				String tmp = tokenizer.nextToken();
				try {
					result[i++] = Integer.decode(tmp);
				}catch (NumberFormatException e) {
					return null;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Drops every cache and the singleton, so the next getInstance builds new ones from scratch.
	 * popupBgCache.release() acts on the pool obtained from PopupBackgroundPool.getInstance.
	 */
	public void release() {
		if(popupBgCache != null) {
			popupBgCache.release();
			popupBgCache = null;
		}
		
		if(textStyleCache != null) {
			textStyleCache.release();
			textStyleCache = null;
		}
		
		if(shadowStyleCache != null) {
			shadowStyleCache.release();
			shadowStyleCache = null;
		}
		
		if(keyStyleCache != null) {
			keyStyleCache.release();
			keyStyleCache = null;
		}
		
		if(keyCache != null) {
			keyCache.release();
			keyCache = null;
		}
		instance = null;
	}

	/**
	 * Text styles built lazily from the pool skin's sections, with a screen-relative default.
	 */
	private class TextStyleCache {
		//value is TextStyle
		private HashMap<String, TextStyle> styles;
		private TextStyle defaultStyle;
		
		public TextStyleCache() {
			styles = new HashMap<String, TextStyle>();
			defaultStyle = createDefaultStyle();
		}
		
		public TextStyle getDefaultStyle() {
			return defaultStyle;
		}
		
		public void release() {
			if(styles != null) {
				styles.clear();
			}
			styles = null;
			defaultStyle = null;
		}
		
		private TextStyle createDefaultStyle() {
			TextStyle style = new TextStyle();
			style.name = null;
			// Text size is 6.875% of the screen width, e.g. 74 px on a 1080 px wide screen.
			style.textSize = (int)(0.06875 * ScreenSize.getWidth());
			style.textColor = Color.WHITE;
			style.textColorPressed = Color.WHITE;
			Typeface typeface = TypefaceManager.getInstance().getCustomTypeface();
			style.typeface = typeface != null ? typeface : Typeface.DEFAULT; 
			style.align = Paint.Align.CENTER;
			style.bold = false;
			
			return style;
		}
		
		private TextStyle getStyle(String name) {
			if(styles == null) {
				return null;
			}
			
			// Entries are keyed by theme key plus name, so each theme builds its own style for the
			// same name.
			TextStyle style = styles.get(ThemeStorage.getInstance().getThemeKey() + name);
			if(style == null) {
				TextStyle default_style = defaultStyle;
				if(default_style == null) {
					return null;
				}
				style = (TextStyle) default_style.clone();
				style.name = name;
				style = applyTextStyle(style, default_style, name, skin);
				
				// When a phone theme directory is set, its phoneSkin.ini overlays the style. The
				// result is stored only in that case, so without that directory the style is
				// rebuilt on every call.
				String phoneThemeDir = ThemeStorage.getInstance().getPhoneThemeDir();
				if(!TextUtils.isEmpty(phoneThemeDir)) {
					String headerPath = phoneThemeDir + "phoneSkin.ini";
					Skin headerSkin = ThemeStorage.getInstance().loadSkin(headerPath);
				
					if(headerSkin != null) {
						style = applyTextStyle(style, style, name, headerSkin);
					}
					
					if(styles != null) {
						styles.put(ThemeStorage.getInstance().getThemeKey() + name, style);
					}
				}
			}
			
			return style;
		}
		
		private TextStyle applyTextStyle(TextStyle textStyle, TextStyle default_style, String name,Skin skin) {			
			
		    textStyle.textSize = ThemeReader.getDimension(skin, name, "TEXT_SIZE", ScreenSize.getWidth(), default_style.textSize);
		    textStyle.textColor = ThemeReader.getColor(skin,name, "TEXT_COLOR", default_style.textColor);
		    // The pressed color defaults to the normal color just read, not to the default's
		    // pressed color.
		    textStyle.textColorPressed = ThemeReader.getColor(skin, name, "TEXT_COLOR_PRESSED", textStyle.textColor);
		    textStyle.align = ThemeReader.getAlign(skin, name, "ALIGN", default_style.align);
		    textStyle.typeface = ThemeReader.getTypeface(skin, name, "TYPEFACE", default_style.typeface);
		    
		    // BOLD falls back to false rather than to default_style, so an overlay pass that omits
		    // BOLD sets it to false.
		    textStyle.bold = ThemeReader.getBoolean(skin, name, "BOLD", false);
			
			return textStyle;
		}
	}
	
	/**
	 * Shadow styles are built lazily: the pool skin's section is read first, then the current
	 * theme skin's same-named section on top. Results are cached per theme key and name.
	 */
	private class ShadowStyleCache {
		//value is ShadowStyle
		private HashMap<String, ShadowStyle> styles;
		private ShadowStyle defaultStyle;
		
		public ShadowStyleCache() {
			styles = new HashMap<String, ShadowStyle>();
			defaultStyle = createDefaultStyle();
		}
		
		public void release() {
			if(styles != null) {
				styles.clear();
				styles = null;
			}
			
			defaultStyle = null;
		}
		
		public ShadowStyle getDefaultStyle() {
			return defaultStyle;
		}
		
		/**
		 * Every field starts at 0, so there is no radius, offset or color unless a section sets
		 * one.
		 */
		private ShadowStyle createDefaultStyle() {
			ShadowStyle style = new ShadowStyle();
			style.name = null;
			style.radiusNormal = 0;
			style.radiusPressed = 0;
			style.dxNormal = 0;
			style.dxPressed = 0;
			style.dyNormal = 0;
			style.dyPressed = 0;
			style.colorNormal = 0;
			style.colorPressed = 0;
		
			return style;
		}
		
		private ShadowStyle getStyle(String name) {
			ShadowStyle style = styles.get(ThemeStorage.getInstance().getThemeKey() + name);
			if(style == null) {
				ShadowStyle default_style = defaultStyle;
				style = (ShadowStyle) default_style.clone();
				style.name = name;
				style = applyShadowStyle(style, default_style, name, skin);
				style = applyShadowOverrides(style, name);
				styles.put(ThemeStorage.getInstance().getThemeKey() + name, style);
			}
			
			return style;
		}
	
		private ShadowStyle applyShadowStyle(ShadowStyle style, ShadowStyle default_style, String name, Skin skin) {
		    style.radiusNormal = ThemeReader.getFloat(skin, name, "SHADOW_RADIUS_NORMAL", default_style.radiusNormal);
		    style.radiusPressed = ThemeReader.getFloat(skin, name, "SHADOW_RADIUS_PRESSED", default_style.radiusPressed);
		    style.colorNormal = ThemeReader.getColorValue(skin, name, "SHADOW_COLOR_NORMAL", default_style.colorNormal);
		    style.colorPressed = ThemeReader.getColorValue(skin, name, "SHADOW_COLOR_PRESSED", default_style.colorPressed);
		    
		    style.dxNormal = ThemeReader.getFloat(skin, name, "SHADOW_DX_NORMAL", default_style.dxNormal);
		    style.dxPressed = ThemeReader.getFloat(skin, name, "SHADOW_DX_PRESSED", default_style.dxPressed);
		    style.dyNormal = ThemeReader.getFloat(skin, name, "SHADOW_DY_NORMAL", default_style.dyNormal);
		    style.dyPressed = ThemeReader.getFloat(skin, name, "SHADOW_DY_PRESSED", default_style.dyPressed);
			
			return style;
		}
	
		/**
		 * Values the theme skin omits keep what applyShadowStyle read from the pool skin.
		 */
		private ShadowStyle applyShadowOverrides(ShadowStyle style, String name) {
			Skin theme_skin = ThemeStorage.getInstance().getThemeSkin();
			
			if(theme_skin != null) {
				style.radiusNormal = ThemeReader.getFloat(theme_skin, name, "SHADOW_RADIUS_NORMAL", style.radiusNormal);
				style.radiusPressed = ThemeReader.getFloat(theme_skin, name, "SHADOW_RADIUS_PRESSED", style.radiusPressed);
				style.colorNormal = ThemeReader.getColorValue(theme_skin, name, "SHADOW_COLOR_NORMAL", style.colorNormal);
				style.colorPressed = ThemeReader.getColorValue(theme_skin, name, "SHADOW_COLOR_PRESSED", style.colorPressed);
				
				style.dxNormal = ThemeReader.getFloat(theme_skin, name, "SHADOW_DX_NORMAL", style.dxNormal);
				style.dxPressed = ThemeReader.getFloat(theme_skin, name, "SHADOW_DX_PRESSED", style.dxPressed);
				style.dyNormal = ThemeReader.getFloat(theme_skin, name, "SHADOW_DY_NORMAL", style.dyNormal);
				style.dyPressed = ThemeReader.getFloat(theme_skin, name, "SHADOW_DY_PRESSED", style.dyPressed);
			}
			
			return style;
		}
	}

	/**
	 * Key styles (label layout plus text and shadow styles) built lazily and cached per theme key
	 * and name. labelOffset and minorLabelOffset are mutable fields that resetOffsets clears.
	 */
	private class KeyStyleCache {
		
		private HashMap<String,KeyStyle> styles;
		private KeyStyle defaultStyle;
		
		public KeyStyleCache() {
			styles = new HashMap<String, KeyStyle>();
			defaultStyle = createDefaultStyle();
		}
		
		public void release() {
			if(styles != null) {
				styles.clear();
			}
			styles = null;
			defaultStyle = null;
		}
	
		public void resetOffsets() {
			KeyStyle style;
			for(Iterator<KeyStyle> itr = styles.values().iterator();itr.hasNext();) {
				style = itr.next();
				style.labelOffset = 0;
				style.minorLabelOffset = 0;
			}
		}

		public KeyStyle getStyle(String name) {
			KeyStyle style = styles.get(ThemeStorage.getInstance().getThemeKey() + name);
			if(style == null) {
				KeyStyle default_style = defaultStyle;
				style = (KeyStyle) default_style.clone();
				style.name = name;
				
				style = applyStyle(style, default_style, name, skin);
				styles.put(ThemeStorage.getInstance().getThemeKey() + name, style);
			}
			
			return style;
		}

		private KeyStyle createDefaultStyle() {
			KeyStyle keyStyle = new KeyStyle();
			// Both default dimensions come from screen width: on 1080 px the style is 108 x 216,
			// with its label centered at (54, 108).
			keyStyle.width = (int) (0.1 * ScreenSize.getWidth());
			keyStyle.height = (int) (0.2 * ScreenSize.getWidth());
			keyStyle.labelX = (int) (keyStyle.width * 0.5);
			keyStyle.labelY = (int) (keyStyle.height * 0.5);
			keyStyle.labelVisible = true;
			// Needs the text and shadow caches to exist already; see the constructor order.
			keyStyle.labelStyle = textStyleCache.getDefaultStyle();
			keyStyle.labelShadowStyle = shadowStyleCache.getDefaultStyle();
			keyStyle.labelHorizontalOffset = 0;
			keyStyle.minorLabelX = 0;
			keyStyle.minorLabelY = 0;
			keyStyle.minorLabelVisible = false;
			keyStyle.minorLabelStyle = textStyleCache.getDefaultStyle();
			keyStyle.minorLabelShadowStyle = shadowStyleCache.getDefaultStyle();
			keyStyle.minorLabelHorizontalOffset = 0;
			keyStyle.mode = 0;
			
			return keyStyle;
		}

		private KeyStyle applyStyle(KeyStyle style, KeyStyle default_style, String name, Skin skin) {
		    // W and H are read against screen width, and the label coordinates below against this
		    // style's resolved width and height, so W and H must be read first.
		    style.width = ThemeReader.getDimension(skin, name, "W", ScreenSize.getWidth(), default_style.width);
		    style.height = ThemeReader.getDimension(skin, name, "H", ScreenSize.getWidth(), default_style.height);
		    style.mode = ThemeReader.getInt(skin, name, "MODE", default_style.mode);
		    style.iconRect = ThemeReader.getRect(skin, name, "ICON_RECT", default_style.iconRect);
		    
		    style.labelOrientation = ThemeReader.getInt(skin, name, "LABEL_ORIENTATION", 0);
		    style.labelX = ThemeReader.getDimension(skin, name, "LABEL_X", style.width, default_style.labelX);
		    style.labelY = ThemeReader.getDimension(skin, name, "LABEL_Y", style.height, default_style.labelY);
		    style.labelPosition = ThemeReader.getRect(skin, name, "LABEL_POSITION", (RectF)null);
		    style.labelVisible = ThemeReader.getBoolean(skin, name, "LABEL_VISIBLE", default_style.labelVisible);
		    // getTextStyle can return a cached or default TextStyle object, and the typeface is
		    // then set on that same object. A custom typeface, when present, replaces any TYPEFACE
		    // the style named; the minor label below follows the same pattern.
		    style.labelStyle = getTextStyle(skin, name, "LABEL_STYLE", default_style.labelStyle);
			Typeface typeface = TypefaceManager.getInstance().getCustomTypeface();
		    style.labelStyle.typeface = typeface != null ? typeface : default_style.labelStyle.typeface;
		    style.labelShadowStyle = getShadowStyle(skin, name, "LABEL_SHADOW_STYLE", default_style.labelShadowStyle);
		    style.labelHorizontalOffset = ThemeReader.getInt(skin, name, "LABEL_HORIZONTAL_OFFSET", 0);
		    style.labelOffset = 0;
		    
		    style.minorLabelX = ThemeReader.getDimension(skin, name, "MINOR_LABEL_X", style.width, default_style.minorLabelX);
		    style.minorLabelY = ThemeReader.getDimension(skin, name, "MINOR_LABEL_Y", style.height, default_style.minorLabelY);
		    style.minorLabelPosition = ThemeReader.getRect(skin, name, "MINOR_LABEL_POSITION", (RectF)null);
		    style.minorLabelVisible = ThemeReader.getBoolean(skin, name, "MINOR_LABEL_VISIBLE", default_style.minorLabelVisible);
		    style.minorLabelStyle = getTextStyle(skin, name, "MINOR_LABEL_STYLE", default_style.minorLabelStyle);
			Typeface m_typeface = TypefaceManager.getInstance().getCustomTypeface();
		    style.minorLabelStyle.typeface = m_typeface != null ? m_typeface : default_style.minorLabelStyle.typeface;
		    style.minorLabelShadowStyle = getShadowStyle(skin, name, "LABEL_SHADOW_MINOR_STYLE", default_style.minorLabelShadowStyle);
		    style.minorLabelHorizontalOffset = ThemeReader.getInt(skin, name, "MINOR_LABEL_HORIZONTAL_OFFSET", 0);
		    style.minorLabelOffset = 0;
		    
			return style;
		}
	}

	/**
	 * Templates for key sections of the pool skin. Only type 0 keys are stored, and callers always
	 * receive a copy of a stored key.
	 */
	private class KeyCache {

		private HashMap<String,Key> keys;
		private Key defaultKey;
		
		public KeyCache() {
			keys = new HashMap<String, Key>();
			defaultKey = createDefaultKey();
		}
		
		public Key getKey(String name) {
			Key key = keys.get(name);
			if(key != null) {
				return (Key) key.clone();
			}
			// Uncached sections are built from the default key; a name the skin lacks gives null.
			return skin.hasSection(name) ? buildKey(name, defaultKey) : null;
		}
		
		public void release() {
			keys.clear();
			keys = null;
			defaultKey = null;
		}

		/**
		 * The -1 flags, style index and popup width mark values as unset.
		 */
		private Key createDefaultKey() {
			Key defaultKey = new Key();
			defaultKey.name = "Key";
			defaultKey.sFlag = -1;
			defaultKey.lFlag = -1;
			defaultKey.tFlag = -1;
			defaultKey.fFlag = -1;
			defaultKey.fgFlag = 0;
			defaultKey.sStyle = -1;
			defaultKey.sStyleFocusIndex = 0;
			defaultKey.popupItemWidth = -1;
			defaultKey.preview = false;
			defaultKey.functionFlag = false;
			defaultKey.vowel = false;
			defaultKey.consonant = false;
			defaultKey.vowelConsonant = false;
			defaultKey.minorShowAll = false;
			defaultKey.minorLabelShowIndex = 0;

			// State-list drawable first, with a plain drawable as fallback; the suggestion
			// backgrounds below use the same pattern.
			defaultKey.background = ThemeReader.getStateDrawable(skin, "Key", null, true);
			if(defaultKey.background == null) {
				defaultKey.background = ThemeReader.getDrawable(skin, "Key", null);
			}
			defaultKey.unsuggestedBackground = ThemeReader.getStateDrawable(skin, "Key", "UNSUGGESTED_DA", true);
			if(defaultKey.unsuggestedBackground == null) {
				defaultKey.unsuggestedBackground = ThemeReader.getDrawable(skin, "Key", "UNSUGGESTED_DA");
			}
			if(defaultKey.unsuggestedBackground != null) {
				defaultKey.unsuggestedBackground.setState(ThemeReader.StateSet.SUGGESTED);
			}
			if(defaultKey.suggestedBackgrounds == null) {
				// One slot per suggestion level, NONE excluded.
				defaultKey.suggestedBackgrounds = new Drawable[SuggestLevel.values().length - 1];
			}
			for(int i = 0;i < defaultKey.suggestedBackgrounds.length;i++) {
				defaultKey.suggestedBackgrounds[i] = ThemeReader.getStateDrawable(skin, "Key", "SUGGESTED_DA" + String.valueOf(i + 1), true);
				if(defaultKey.suggestedBackgrounds[i] == null) {
					defaultKey.suggestedBackgrounds[i] = ThemeReader.getDrawable(skin, "Key", "SUGGESTED_DA" + String.valueOf(i + 1));
				}
				// The suggested backgrounds are all-or-nothing: if any of SUGGESTED_DA1..3 is
				// missing, the whole array becomes null.
				if(defaultKey.suggestedBackgrounds[i] == null) {
					defaultKey.suggestedBackgrounds = null;
					break;
				}
				defaultKey.suggestedBackgrounds[i].setState(ThemeReader.StateSet.SUGGESTED);
			}

			// Without FG_STYLE, the section named FGStyle is used; the popup foreground styles
			// below use the same fallback.
			String fgStyle = ThemeReader.getString(skin, "Key", "FG_STYLE", "FGStyle");
			if(fgStyle != null) {
				defaultKey.fgStyle = keyStyleCache.getStyle(fgStyle);
			}
			
			String rBg = ThemeReader.getString(skin, "Key", "POPUP_BG_STYLE",(String) null);
			if(rBg != null) {
				String[] tokens = rBg.split(",");
				if(tokens.length >= 1) {
					defaultKey.popupSecondBackground = defaultKey.popupBackground = popupBgCache.get(tokens[0]);
					if(tokens.length == 2) {
						defaultKey.popupSecondBackground = popupBgCache.get(tokens[1]);
					}
				}
			}
			
			fgStyle = ThemeReader.getString(skin, "Key", "POPUP_FG_STYLE",(String)"FGStyle");
			if(fgStyle != null) {
				defaultKey.popupFgStyle = keyStyleCache.getStyle(fgStyle);
			}
			
		    fgStyle = ThemeReader.getString(skin, "Key", "POPUP_LONGPRESS_FG_STYLE", (String)"FGStyle");
		    if(fgStyle != null) {
		      defaultKey.popupLongPressFgStyle = keyStyleCache.getStyle(fgStyle);
		    }

			return defaultKey;
		}
		
		private Key buildKey(String name, Key default_key) {
			Key key = (Key) default_key.clone();
			key = applyKeyAttributes(key, default_key, name, skin, false);
			
			// Only type 0 templates are stored. Other types are rebuilt on every lookup, and the
			// stored key is never handed out directly.
			if(key.type == 0) {
				keys.put(name, key);
				return (Key) key.clone();
			}
			
			return key;
		}
	}
	
}
