/*
 * Builds and caches key, text and shadow styles for drawing keys from theme INI configs. Each
 * style starts as a clone of a hard-coded default, and config layers are applied over it, each
 * using the previous result as fallback. The layers are the template skin, then for text styles
 * default_config.ini, then the current theme skin when present. Key styles name their text and
 * shadow styles through entries such as LABEL_STYLE, so one key lookup can fill the other two
 * caches. Entries are keyed by language prefix plus style name, trimmed by trimCaches and emptied
 * by clearCaches.
 */
package com.melvalia.inputmethod.keyboard.old;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.melvalia.inputmethod.keyboard.cache.MemoryTrimCache;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.manager.PopupStyleManager;

public class KeyboardStyleManager {
    
    private static final String TAG = "e";
    private static KeyboardStyleManager instance;
    
    private static ShadowStyleCache shadowStyleCache;
    
    private static KeyStyleCache keyStyleCache;
    
    private static TextStyleCache textStyleCache;
    
    private static PopupStyleManager colorPalette;
    
    public static KeyboardStyleManager getInstance() {
        if (instance == null) {
            instance = new KeyboardStyleManager();
        }
        return instance;
    }
    
    private KeyboardStyleManager()
    {
        // The order matters here. KeyStyleCache builds its default from the text and shadow
        // defaults, so those two caches must exist first or its constructor would dereference
        // null.
        textStyleCache = new TextStyleCache();
        shadowStyleCache = new ShadowStyleCache();
        keyStyleCache = new KeyStyleCache();
        colorPalette = PopupStyleManager.getInstance();
    }
    
    /**
     * The current theme skin is the last layer applied and so overrides the others.
     */
    private IniConfig getSystemConfig() {
        return ThemeManager2.getInstance().getCurrentThemeSkin();
    }
    
    /**
     * The template skin is the first layer applied over each hard-coded default.
     */
    private IniConfig getUserConfig() {
        return ThemeManager2.getInstance().getTemplateSkin();
    }
    
    private IniConfig getDefaultConfig() {
        return ThemeManager2.getInstance().loadSkin("default_config.ini");
    }
    
    /**
     * Passes the same level to the popup palette and to each style cache's trimMemory.
     */
    public void trimCaches(int level) {
        if (colorPalette != null) {
            colorPalette.trimCache(level);
        }
        if(textStyleCache != null){
            textStyleCache.trim(level);
        }
        if(shadowStyleCache != null){
            shadowStyleCache.trim(level);
        }
        if(keyStyleCache != null){
            keyStyleCache.trim(level);
        }
    }
    
    private class KeyStyleCache {
        
        /**
         * The cache key is the language prefix plus the style name, so one style name is cached
         * separately per language. The cache is built with argument 20.
         */
        private MemoryTrimCache<String, KeyStyle> keyCache;
        
        private KeyStyle defaultKeyStyle;
        
        public KeyStyleCache() {
            keyCache = new MemoryTrimCache<String, KeyStyle>(20);
            defaultKeyStyle = createDefault();
        }
        
        public void clear() {
            keyCache.clear();
        }
        
        public KeyStyle getDefault() {
            return defaultKeyStyle;
        }
        
        private KeyStyle createDefault() {
            // create default style
            KeyStyle key = new KeyStyle();
            // With a short side of 1080 px, the default key is 108 × 216 px and its label sits at
            // its centre, 54, 108.
            key.width = (int) (AppConfig.getShortSideSize() * 0.1);
            key.height = (int) (AppConfig.getShortSideSize() * 0.2);
            
                key.labelX = (int) (key.width * 0.5);
                key.labelY = (int) (key.height * 0.5);

            key.labelVisible = true;
            // These are the shared default objects, not copies, and every default key style points
            // at them.
            key.labelStyle = textStyleCache.getDefault();
            key.labelShadowStyle = shadowStyleCache.getDefault();
            key.labelOffsetX = 0;
            key.minorLabelX = 0;
            key.minorLabelY = 0;
            key.minorLabelVisible = false;
            key.minorLabelStyle = textStyleCache.getDefault();
            key.minorLabelShadowStyle = shadowStyleCache.getDefault();
            key.minorLabelOffsetX = 0;
            key.mode = 0;
            return key;
        }
        
