/*
 * Holds the custom keyboard theme being edited. Static defaults, mostly read from integer
 * resources or parsed from hex strings, seed a single shared DiyThemeState through resetDefaults.
 * Setters adjust that state while the user edits, and the save and get methods move chosen values
 * in and out of DefaultProperties entries keyed by theme name via formatKey. Callers reach
 * everything through getInstance, so every screen reads and writes the same state object. Call
 * resetDefaults before relying on the state, since a new state starts with zeros and false.
 */
package com.melvalia.inputmethod.diyTheme;

import android.graphics.Color;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.hitap.inputmethod.R;

public class DiyConfig {
    /**
     * Resource-backed defaults are read once, when the class is first loaded, through
     * HitapApp.initConfig(), so the resources must be reachable at that point.
     */
    public static int keyRoundRadius = HitapApp.initConfig().getResources().getInteger(R.integer.diy_key_round_radius);
    public static int keyTopColor = Color.parseColor("#" + "FFFFFF");
    /**
     * An eight-digit hex string is parsed as ARGB, so this is black at alpha 0x50 rather than
     * opaque; the six-digit strings get full alpha.
     */
    public static int keyBottomColor = Color.parseColor("#" + "50000000");
    public static int keyTextTopColor = Color.parseColor("#" + "50000000");
    public static int keyTextBottomColor = Color.parseColor("#" + "000000");
    /**
     * -1 as a color int is 0xFFFFFFFF, opaque white.
     */
    public static int defaultTextColor = -1;
    public static int strokeWidth = HitapApp.initConfig().getResources().getInteger(R.integer.diy_stroke_width);
    public static int fillAlpha = 255;
    public static int strokeAlpha = 255;
    /**
     * Static, so setDiyName changes one name shared by every caller rather than anything held in
     * the state object.
     */
    public static String diyName = "";
    public static int keyPaddingLeft = HitapApp.initConfig().getResources().getInteger(R.integer.diy_key_padding_left);
    public static int keyPaddingRight = HitapApp.initConfig().getResources().getInteger(R.integer.diy_key_padding_right);
    public static int keyPaddingTop = HitapApp.initConfig().getResources().getInteger(R.integer.diy_key_padding_top);
    public static int keyPaddingBottom = HitapApp.initConfig().getResources().getInteger(R.integer.diy_key_padding_bottom);
    public static String previewPath = AppConfig.externalStorageDirectory + "/funny/sharefb/diy_preview.png";
    private static DiyConfig instance = null;
    /**
     * Fields start at Java defaults (0 and false) until resetDefaults or a setter fills them.
     */
    private DiyThemeState state = new DiyThemeState();

    private DiyConfig() {

    }

    public static DiyConfig getInstance() {
        if (instance == null) {
            instance = new DiyConfig();
        }
        return instance;
    }

    /**
     * backgroundColor and backgroundTextColor are left untouched here, so a reset keeps the last
     * background colors.
     */
    public void resetDefaults() {
        state.textColor = defaultTextColor;
        state.keyRoundRadius = keyRoundRadius;
        state.keyTopColor = keyTopColor;
        state.keyBottomColor = keyBottomColor;
        state.keyTextTopColor = keyTextTopColor;
        state.keyTextBottomColor = keyTextBottomColor;
        state.strokeWidth = strokeWidth;
        // The stroke starts in the same color as the key top, white by default.
        state.strokeColor = keyTopColor;
        state.fillAlpha = fillAlpha;
        state.strokeAlpha = strokeAlpha;
        state.previewEnabled = true;
        state.labelVisible = false;
        state.displacementEnabled = false;
    }

    public void setDisplacementEnabled(boolean isDisplacementEnabled) {
        state.displacementEnabled = isDisplacementEnabled;
    }

    /**
     * Persists the current in-memory flag, so call setDisplacementEnabled first; the key is
     * formatted with the given name, giving one entry per theme.
     */
    public void saveDisplacementEnabled(String diyName) {
        DefaultProperties.SP_KEY_IS_DISPLACEMENT.formatKey(diyName).setValueAndApply(state.displacementEnabled);
    }

    public void saveBackgroundVersion(String version) {
        DefaultProperties.SP_DIY_BACKGROUND_VERSION.setValueAndApply(version);
    }

    /**
     * Returns true whenever the stored string differs, including when version is null, because
     * equals is called on the stored value.
     */
    public boolean isBackgroundVersionChanged(String version) {
        return !DefaultProperties.SP_DIY_BACKGROUND_VERSION.getValue().equals(version);
    }

