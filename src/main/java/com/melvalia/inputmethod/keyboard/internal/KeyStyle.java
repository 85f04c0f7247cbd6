/*
 * Builds the drawing style of one keyboard key from two INI configs: the key's own config and the
 * template skin returned by ThemeManager2. The constructor reads background, typeface, flags and
 * indices directly, then drives two shared singletons, PopupBackground and KeyIcons, through
 * setup, apply and getters, copying their results into its own fields before the next key reuses
 * them. Foreground colors, sizes and size ratios come from the old KeyStyle objects that
 * KeyboardStyleManager returns for the resolved style names. withBackground derives a copy with a
 * replaced background and label color, and reset clears the singletons' cached results.
 */
package com.melvalia.inputmethod.keyboard.internal;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import com.melvalia.inputmethod.keyboard.old.KeyboardStyleManager;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.manager.PopupStyleManager;
import com.melvalia.inputmethod.ui.manager.PopupStyleManager.PopupStyle;

public final class KeyStyle {
    /**
     * Passed as the default to SkinDrawables lookups so that a missing entry comes back as null
     * and the next fallback source can be tried.
     */
    private static final String STRING_NULL = null;

    @Nullable
    public final Typeface typeface;

    /**
     * Not final because withBackground's copy replaces it through setBackground after
     * construction.
     */
    public Drawable background;
    public final PopupStyle basePopupBackground;
    public final PopupStyle popupBackground;

    public final com.melvalia.inputmethod.keyboard.old.KeyStyle fgStyle;
    public final com.melvalia.inputmethod.keyboard.old.KeyStyle longPressFgStyle;

    public Drawable icon;
    public final Drawable[] icons;
    public final Drawable[] iconsPressed;
    public final Drawable iconDisabled;
    public final Drawable popupIcon;
    public final Drawable[] popupIcons;

    public final float labelRatio;       // A / W where W = A + B
    public final float secondLabelRatio; // A / W where W = A + B
    public final int fgSizeA;            // A
    public final float iconRatio;        // B / W where W = A + B
    public final float secondIconRatio;  // B / W where W = A + B
    public final float thirdIconRatio;   // B / W where W = A + B
    /**
     * Not final, but written only by the constructors.
     */
    public int fgSizeB;          // B

    /**
     * Not final because setBackground overwrites it with the label color; fgColorCopy, fgColorD
     * and fgColorE keep the value from construction.
     */
    public int fgColor;
    public final int fgColorC;
    public int fgColorB;  //角标颜色

    public final int longPressTextColor;
    public final int longPressColor;
    public final int fgColorCopy;//字母颜色
    public final int fgColorD;//首列的字
    public final int fgColorE;//非首列的字
    public final int fgColorF;//popup的字

    public final float textSize;//无图时字体
    public final float textSizeCopy;//有图时字体
    public final float shadowRadius;//阴影程度
    public final float shadowDx;
    public final boolean minorShowAll;//显示所有子码
    public final int minorLabelShowIndex;//只显示一个子码，是第几个
    public final int focusIndex;//选中第几个颜色
    public final boolean combinationWords;//是否使用键盘背景做组合词空

    public final float labelRatioCopy;       // A / W where W = A + B
    public final float iconRatioCopy;        // B / W where W = A + B

    /**
     * Returns null when no config is given, instead of constructing a style from a null config.
     */
    @Nullable
    public static KeyStyle create(String keyName, @NonNull IniConfig settings) {
        return settings != null
                ? new KeyStyle(keyName, settings) : null;
    }