        /**
         * On a miss, clones the default and applies the template skin, then the current theme skin
         * if there is one, before caching. Object.clone is shallow, so the clone still shares the
         * default's nested text and shadow style objects until a layer replaces them.
         */
        private KeyStyle loadKeyStyle(String styleKey) {
            KeyStyle key = keyCache.get(ThemeManager2.getInstance().getLanguagePrefix() + styleKey);
            if (key == null) {
                KeyStyle base = defaultKeyStyle;
                key = (KeyStyle) base.clone();
                key.key = styleKey;
                // first step, load data from user config
                IniConfig userConfig = getUserConfig();
                key = applyConfigValues(key, base, styleKey, userConfig);

                // final step, load data from system config
                IniConfig config = getSystemConfig();
                // base and key are now the same object. Each field is read as fallback before its
                // own assignment, so the fallback is still the previous layer's value.
                base = key;
                if (config != null) {
                    key = applyConfigValues(key, base, styleKey, config);
                }
                if (key != null) {
                    keyCache.put(ThemeManager2.getInstance().getLanguagePrefix() + styleKey, key);
                }
            }
            return key;
        }
        
        /**
         * W and H are read against the short side size, but LABEL_X, LABEL_Y and the minor label
         * coordinates are read against this key's width and height just computed. That is why
         * width and height must be assigned first.
         */
        private KeyStyle applyConfigValues(KeyStyle key, KeyStyle base, String styleKey,
                                             IniConfig config) {
            key.width = SkinDrawables.getScreenInt(config, styleKey, "W",
                AppConfig.getShortSideSize(), base.width);
            key.height = SkinDrawables.getScreenInt(config, styleKey, "H",
                AppConfig.getShortSideSize(), base.height);
            key.mode = SkinDrawables.getIntWithFallback(config, styleKey, "MODE", base.mode);
            key.iconRect = SkinDrawables.getRectF(config, styleKey, "ICON_RECT", base.iconRect);

            // Orientation and both horizontal offsets fall back to 0, and both position rects fall
            // back to null, not to base. A value set by the template skin is therefore lost when
            // the current theme skin has no such entry.
            key.labelOrientation = SkinDrawables.getIntWithFallback(config, styleKey,
                "LABEL_ORIENTATION",  0);

            
                key.labelX = SkinDrawables.getScreenInt(config, styleKey, "LABEL_X", key.width,
                    base.labelX);
                key.labelY = SkinDrawables.getScreenInt(config, styleKey, "LABEL_Y", key.height,
                    base.labelY);

            key.labelPosition = SkinDrawables.getRectF(config, styleKey, "LABEL_POSITION",
                null);

            key.labelVisible = SkinDrawables.getBoolean(config, styleKey, "LABEL_VISIBLE",
                base.labelVisible);
            // The LABEL_STYLE entry names another section, which is resolved into a full TextStyle
            // through getTextStyle.
            key.labelStyle = getTextStyle(config, styleKey, "LABEL_STYLE", base.labelStyle);

            // When TypefaceManager has a typeface, it replaces whatever typeface the config layers
            // chose.
            Typeface labelTypeface = TypefaceManager.getInstance().getTypeface();
            key.labelStyle.typeface = labelTypeface == null ? key.labelStyle.typeface: labelTypeface;

            key.labelShadowStyle = getShadowStyle(config, styleKey, "LABEL_SHADOW_STYLE",
                base.labelShadowStyle);
            key.labelOffsetX = SkinDrawables.getIntWithFallback(config, styleKey, "LABEL_HORIZONTAL_OFFSET",  0);
            key.labelIndent = 0;
            key.minorLabelX = SkinDrawables.getScreenInt(config, styleKey, "MINOR_LABEL_X",
                key.width, base.minorLabelX);
            key.minorLabelY = SkinDrawables.getScreenInt(config, styleKey, "MINOR_LABEL_Y",
                key.height, base.minorLabelY);
            
            key.minorLabelPosition = SkinDrawables.getRectF(config, styleKey,
                "MINOR_LABEL_POSITION", null);

            if (config == getSystemConfig()) {
                // system config: the global "Keyboard" switch can only hide the minor label
                boolean enableMinorLabel = SkinDrawables.getBoolean(config, "Keyboard",
                    "MINOR_LABEL_VISIBLE", true);
                // The minor label stays visible only if both the global switch and the previous
                // layer allow it. With the template value true and Keyboard
                // MINOR_LABEL_VISIBLE=false, the result is false. With the template value false,
                // it stays false whatever the switch says.
                key.minorLabelVisible = enableMinorLabel
                                        && base.minorLabelVisible;
            } else {
                // Here the style's own entry decides, falling back to the default key style's
                // false.
                key.minorLabelVisible = SkinDrawables.getBoolean(config, styleKey,
                    "MINOR_LABEL_VISIBLE", base.minorLabelVisible);
            }
            key.minorLabelStyle = getTextStyle(config, styleKey, "MINOR_LABEL_STYLE",
                    base.minorLabelStyle);
            Typeface minorLabelTypeface = TypefaceManager.getInstance().getTypeface();
            key.minorLabelStyle.typeface = minorLabelTypeface == null? key.minorLabelStyle.typeface : minorLabelTypeface;
            key.minorLabelShadowStyle = getShadowStyle(config, styleKey,
                "LABEL_SHADOW_MINOR_STYLE", base.minorLabelShadowStyle);
            key.minorLabelOffsetX = SkinDrawables.getIntWithFallback(config, styleKey,
                    "MINOR_LABEL_HORIZONTAL_OFFSET",  0);
            key.minorLabelIndent = 0;

            return key;
        }