    public void setLabelVisible(boolean isLabelVisible) {
        state.labelVisible = isLabelVisible;
    }

    public int getBackgroundColor() {
        return state.backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        state.backgroundColor = backgroundColor;
    }

    public void setBackgroundTextColor(int backgroundTextColor) {
        state.backgroundTextColor = backgroundTextColor;
    }

    public void setDiyName(String name) {
        diyName = name;
    }

    public String getDiyName() {
        return diyName;
    }

    public int getTextColor() {
        return state.textColor;
    }

    public void setTextColor(int textColor) {
        state.textColor = textColor;
    }

    public void setStroke(int strokeWidth, int strokeColor) {
        state.strokeWidth = strokeWidth;
        state.strokeColor = strokeColor;
    }

    public void setPreviewEnabled(boolean isPreviewEnabled) {
        state.previewEnabled = isPreviewEnabled;
    }

    public void setKeyRoundRadius(int keyRoundRadius) {
        state.keyRoundRadius = keyRoundRadius;
    }

    public void setKeyColors(int topColor, int bottomColor, int fillAlpha) {
        state.keyTopColor = topColor;
        state.keyBottomColor = bottomColor;
        state.fillAlpha = fillAlpha;
    }

    public void setKeyTextColors(int textTopColor, int textBottomColor, int strokeAlpha) {
        state.keyTextTopColor = textTopColor;
        state.keyTextBottomColor = textBottomColor;
        state.strokeAlpha = strokeAlpha;
    }

    /**
     * Returns the live object rather than a copy, so changes made through it are seen by every
     * user of the singleton.
     */
    public DiyThemeState getState() {
        return state;
    }

    public void saveThemeIsDiy(boolean isThemeDiy) {
        DefaultProperties.SP_KEY_PREVIOUS_THEME_ISDIY.setValueAndApply(isThemeDiy);
    }

    public boolean isPreviousThemeDiy() {
        return DefaultProperties.SP_KEY_PREVIOUS_THEME_ISDIY.getValue();
    }

    public void saveKeyRoundRadius(String diyName) {
        DefaultProperties.SP_KEY_ROUND_RADIUS.formatKey(diyName).setValueAndApply(state.keyRoundRadius);
    }

    /**
     * Unlike the other save methods, these three writes use setValueAndNoCommit instead of
     * setValueAndApply; getSoundId and getConfigPath read back the same name-formatted keys.
     */
    public void saveSound(CustomSoundBean soundBean, String diyName) {
        DefaultProperties.SP_KEY_SOUND_DIR.formatKey(diyName).setValueAndNoCommit(soundBean.soundDir);
        DefaultProperties.SP_KEY_CONFIG_PATH.formatKey(diyName).setValueAndNoCommit(soundBean.configPath);
        DefaultProperties.SP_KEY_SOUND_ID.formatKey(diyName).setValueAndNoCommit(soundBean.audioId);
    }

    public int getSoundId(String diyName) {
        // The stored value is cast to Integer and unboxed, so the entry must hold an integer.
        return (Integer) DefaultProperties.SP_KEY_SOUND_ID.formatKey(diyName).getValue();
    }

    public void saveFont(CustomFontBean font, String diyName) {
        DefaultProperties.SP_KEY_FONT_ID.formatKey(diyName).setValueAndApply(font.fontId);
    }

    public int getFontId(String diyName) {
        return (Integer) DefaultProperties.SP_KEY_FONT_ID.formatKey(diyName).getValue();
    }

    public String getConfigPath(String diyName) {
        return (String) DefaultProperties.SP_KEY_CONFIG_PATH.formatKey(diyName).getValue();
    }

    public int getKeyRoundRadius(String diyName) {
        return (Integer) DefaultProperties.SP_KEY_ROUND_RADIUS.formatKey(diyName).getValue();
    }

    /**
     * Non-static inner class, so each state is tied to the DiyConfig that created it; its fields
     * are public and written directly by the setters above.
     */
    public class DiyThemeState {
        public int textColor;
        public int keyRoundRadius;
        public boolean previewEnabled;
        public int keyTopColor;
        public int keyBottomColor;
        public int keyTextTopColor;
        public int keyTextBottomColor;
        public int strokeWidth;
        public int strokeColor;
        public int fillAlpha;
        public int strokeAlpha;
        public boolean labelVisible;
        public int backgroundColor;
        public int backgroundTextColor;
        public boolean displacementEnabled;
    }
}
