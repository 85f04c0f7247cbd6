/*
 * Gathers the drawing settings for one key type from a skin INI section named after the key. These
 * are spacing, height, and paddings and margins scaled to the screen's short side, plus text and
 * shadow styles and background drawables. The constructor reads them from the skin passed in.
 * applySection then overrides several of them from the current theme's phone skin when it has the
 * same section, so current-theme values win. KeyboardStyleManager resolves the named text, shadow
 * and key styles, and SkinDrawables turns INI values into sizes and drawables.
 */
package com.melvalia.inputmethod.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.keyboard.old.KeyStyle;
import com.melvalia.inputmethod.keyboard.old.KeyboardStyleManager;
import com.melvalia.inputmethod.keyboard.old.ShadowStyle;
import com.melvalia.inputmethod.keyboard.old.TextStyle;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.LogUtils;

public class KeyTheme {
    private static final String TAG = "a";
    private int backgroundStyle = 0;
    private String imageName;
    private String cloudImageName;
    private int[] imagePatch;
    /**
     * keyName doubles as the INI section name for every lookup, both here and in applySection.
     */
    public KeyTheme(IniConfig skin, KeyboardStyleManager keyboardStyle, String keyName, KeyScale keyScale) {
        int keyinpadScaleSize = AppConfig.getShortSideSize();
        String section = keyName;

        // The last argument is the fallback passed to getScaledInt: 0 for the spacings and 0.125f
        // for the height value.
        horizontalSpacing = SkinDrawables.getScaledInt(skin, section, "HORIZONTAL_SPACING", keyinpadScaleSize, 0.0F);
        verticalSpacing = SkinDrawables.getScaledInt(skin, section, "VERTICAL_SPACING", keyinpadScaleSize, 0.0F);
        heightRatio = SkinDrawables.getScaledInt(skin, section, "H", keyinpadScaleSize, 0.125f);
        // On large screens the skin's height value is discarded and AppConfig.contentPadding is
        // used instead.
        if(DeviceUtils.isLargeScreen()){
            heightRatio = AppConfig.contentPadding;
        }

        paddings = SkinDrawables.getRectForSize(skin, section, "PADDINGS", keyinpadScaleSize, keyinpadScaleSize, SkinDrawables.EMPTY_RECT);
        margins = SkinDrawables.getRectForSize(skin, section, "MARGINS", keyinpadScaleSize, keyinpadScaleSize, SkinDrawables.EMPTY_RECT);
        textStyle = keyboardStyle.getTextStyle(skin, section, "TEXT_STYLE", null);
        usTextStyle = keyboardStyle.getTextStyle(skin, section, "US_TEXT_STYLE", null);
        textHighlightStyle = keyboardStyle.getTextStyle(skin, section, "TEXT_HIGHLIGHT_STYLE", null);
        popupTextStyle = keyboardStyle.getTextStyle(skin, section, "POPUP_TEXT_STYLE", null);
        textShadowStyle = keyboardStyle.getShadowStyle(skin, section, "TEXT_SHADOW_STYLE", null);
        labelShadowStyle = keyboardStyle.getShadowStyle(skin, section, "LABEL_SHADOW_STYLE", null);
        popupOffsetVertical = SkinDrawables.getIntWithFallback(skin, section, "POPUP_OFFSET_VERTICAL", 1);
        // Falls back to the normal text style read above, so this line must stay after the
        // TEXT_STYLE lookup.
        selectedTextStyle = keyboardStyle.getTextStyle(skin, section, "TEXT_STYLE_SELECTED", this.textStyle);
        this.scale = keyScale.value;
        // Each background first tries an image entry and, if none loads, a plain color from the
        // section's BG_COLOR; the cloud-search and container backgrounds share that color
        // fallback.
        bgImage = SkinDrawables.loadDrawable(skin, section, "BG_IMAGE", false);
        if (bgImage == null) {
            bgImage = SkinDrawables.getColorDrawable(skin, section, "BG_COLOR");
        }

        bgCloudSearch = SkinDrawables.loadDrawable(skin, section, "BG_CLOUDSEARCH", false);
        if (bgCloudSearch == null) {
            bgCloudSearch = SkinDrawables.getColorDrawable(skin, section, "BG_COLOR");
        }
        bgContainerImage = SkinDrawables.loadDrawable(skin, section, "BG_CONTATINER_IMAGE", false);
        if (bgContainerImage == null) {
            bgContainerImage = SkinDrawables.getColorDrawable(skin, section, "BG_COLOR");
        }


        // The bottom image gets a second lookup through getDrawableForKey with the same key rather
        // than a color fallback.
        bgImageBottom = SkinDrawables.loadDrawable(skin, section, "BG_IMAGE_BOTTOM", false);
        if (bgImageBottom == null) {
            bgImageBottom = SkinDrawables.getDrawableForKey(skin, section, "BG_IMAGE_BOTTOM", false);
        }

        // The result is cast, so the BG_IMAGES entry must resolve to a StateListDrawable or to
        // null.
        bgImages = (StateListDrawable) SkinDrawables.loadDrawable(skin, section, "BG_IMAGES", false);

        if(bgImages == null){
            bgImages = (StateListDrawable) SkinDrawables.getDrawable(skin, section, "BG_IMAGES");
        }

        // FG_TEXT_STYLE holds one or two comma-separated key style names. For example, "a,b" sets
        // fgTextStyle from a and fgTextStyle2 from b, while three or more names leave both unset;
        // empty names are skipped.
        if (skin.hasKey(section, "FG_TEXT_STYLE")) {
            String label = SkinDrawables.getString(skin, section, "FG_TEXT_STYLE", null);
            String[] textStyleStrs = label != null ? label.split(",") : null;
            KeyStyle style;
            if (textStyleStrs != null && textStyleStrs.length > 0 && textStyleStrs.length <= 2) {
                String usStyleStr = textStyleStrs[0];
                if (usStyleStr != null && usStyleStr.length() > 0) {
                    style = keyboardStyle.getKeyStyle(usStyleStr);
                    this.fgTextStyle = style;
                }

                KeyStyle secondFGTextStyle;
                if (textStyleStrs.length == 2) {
                    String secStyleStr = textStyleStrs[1];
                    if (secStyleStr != null && secStyleStr.length() > 0) {
                        secondFGTextStyle = keyboardStyle.getKeyStyle(secStyleStr);
                        this.fgTextStyle2 = secondFGTextStyle;
                    }
                }
            }

            // FG_US_TEXT_STYLE is read only when FG_TEXT_STYLE exists, and is split the same way
            // into fgUsTextStyle and fgUsTextStyle2. When the key is absent the placeholder array
            // has length 3, which fails the length check, so both stay unset.
            label = SkinDrawables.getString(skin, section, "FG_US_TEXT_STYLE", null);
            String[] usTextStyleStrs = label != null ? label.split(",") : new String[3];
            if (usTextStyleStrs.length > 0 && usTextStyleStrs.length <= 2) {
                KeyStyle secondFGUsTextStyle;
                String usStyleStr = usTextStyleStrs[0];
                if (usStyleStr != null && usStyleStr.length() > 0) {
                    secondFGUsTextStyle = keyboardStyle.getKeyStyle(usStyleStr);
                    this.fgUsTextStyle = secondFGUsTextStyle;
                }

                if (usTextStyleStrs.length == 2) {
                    String secUsStyleStr = usTextStyleStrs[1];
                    if (secUsStyleStr != null && secUsStyleStr.length() > 0) {
                        secondFGUsTextStyle = keyboardStyle.getKeyStyle(secUsStyleStr);
                        this.fgUsTextStyle2 = secondFGUsTextStyle;
                    }
                }
            }
        }
        // Runs last so the current theme's values replace what the passed skin supplied.
        applySection(keyName, keyboardStyle);
    }