        public void trim(int level) {
            keyCache.trimMemory(level);
        }
    }
    
    /**
     * Returns the cached style or builds it on a miss. It returns null only when the key style
     * cache was never created.
     */
    public KeyStyle getKeyStyle(String name) {
        if (keyStyleCache == null) {
            return null;
        }
        return keyStyleCache.loadKeyStyle(name);
    }
    
    /**
     * The entry textKey under styleKey names a text style section. For example,
     * LABEL_STYLE=BigText leads to loadTextStyle("BigText"). That style is built from all config
     * layers, not only from config. defaultStyle is returned when the entry is absent or the cache
     * is missing.
     */
    public TextStyle getTextStyle(IniConfig config, String styleKey,
                                  String textKey, TextStyle defaultStyle) { //语言字符文字样式
        String nextKey = SkinDrawables.getString(config, styleKey,
            textKey, null);
        if (nextKey == null) {
            return defaultStyle;
        }
        TextStyle textStyle = null;
        if (textStyleCache != null) {
            textStyle = textStyleCache.loadTextStyle(nextKey); //拿字符文字样式
        }
        textStyle = textStyle == null ? defaultStyle : textStyle;
        return textStyle;
    }
    
    /**
     * Reads TEXT_COLOR from the section named by textKey in the same config. It returns
     * Integer.MIN_VALUE when there is no name or no colour, matching the sentinel callers test
     * for.
     */
    public static int getTextColor(IniConfig config, String styleKey,
                                   String textKey) {
        String nextKey = SkinDrawables.getString(config, styleKey, textKey,
            null);
        if (nextKey == null) {
            return Integer.MIN_VALUE;
        }
        int color = SkinDrawables.getInt(config, nextKey, "TEXT_COLOR",
            Integer.MIN_VALUE);
        return color;
    }
    
    private class ShadowStyleCache {
        
        private MemoryTrimCache<String, ShadowStyle> shadowCache;
        
        private ShadowStyle defaultShadowStyle;
        
        public ShadowStyleCache() {
            shadowCache = new MemoryTrimCache<String, ShadowStyle>(20);
            defaultShadowStyle = createDefault();
        }
        
        public void clear() {
            shadowCache.clear();
        }
        
        public ShadowStyle getDefault() {
            return defaultShadowStyle;
        }
        
        /**
         * With all radii, offsets and colours at 0, the default draws no visible shadow. Colour 0
         * is fully transparent ARGB.
         */
        private ShadowStyle createDefault() {
            ShadowStyle style = new ShadowStyle();
            style.key = null;
            style.radiusNormal = 0;
            style.dxNormal = 0;
            style.dyNormal = 0;
            style.radiusPressed = 0;
            style.dxPressed = 0;
            style.dyPressed = 0;
            style.colorNormal = 0;
            style.colorPressed = 0;
            return style;
        }
        