    public KeyStyle(String keyName, IniConfig config) {
        typeface = TypefaceManager.getInstance().getTypeface();
        // Each simple setting is looked up in the key's config first, falling back to the template
        // skin and then to a fixed default.
        minorLabelShowIndex = loadMinorLabelShowIndex(keyName, config);
        focusIndex = loadFocusIndex(keyName, config);
        combinationWords = loadCombinationWords(keyName, config);
        background = loadBackground(keyName, config);

        // Setup and apply must run right before the getters: the singleton keeps only the last
        // key's results, so reading first would return the previous key's popup styles.
        PopupBackground.getInstance().setup(keyName, config, getSettings()).apply();
        basePopupBackground = PopupBackground.getInstance().getBasePopupBackground();
        popupBackground = PopupBackground.getInstance().getPopupBackground();

        // Icons are resolved from the template skin only; the key's own config is not passed to
        // KeyIcons.
        KeyIcons.getInstance().setup(keyName, getSettings()).apply();
        icon = KeyIcons.getInstance().getIcon();
        icons = KeyIcons.getInstance().getIcons();
        iconsPressed = KeyIcons.getInstance().getIconsPressed();
        iconDisabled = KeyIcons.getInstance().getIconDisabled();
        popupIcon = KeyIcons.getInstance().getPopupIcon();
        popupIcons = KeyIcons.getInstance().getPopupIcons();

        minorShowAll = loadMinorShowAll(keyName, config);

        final KeyboardStyleManager keyStyleManager = KeyboardStyleManager.getInstance();
        // Each of the three style names falls back to "FGStyle" when neither config names one, so
        // a name is always passed to getKeyStyle.
        final com.melvalia.inputmethod.keyboard.old.KeyStyle popupStyle = keyStyleManager.getKeyStyle(loadFgStyleName(config, keyName, "POPUP_FG_STYLE"));
        fgStyle = keyStyleManager.getKeyStyle(loadFgStyleName(config, keyName, "FG_STYLE"));
        longPressFgStyle = keyStyleManager.getKeyStyle(loadFgStyleName(config, keyName, "POPUP_LONGPRESS_FG_STYLE"));

        fgColorF = popupStyle.labelStyle.color;
        // A radius of -1 means the foreground style has no label shadow.
        if (fgStyle!=null && fgStyle.labelShadowStyle !=null){
            shadowRadius=  fgStyle.labelShadowStyle.radius;
        }else{
            shadowRadius=  -1;
        }
        fgSizeA = fgStyle.labelStyle.textSize;
        fgSizeB = fgStyle.minorLabelStyle.textSize;

        // Ratios split the combined size between main label and minor text; for example fgSizeA 30
        // and fgSizeB 10 give labelRatio 30/40 = 0.75 and iconRatio 10/40 = 0.25. If both sizes
        // are 0 the float division yields NaN.
        labelRatio = (float)fgSizeA / (fgSizeA + fgSizeB);
        iconRatio  = (float)fgSizeB / (fgSizeA + fgSizeB);

        labelRatioCopy = labelRatio;
        iconRatioCopy  = iconRatio;

        // The second and third ratios start equal to the primary ones; no other code in this class
        // changes them.
        secondIconRatio = iconRatio;
        thirdIconRatio  = iconRatio;
        secondLabelRatio = labelRatio;

        fgColor  = fgStyle.labelStyle.color;
        fgColorC = fgStyle.minorLabelStyle.color;
        longPressTextColor = longPressFgStyle.minorLabelStyle.color;
        // Without a shadow style on the long-press foreground, the fixed ARGB value 0xff888888 is
        // used.
        longPressColor = longPressFgStyle.labelShadowStyle != null ? longPressFgStyle.labelShadowStyle.colorNormal : 0xff888888;
        fgColorCopy =fgColor;
        fgColorB =fgColorC;
        fgColorD =fgColor;
        fgColorE =fgColor;
        shadowDx=0;
        // Both text sizes are taken from the foreground style's minorLabelOffsetX rather than from
        // a text size field.
        textSize=fgStyle.minorLabelOffsetX;
        textSizeCopy=fgStyle.minorLabelOffsetX;
    }

    /**
     * Field-by-field copy used by withBackground; drawables, arrays, popup styles and foreground
     * styles are shared by reference, not duplicated.
     */
    private KeyStyle(@NonNull KeyStyle style) {
        typeface = style.typeface;

        background = style.background;
        basePopupBackground = style.basePopupBackground;
        popupBackground = style.popupBackground;

        fgStyle = style.fgStyle;
        longPressFgStyle = style.longPressFgStyle;
        icon = style.icon;
        icons = style.icons;
        iconsPressed = style.iconsPressed;
        iconDisabled = style.iconDisabled;
        popupIcon = style.popupIcon;
        popupIcons = style.popupIcons;

        labelRatio = style.labelRatio;
        fgSizeA = style.fgSizeA;

        iconRatio  = style.iconRatio;
        fgSizeB = style.fgSizeB;

        labelRatioCopy = style.labelRatioCopy;
        iconRatioCopy = style.iconRatioCopy;

        secondIconRatio = style.secondIconRatio;
        thirdIconRatio  = style.thirdIconRatio;
        secondLabelRatio = style.secondLabelRatio;

        fgColor  = style.fgColor ;

        longPressTextColor = style.longPressTextColor;
        longPressColor = style.longPressColor;

        fgColorCopy =style.fgColorCopy;
        fgColorC = style.fgColorC;
        fgColorB = style.fgColorB;
        fgColorD = style.fgColorD;
        fgColorE = style.fgColorE;
        fgColorF = style.fgColorF;

        shadowDx = style.shadowDx;
        textSize = style.textSize;
        textSizeCopy = style.textSizeCopy;
        shadowRadius= style.shadowRadius;
        minorShowAll = style.minorShowAll;
        minorLabelShowIndex = style.minorLabelShowIndex;
        focusIndex = style.focusIndex;
        combinationWords = style.combinationWords;
    }

