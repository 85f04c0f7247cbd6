/*
 * Supplies theme resources to the function panel: icon drawables from the candidate view image
 * cache, a stateful key background, and text colors taken from the current theme. For theme type
 * two the colors come from ThemeManager.brightness. Type three keeps the caller's value. Other
 * themes read the first key of the current language's layout file and use the label colors of that
 * key's FG_STYLE. If getFirstKeyName fails, it returns null and the color methods keep the
 * fallback.
 */
package com.melvalia.inputmethod.keyboard.function;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvalia.inputmethod.keyboard.old.KeyStyle;
import com.melvalia.inputmethod.keyboard.old.KeyboardStyleManager;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.ui.DrawableCache;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.util.LogUtils;

public class FunctionThemeProvider {
    private static final String LOG_TAG = "c";
    /**
     * Taken from CandidateViewManager at construction, so each new provider uses whatever cache is
     * current at that moment.
     */
    private final DrawableCache imageCache;

    public FunctionThemeProvider() {
        imageCache = CandidateViewManager.getImageCache();
    }

    public Drawable getIconDrawable(String key, String type) {
        return imageCache.getDrawable(key, type);
    }

    /**
     * 找默认颜色按键的PEDDING态和ENABLE态的drawable，再组合一次
     */
    public Drawable getStatefulDrawable(Drawable backup) {
        Drawable drawable = getIconDrawable("KeyBg_Default_Latin", "ICONS");
        if (drawable != null && drawable.isStateful()) {
            // The cached drawable's own state is saved and restored, so probing its pressed and
            // enabled images leaves it as it was found.
            int[] savedState = drawable.getState();

            drawable.setState(SkinDrawables.StateSets.pressed);
            // For a stateful container, getCurrent returns the child picked for the state that was
            // just set.
            Drawable pressedDrawable = drawable.getCurrent();
            drawable.setState(SkinDrawables.StateSets.enabled);
            Drawable enabledDrawable = drawable.getCurrent();
            drawable.setState(savedState);

            StateListDrawable newDrawable = new StateListDrawable();
            // Selected reuses the pressed image. The states are checked in the order added, so
            // selected or pressed is matched before plain enabled.
            newDrawable.addState(SkinDrawables.StateSets.selected, pressedDrawable);
            newDrawable.addState(SkinDrawables.StateSets.pressed, pressedDrawable);
            newDrawable.addState(SkinDrawables.StateSets.enabled, enabledDrawable);
            drawable = newDrawable;
        }

        // A cached drawable that is not stateful is returned as it is. Only a missing one falls
        // back to backup.
        if (drawable != null)
            return drawable;
        else
            return backup;
    }


    public int getNormalColor(int normalColor) {
        if (ThemeManager2.getInstance().isThemeTypeTwo()) {
            normalColor = ThemeManager.brightness;
        } else if (ThemeManager2.getInstance().isThemeTypeThree()) {
        } else {
            ThemeManager2 themeManager = ThemeManager2.getInstance();
            String firstKey = getFirstKeyName(themeManager);
            if (!TextUtils.isEmpty(firstKey)) {
                IniConfig templateIni = themeManager.getTemplateSkin();
                String fgStyle = SkinDrawables.getString(templateIni, firstKey, "FG_STYLE", null);
                KeyStyle style = KeyboardStyleManager.getInstance().getKeyStyle(fgStyle);
                // The first key's label color becomes the normal color. If no first key is found,
                // the argument is returned unchanged.
                normalColor = style.labelStyle.color;
                LogUtils.log(LOG_TAG, "normalColor:" + Integer.toHexString(normalColor));
            }
        }
        return normalColor;
    }

    public ColorStateList getTextColorStateList(ColorStateList fallback) {
        ColorStateList list = fallback;

        if (ThemeManager2.getInstance().isThemeTypeTwo()) {
            // Type two maps only the enabled state, to the brightness color.
            list = new ColorStateList(new int[][]{
                    SkinDrawables.StateSets.enabled
            }, new int[]{
                    ThemeManager.brightness
            });
        } else if (ThemeManager2.getInstance().isThemeTypeThree()) {

        } else {
            ColorStateList colorStateList = null;
            ThemeManager2 themeManager = ThemeManager2.getInstance();
            String firstKey = getFirstKeyName(themeManager);
            if (!TextUtils.isEmpty(firstKey)) {
                IniConfig templateIni = themeManager.getTemplateSkin();
                String fgStyle = SkinDrawables.getString(templateIni, firstKey, "FG_STYLE", null);
                KeyStyle style = KeyboardStyleManager.getInstance().getKeyStyle(fgStyle);
                int normalColor = style.labelStyle.color;
                int pressedColor = style.labelStyle.shadowColor;
                LogUtils.log(LOG_TAG, "normalColor:" + Integer.toHexString(normalColor));
                LogUtils.log(LOG_TAG, "pressedColor:" + Integer.toHexString(pressedColor));
                // Selected and pressed use the label's shadow color, and enabled uses the label
                // color. The order matters because the first matching state set wins.
                colorStateList = new ColorStateList(new int[][]{
                        SkinDrawables.StateSets.selected, SkinDrawables.StateSets.pressed, SkinDrawables.StateSets.enabled
                }, new int[]{
                        pressedColor, pressedColor, normalColor
                });
            }
            // colorStateList stays null when no first key was found, so the fallback is kept.
            if (colorStateList != null) {
                list = colorStateList;
            }
        }
        return list;
    }

    @Nullable
    private String getFirstKeyName(ThemeManager2 themeManager) {
        try {
            // Loads the oriented layout file for the current language, with 4 passed to
            // getLayoutFileName as given.
            IniConfig layoutIni = themeManager.loadSkin(ThemeManager2.getOrientedPath(
                    themeManager.getLayoutFileName(KeyboardProperties.CurLanguage.getValue(), 4)));
            String rows = SkinDrawables.getString(layoutIni, "Keyboard", "ROWS", null);
            // Example: ROWS "Row1, Row2" gives the first row Row1. If Row1's KEYS is "Q, W, E",
            // the first key is Q, which callers use as a section name in the template skin.
            String firstRow = rows.split(",")[0].trim();
            String firstRowKeys = SkinDrawables.getString(layoutIni, firstRow, "KEYS", null);
            return firstRowKeys.split(",")[0].trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