        /**
         * Shadows use two layers: the template skin, then the current theme skin. Unlike text
         * styles, default_config.ini is not consulted.
         */
        private ShadowStyle loadShadowStyle(String styleKey) {
            ShadowStyle style = shadowCache.get(ThemeManager2.getInstance().getLanguagePrefix() + styleKey);
            if (style == null) { //没有缓存
                // load shadow style
                ShadowStyle defaultStyle = defaultShadowStyle;
                // copy
                style = (ShadowStyle) defaultStyle.clone();
                style.key = styleKey;
                // first step, load data from user config
                IniConfig userConfig = getUserConfig();
                style = applyConfigValues(style, defaultStyle, styleKey,
                    userConfig);
                // final step, load data from system config
                style = applyOverrides(style, styleKey);
                if (style != null) {
                    shadowCache.put(ThemeManager2.getInstance().getLanguagePrefix() + styleKey, style);
                }
            }
            return style;
        }
        
        private ShadowStyle applyConfigValues(ShadowStyle style, ShadowStyle base,
                                              String styleKey, IniConfig config) {
            style.radiusNormal = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_RADIUS_NORMAL", base.radiusNormal);
            style.radiusPressed = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_RADIUS_PRESSED", base.radiusPressed);
            style.colorNormal = SkinDrawables.getIntValue(config, styleKey,
                "SHADOW_COLOR_NORMAL", base.colorNormal);
            style.colorPressed = SkinDrawables.getIntValue(config, styleKey,
                "SHADOW_COLOR_PRESSED", base.colorPressed);
            style.dxNormal = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_DX_NORMAL", base.dxNormal);
            style.dxPressed = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_DX_PRESSED", base.dxPressed);
            style.dyNormal = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_DY_NORMAL", base.dyNormal);
            style.dyPressed = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_DY_PRESSED", base.dyPressed);
            return style;
        }
        
        private ShadowStyle applyOverrides(ShadowStyle style,
                                           String styleKey) {
            IniConfig config = getSystemConfig();
            // With no current theme skin, the template-only result is kept and cached.
            if (config == null) {
                return style;
            }
            style.radiusNormal = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_RADIUS_NORMAL", style.radiusNormal);
            style.radiusPressed = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_RADIUS_PRESSED", style.radiusPressed);
            style.colorNormal = SkinDrawables.getIntValue(config, styleKey,
                "SHADOW_COLOR_NORMAL", style.colorNormal);
            style.colorPressed = SkinDrawables.getIntValue(config, styleKey,
                "SHADOW_COLOR_PRESSED", style.colorPressed);
            style.dxNormal = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_DX_NORMAL", style.dxNormal);
            style.dxPressed = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_DX_PRESSED", style.dxPressed);
            style.dyNormal = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_DY_NORMAL", style.dyNormal);
            style.dyPressed = SkinDrawables.getFloat(config, styleKey,
                "SHADOW_DY_PRESSED", style.dyPressed);
            return style;
        }

        public void trim(int level) {
            shadowCache.trimMemory(level);
        }
    }
    
    /**
     * Works like getTextStyle. loadShadowStyle always returns a style, so only a missing entry or
     * a missing cache yields defaultStyle.
     */
    public ShadowStyle getShadowStyle(IniConfig config, String styleKey,
                                      String shadowKey, ShadowStyle defaultStyle) { //字符文字阴影样式
        String nextKey = SkinDrawables.getString(config, styleKey,
            shadowKey, null);
        if (nextKey == null) {
            return defaultStyle;
        }
        if (shadowStyleCache == null) {
            return defaultStyle;
        }
        return shadowStyleCache.loadShadowStyle(nextKey);
    }
    
    private class TextStyleCache {
        
        private MemoryTrimCache<String, TextStyle> textCache;
        
        private TextStyle defaultTextStyle;
        
        public TextStyleCache() {
            textCache = new MemoryTrimCache<String, TextStyle>(20);
            defaultTextStyle = createDefault();
        }
        