    /**
     * Returns this unchanged when keyStyle is null; otherwise the copy is built from keyStyle, not
     * from the receiver, so the receiver's own fields are not used in that case.
     */
    @NonNull
    public KeyStyle withBackground(Drawable background, int labelColor, @Nullable KeyStyle keyStyle) {
        if (keyStyle == null)
            return this;

        final KeyStyle style = new KeyStyle(keyStyle);
        style.setBackground(background, labelColor);
        return style;
    }

    /**
     * Only background and fgColor change; every other field keeps the copied value.
     */
    private void setBackground(Drawable bg, int labelColor) {
        this.background = bg;
        this.fgColor = labelColor;
    }

    /**
     * Reads the "Keyboard" section, so the result is the same for every keyName.
     */
    private boolean loadCombinationWords(String keyName, IniConfig config) {
        return SkinDrawables.getBoolean(config, "Keyboard", "IS_COMBINATION_WORDS", false);
    }

    private int loadMinorLabelShowIndex(String keyName, IniConfig config) {
        return  SkinDrawables.getIntWithFallback(config, keyName, "MINOR_LABEL_SHOW_INDEX",
                SkinDrawables.getIntWithFallback(getSettings(), keyName, "MINOR_LABEL_SHOW_INDEX",0));
    }

    private int loadFocusIndex(String keyName, IniConfig config) {
        return  SkinDrawables.getIntWithFallback(config, keyName, "S_STYLE_FOCUS_INDEX",
                SkinDrawables.getIntWithFallback(getSettings(), keyName, "S_STYLE_FOCUS_INDEX",0));
    }

    private boolean loadMinorShowAll(String keyName, IniConfig config) {
        return SkinDrawables.getBoolean(config, keyName, "MINOR_SHOW_ALL",
                SkinDrawables.getBoolean(getSettings(), keyName, "MINOR_SHOW_ALL", false));
    }

    /**
     * Lookup order differs from the other loaders: the template skin's key section, then the key's
     * config, then the template skin's "Key" section, and finally the literal "FGStyle".
     */
    private String loadFgStyleName(IniConfig config, String keyName, String type) {
        String foregroundStyle = SkinDrawables.getString(getSettings(), keyName, type, STRING_NULL);
        if (foregroundStyle == null) {
            foregroundStyle = SkinDrawables.getString(config, keyName, type, STRING_NULL);
        }
        if (foregroundStyle == null) {
            foregroundStyle = SkinDrawables.getString(getSettings(), "Key", type, STRING_NULL);
        }
        if (foregroundStyle == null) {
            foregroundStyle = "FGStyle";
        }
        return foregroundStyle;
    }


    /**
     * The BG_IMAGES name comes from the key's config or, failing that, the template skin, but the
     * drawable itself is always resolved through the key's config. A null or empty name yields no
     * background.
     */
    private Drawable loadBackground(String keyName, IniConfig config) {
        String bgNames = SkinDrawables.getString(config, keyName, "BG_IMAGES",
                SkinDrawables.getString(getSettings(), keyName, "BG_IMAGES", STRING_NULL));

        if (!TextUtils.isEmpty(bgNames)) {
            return SkinDrawables.getDrawable(config, bgNames, null);
        }
        return null;
    }

    private IniConfig getSettings() {
        return ThemeManager2.getInstance().getTemplateSkin();
    }

    /**
     * Clears the popup and icon results cached in both singletons; both instances are created in
     * static initializers.
     */
    public static void reset() {
        if (KeyIcons.getInstance() != null) {
            KeyIcons.getInstance().reset();
        }
        if (PopupBackground.getInstance() != null) {
            PopupBackground.getInstance().reset();
        }
    }

    /**
     * Singleton whose state is shared by every KeyStyle construction; results stay valid only
     * until the next apply or reset.
     */
    private static class PopupBackground {
        private static PopupBackground instance = new PopupBackground();

        private static PopupBackground getInstance() {
            return instance;
        }

        private String keyName;
        private IniConfig settings;
        private IniConfig keySettings;

        private PopupStyle basePopupBackground;
        private PopupStyle popupBackground;

        private PopupBackground() {
        }

        /**
         * keySettings is the key's own config and skinSettings the template skin; nothing is read
         * until apply is called.
         */
        public PopupBackground setup(String keyName, IniConfig keySettings, IniConfig skinSettings) {
            this.keyName = keyName;
            this.keySettings = keySettings;
            this.settings = skinSettings;
            return this;
        }