    private Drawable bgImage;
    private Drawable bgCloudSearch;
    private Drawable bgContainerImage;
    private Drawable bgImageBottom;
    private StateListDrawable bgImages;

    public Drawable getBgImage() {
        return bgImage;
    }

    public Drawable getBgCloudSearch() {
        return bgCloudSearch;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public TextStyle getTextHighlightStyle() {
        return textHighlightStyle;
    }

    private int horizontalSpacing;
    private int verticalSpacing;
    private int heightRatio;
    private Rect paddings;
    private Rect margins;
    private KeyStyle fgTextStyle;
    private KeyStyle fgTextStyle2;
    private KeyStyle fgUsTextStyle;
    private KeyStyle fgUsTextStyle2;
    private TextStyle textStyle;
    private TextStyle usTextStyle;
    private TextStyle textHighlightStyle;
    private TextStyle popupTextStyle;
    private ShadowStyle textShadowStyle;
    private ShadowStyle labelShadowStyle;
    private int popupOffsetVertical;
    private TextStyle selectedTextStyle;
    private double scale;
    private Drawable foreground;

    /**
     * Only acts when the current theme skin exists and has a section named like the key, and each
     * override needs its key to be present. Margins fall back to an empty rect, while paddings,
     * popup offset and text style fall back to the values the constructor already read.
     */
    private void applySection(String section, KeyboardStyleManager style) {
        IniConfig phoneSkinINI = ThemeManager2.getInstance().getCurrentThemeSkin();
        LogUtils.debug(TAG, "phoneSkinINI == null is " + (phoneSkinINI == null) + "   section = " + section);
        if (phoneSkinINI != null && phoneSkinINI.hasSection(section)) {

            int keyinpadScaleSize = AppConfig.getShortSideSize();

            if (phoneSkinINI.hasKey(section, "MARGINS")) {
                this.margins = SkinDrawables.getRectForSize(phoneSkinINI, section, "MARGINS", keyinpadScaleSize, keyinpadScaleSize, SkinDrawables.EMPTY_RECT);
            }

            if (phoneSkinINI.hasKey(section, "PADDINGS")) {
                this.paddings = SkinDrawables.getRectForSize(phoneSkinINI, section, "PADDINGS", keyinpadScaleSize, keyinpadScaleSize, this.paddings);
                LogUtils.debug(TAG, "    theme   mPaddings " + this.paddings);
            }

            if (phoneSkinINI.hasKey(section, "POPUP_OFFSET_VERTICAL")) {
                this.popupOffsetVertical = SkinDrawables.getIntWithFallback(phoneSkinINI, section, "POPUP_OFFSET_VERTICAL", this.popupOffsetVertical);
            }

            if (phoneSkinINI.hasKey(section, "TEXT_STYLE")) {
                this.textStyle = style.getTextStyle(phoneSkinINI, section, "TEXT_STYLE", this.textStyle);
            }

            //mForeground
            if (phoneSkinINI.hasKey(section, "FG_IMGE")) {
                // FG_IMGE may name a section itself, in which case that section's NORMAL entry is
                // the drawable name; a blank or missing name leaves foreground unchanged.
                String key = phoneSkinINI.getValue(section, "FG_IMGE");
                if (phoneSkinINI.hasSection(key)) {
                    key = phoneSkinINI.getValue(key, "NORMAL");
                }

                if (key != null && !key.trim().equals("")) {
                    this.foreground = SkinDrawables.getSkinDrawable(key);
                    LogUtils.debug(TAG, "       mForeground is " + (this.foreground == null) + "  backgroundSection =   " + key);
                }
            }

            // When SkinDrawables supplies a background style for this section, it replaces the key
            // and cloud-search backgrounds set in the constructor. It also records the image name,
            // patch data and style value.
            SkinDrawables.BackgroundStyle bgStyle = SkinDrawables.getBackgroundStyle(section, true);
            if (bgStyle != null) {
                this.backgroundStyle = bgStyle.style;
                this.imageName = bgStyle.imageName;
                this.imagePatch = bgStyle.imagePatch;
                this.bgImage = bgStyle.background;

                this.cloudImageName = bgStyle.cloudImageName;
                this.bgCloudSearch = bgStyle.cloudBackground;
            }


        }
    }


    /**
     * Mutable holder for the scale, which is copied into the theme when it is constructed; it
     * starts at 0.
     */
    public static class KeyScale {
        public double value = 0.0D;
    }
}