        public void clear() {
            textCache.clear();
        }
        
        public TextStyle getDefault() {
            return defaultTextStyle;
        }
        
        private TextStyle createDefault() {
            TextStyle style = new TextStyle();
            style.name = null;
            // With a short side of 1080 px, the default text size is 74 px, since 74.25 is
            // truncated.
            style.textSize = (int) (AppConfig.getShortSideSize() * 0.06875);
            style.color = Color.WHITE;
            style.shadowColor = Color.WHITE;
            Typeface typeface = TypefaceManager.getInstance().getTypeface();
            if (typeface == null) {
                typeface = Typeface.DEFAULT;
            }
            style.typeface = typeface;
            style.align = Paint.Align.CENTER;
            style.bold = false;
            return style;
        }
        
        /**
         * On a miss, clones the default and applies three layers in order: template skin,
         * default_config.ini, then the current theme skin when present. Each layer uses the
         * previous result as its base.
         */
        private TextStyle loadTextStyle(String styleKey) {
            TextStyle style = textCache.get(ThemeManager2.getInstance().getLanguagePrefix() + styleKey);
            if (style == null) {
                
                // load text style
                TextStyle defaultStyle = defaultTextStyle;
                if (defaultStyle == null) {
                    return null;
                }
                style = (TextStyle) defaultStyle.clone();
                style.name = styleKey;
                // first step, load data from user config
                IniConfig userConfig = getUserConfig();
                style = applyConfigValues(style, defaultStyle, styleKey,
                    userConfig);
                // second step, load data from default config
                IniConfig defaultConfig = getDefaultConfig();
                defaultStyle = style;
                style = applyConfigValues(style, defaultStyle, styleKey,
                    defaultConfig);
                // final step, load data from system config
                IniConfig config = getSystemConfig();
                if (config != null) {
                    defaultStyle = style;
                    style = applyConfigValues(style, defaultStyle, styleKey,
                        config);
                }
                if (style != null) {
                    textCache.put(ThemeManager2.getInstance().getLanguagePrefix() + styleKey, style);
                }
            }
            return style;
        }
        
        private TextStyle applyConfigValues(TextStyle style, TextStyle base,
                                            String styleKey, IniConfig config) {
            style.textSize = SkinDrawables.getScreenInt(config, styleKey,
                "TEXT_SIZE", AppConfig.getShortSideSize(), base.textSize);
            style.color = SkinDrawables.getInt(config, styleKey, "TEXT_COLOR",
                base.color);
            // The pressed colour falls back to this layer's text colour, not to base.shadowColor.
            // If a layer has neither entry, both become base.color, and an earlier pressed colour
            // is dropped.
            style.shadowColor = SkinDrawables.getInt(config, styleKey,
                "TEXT_COLOR_PRESSED", style.color);
            style.align = SkinDrawables.getAlign(config, styleKey, "ALIGN",
                base.align);
            // ALIGN wins when it changes the alignment. TEXT_ALIGN is consulted only when ALIGN is
            // absent or equal to the base value.
            if (base.align == style.align) {
                style.align = SkinDrawables.getAlign(config, styleKey,
                    "TEXT_ALIGN", base.align);
            }
            style.typeface = SkinDrawables.getTypeface(config, styleKey,
                "TYPEFACE", base.typeface);
            // BOLD falls back to false rather than base, so the last layer applied decides. When
            // the current theme skin exists and omits BOLD, the style is not bold.
            style.bold = SkinDrawables.getBoolean(config, styleKey, "BOLD",
                false);
            return style;
        }

        public void trim(int level) {
            textCache.trimMemory(level);
        }
    }
    
    /**
     * Only the caches are emptied. The three default styles built in the constructor, with the
     * short side size and typeface of that moment, stay as they are, and later lookups rebuild
     * styles from the current skins.
     */
    public void clearCaches() {
        if (colorPalette != null) {
            colorPalette.clearCache();
        }
        if(textStyleCache != null){
            textStyleCache.clear();
        }
        if(shadowStyleCache != null){
            shadowStyleCache.clear();
        }
        if(keyStyleCache != null){
            keyStyleCache.clear();
        }
    }
}