        /**
         * Clearing first ensures a key without a popup style does not inherit the previous key's
         * styles.
         */
        public PopupBackground apply() {
            clear();
            load(keySettings, settings);
            return this;
        }

        public PopupStyle getBasePopupBackground() {
            return basePopupBackground;
        }

        public PopupStyle getPopupBackground() {
            return popupBackground;
        }

        private void reset() {
            clear();
        }

        private void clear() {
            basePopupBackground = null;
            popupBackground = null;
        }

        /**
         * The style entry is a comma-separated list: the first name is the base style and also the
         * default popup style, and a second name, if present and found, overrides only the popup
         * style. For "A, B" the base is A and the popup is B; names after the second are ignored
         * when there are three or more entries. A value of "," splits into an empty array, which
         * clears both results.
         */
        private void load(IniConfig keySettings, IniConfig settings) {
            final String backgroundName = loadBackgroundName(keySettings, settings);
            if (backgroundName != null) {
                final String[] names = backgroundName.split(",");
                if (names == null || names.length < 1) {
                    clear();
                    return;
                }

                final PopupStyleManager popupStyleManager = PopupStyleManager.getInstance();
                // Both names are resolved against the key's config, never the template skin.
                this.basePopupBackground = popupStyleManager.getStyle(names[0].trim(), keySettings);
                this.popupBackground = basePopupBackground;

                // An optional second entry overrides the popup background
                if (names.length == 2) {
                    final PopupStyle secondPopupStyle = popupStyleManager.getStyle(names[1].trim(), keySettings);
                    if (secondPopupStyle != null)
                        this.popupBackground = secondPopupStyle;
                }
            } else {
                clear();
            }
        }

        /**
         * The template skin's "Key" section wins over the key's config; keyName is not part of
         * this lookup, so every key gets the same popup style names.
         */
        private String loadBackgroundName(IniConfig keySettings, IniConfig settings) {
            return SkinDrawables.getString(settings, "Key", "POPUP_BG_STYLE",
                    SkinDrawables.getString(keySettings, "Key", "POPUP_BG_STYLE", STRING_NULL));
        }
    }

    /**
     * Singleton that loads a key's icon set from one config; like PopupBackground, its getters
     * return results of the last apply only.
     */
    public static class KeyIcons {
        private static KeyIcons instance = new KeyIcons();

        public static KeyIcons getInstance() {
            return instance;
        }

        private String keyName;
        private IniConfig settings;

        private Drawable icon;
        private Drawable[] icons;
        private Drawable[] iconsPressed;
        private Drawable iconDisabled;
        private Drawable popupIcon;
        private Drawable[] popupIcons;

        private KeyIcons() {
        }

        /**
         * Only stores the key name and config; apply must follow before the getters reflect this
         * key.
         */
        public KeyIcons setup(String keyName, IniConfig settings) {
            this.keyName = keyName;
            this.settings = settings;
            return this;
        }

        /**
         * Clear before load so that icons absent for this key read as null instead of the previous
         * key's values.
         */
        public KeyIcons apply() {
            clear();
            load(settings);
            return this;
        }

        public Drawable[] getIcons() {
            return icons;
        }

        public Drawable getIcon() {
            return icon;
        }

        public Drawable[] getIconsPressed() {
            return iconsPressed;
        }

        public Drawable getIconDisabled() {
            return iconDisabled;
        }

        public Drawable[] getPopupIcons() {
            return popupIcons;
        }

        public Drawable getPopupIcon() {
            return popupIcon;
        }

        private void reset() {
            clear();
        }

        private void clear() {
            icons = null;
            icon = null;
            iconsPressed = null;
            iconDisabled = null;
            popupIcons = null;
            popupIcon = null;
        }

        /**
         * Each icon slot prefers an array entry and falls back to a single-drawable entry: with an
         * ICONS array, icon is its first element and ICON is not read; the popup icons follow the
         * same rule. Pressed icons come only from ICON_PRESSED and the disabled icon only from
         * ICON_DISABLED.
         */
        private void load(IniConfig settings) {
            icons = SkinDrawables.getDrawableArray(settings, keyName, "ICONS", null);
            icon = icons != null  ? icons[0] : SkinDrawables.getDrawableOr(settings, keyName, "ICON", null);
            iconsPressed = SkinDrawables.getDrawableArray(settings, keyName, "ICON_PRESSED", null);
            iconDisabled = SkinDrawables.getDrawableOr(settings, keyName, "ICON_DISABLED", null);
            popupIcons = SkinDrawables.getDrawableArray(settings, keyName, "POPUP_ICONS", null);
            popupIcon = popupIcons != null ? popupIcons[0] : SkinDrawables.getDrawableOr(settings, keyName, "POPUP_ICON", null);
        }

    }

}
