/*
 * Holds the sizes, colors, typeface and drawables used to draw a key, and lets a KeyStyle override
 * them. applyStyle changes the object in place, while copyWithStyle first clones it with the
 * private copy constructor so the source keeps its values. Most numeric fields and the background
 * drawables keep their current value when the style gives zero or null, whereas the icon drawables
 * and keyFlags are replaced outright. Key sizes are multiplied by the ratio of the available
 * keyboard area to the default key size. selectDrawable turns the per-state icon arrays into a
 * pressed/unpressed StateListDrawable, using StateDrawables to choose the entry for the keyboard's
 * shift state.
 */
package com.melvalia.inputmethod.keyboard.internal;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.keyboard.KeyboardId;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.ui.manager.PopupStyleManager;

/**定义按键基础属性*/
public final class KeyDrawParams2 {
    public int keyWidth;//按键宽度
    public int keyHeight;//按键高度
    public int keyFlags;//按键标志
    public int extraFlags;//额外标志


    @NonNull
    public Typeface typeface = Typeface.DEFAULT;//字体样式
    //可绘制风格
    public Drawable background;//按键背景
    public PopupStyleManager.PopupStyle normalBackground;//弹键背景
    public PopupStyleManager.PopupStyle activeBackground;//弹键选中背景
    public Drawable drawable, hintDrawable, previewDrawable;//按键图片、提示图片、预览图标
    public Drawable[] pressedStateDrawables, stateDrawables, previewStateDrawables;//选区背景

    public int iconWidth;//图标宽度
    public int shadowWidth;//阴影宽度
    public int previewHeight;//预览高度
    public int previewWidth;//预览宽度

    public int textSize;//字体大小
    public int textColor;//字体颜色
    public int shadowColor;//阴影颜色
    public float shadowRadius;//阴影半径

    public int labelSize;//标签大小
    public int labelColor;//标签颜色
    public float labelShadowRadius;//标签阴影

    public int hintWidth;//提示宽度
    public int hintTextSize;//提示字体大小
    public int hintTextColor;//提示字体颜色
    public int hintColor;//提示标签颜色

    public float iconScale;//图标比例
    public float textShadowRadius;//文字阴影半径
    public int iconPadding;//图标间距

    /**
     * Multiplier applied to keyWidth and keyHeight in applyStyle. It only changes there, and only
     * when both the available width and the available height are non-zero.
     */
    public float scale = 1.0f;//缩放比例

    public int alpha = 255;
    public float labelOffCenterRatio;


    public KeyDrawParams2() {
    }

    // 复制构造函数
    private KeyDrawParams2(@NonNull KeyDrawParams2 params) {
        // Copies every field except scale, so a copy starts with scale 1.0 until applyStyle
        // recomputes it.
        typeface = params.typeface;
        background = params.background;
        normalBackground = params.normalBackground;
        activeBackground = params.activeBackground;
        drawable = params.drawable;
        pressedStateDrawables = params.pressedStateDrawables;
        stateDrawables = params.stateDrawables;
        hintDrawable = params.hintDrawable;
        previewDrawable = params.previewDrawable;
        previewStateDrawables = params.previewStateDrawables;
        keyWidth = params.keyWidth;
        keyHeight = params.keyHeight;
        iconWidth = params.iconWidth;
        shadowWidth = params.shadowWidth;
        previewWidth = params.previewWidth;
        previewHeight = params.previewHeight;
        hintWidth = params.hintWidth;
        textSize = params.textSize;
        textColor = params.textColor;
        shadowColor = params.shadowColor;
        shadowRadius = params.shadowRadius;
        hintTextColor = params.hintTextColor;
        hintTextSize = params.hintTextSize;
        labelSize = params.labelSize;
        iconPadding = params.iconPadding;
        labelColor = params.labelColor;
        hintColor = params.hintColor;
        textShadowRadius = params.textShadowRadius;
        iconScale = params.iconScale;
        labelShadowRadius = params.labelShadowRadius;
        extraFlags = params.extraFlags;
        keyFlags = params.keyFlags;
        alpha = params.alpha;
        labelOffCenterRatio = params.labelOffCenterRatio;
    }


    public void applyStyle(final int baseHeight, @Nullable KeyStyle style) {
        if (style == null) {
            return;
        }
        if (style.typeface != null) {
            typeface = style.typeface;
        }
        // keyFlags is overwritten with the style's minor label show index, dropping any flags it
        // held before.
        keyFlags = style.minorLabelShowIndex; //使用keyFlags作为minorLabel的showIndex

        // Backgrounds fall back to the current value when the style has none. The icon fields
        // below are assigned even when the style's value is null.
        background = pickDrawable(style.background, background);
        normalBackground = pickBackground(style.basePopupBackground, normalBackground);
        activeBackground = pickBackground(style.popupBackground, activeBackground);
        drawable = style.icon;
        pressedStateDrawables = style.icons;
        stateDrawables = style.iconsPressed;
        hintDrawable = style.iconDisabled;
        previewDrawable = style.popupIcon;
        previewStateDrawables = style.popupIcons;

        final int width = KeyboardSize.getInstance(HitapApp.initConfig()).defaultGap;
        final int height = KeyboardSize.getInstance(HitapApp.initConfig()).defaultHeight;
        final int maxWidth = KeyboardSize.getCandidateOffset();
        final int maxHeight = height - (KeyboardSize.getTopOffset() + KeyboardSize.getBottomOffset());

        // Scale is the smaller of the height ratio and the width ratio, so content fits both ways.
        // For example, defaultHeight 200 with offsets summing to 40 gives 160/200 = 0.8, and
        // candidate offset 12 against gap 10 gives 1.2, so scale becomes 0.8.
        if (maxWidth != 0 && maxHeight != 0) {
            final float defaultscale = maxHeight / (float) height;
            final float scale = maxWidth / (float) width;


            this.scale = defaultscale > scale ? scale : defaultscale;
        }

        // An explicit pixel size wins, then baseHeight times the ratio, then the current value,
        // and the result is scaled. For example, no pixel size, ratio 0.5, baseHeight 120 and
        // scale 0.8 give 48.
        keyWidth = (int) (resolveDimension(baseHeight, style.fgSizeA, style.labelRatio, keyWidth) * scale);
        keyHeight = (int) (resolveDimension(baseHeight, style.fgSizeB, style.iconRatio, keyHeight) * scale);
        // Every derived width takes keyWidth and previewHeight takes keyHeight, so earlier values
        // of these fields are discarded.
        iconWidth = keyWidth;
        shadowWidth = keyWidth;
        previewWidth = keyWidth;
        previewHeight = keyHeight;
        hintWidth = keyWidth;

        // nonZeroInt treats zero as unset, so a style can never set one of these fields to zero,
        // including a fully transparent color.
        textSize = nonZeroInt(style.fgColor, textSize);
        textColor = nonZeroInt(style.longPressTextColor, textColor);
        shadowColor = nonZeroInt(style.longPressColor, shadowColor);
        shadowRadius = nonZeroFloat(style.shadowRadius, shadowRadius);

        hintTextColor = nonZeroInt(style.fgColorCopy, hintTextColor);
        hintTextSize = nonZeroInt(style.fgColorC, hintTextSize);
        labelSize = nonZeroInt(style.fgColorB, labelSize);
        iconPadding = nonZeroInt(style.fgColorD, iconPadding);

        labelColor = nonZeroInt(style.fgColorE, labelColor);
        hintColor = nonZeroInt(style.fgColorF, hintColor);
        textShadowRadius = nonZeroFloat(style.shadowDx, textShadowRadius);
        iconScale = nonZeroFloat(style.textSize, iconScale);
        labelShadowRadius = nonZeroFloat(style.textSizeCopy, labelShadowRadius);
    }

    private static float nonZeroFloat(float dimension, float fallback) {
        return dimension != 0 ? dimension : fallback;
    }

    private static int nonZeroInt(int dimension, int fallback) {
        return dimension != 0 ? dimension : fallback;
    }

    /**
     * The order of resolution is pixels, then the ratio of baseHeight, then defaultPixels. The int
     * cast truncates, so 120 × 0.33 gives 39.
     */
    private static int resolveDimension(final int baseHeight, final int pixels,
                                        final float ratio, final int defaultPixels) {
        if (ResourceUtils.isPositive(pixels)) return pixels;
        if (ResourceUtils.isNonNegative(ratio)) return (int) (baseHeight * ratio);
        return defaultPixels;
    }

    @NonNull
    public KeyDrawParams2 copyWithStyle(int baseHeight, @Nullable KeyStyle style) {
        if (style == null) {
            return this;
        }
        KeyDrawParams2 params = new KeyDrawParams2(this);
        params.applyStyle(baseHeight, style);
        return params;
    }

    private Drawable pickDrawable(Drawable newDrawable, Drawable oldDrawable) {
        return (newDrawable != null) ? newDrawable : oldDrawable;
    }

    private PopupStyleManager.PopupStyle pickBackground(PopupStyleManager.PopupStyle newBackground,
                                                        PopupStyleManager.PopupStyle oldBackground) {
        return (newBackground != null) ? newBackground : oldBackground;
    }

    /**
     * 获取按键的可绘制背景:选区背景
     *
     * @param keyboardId 键盘id
     * @param keyIndex   按键索引
     * @return 按键的可绘制背景
     */
    public Drawable getDrawable(KeyboardId keyboardId, int keyIndex) {
        return selectDrawable(keyboardId, keyIndex,
                drawable, pressedStateDrawables, stateDrawables);
    }

    /**
     * Only a keyIndex of -1 on a non-alphabet keyboard picks a state other than 0. A shifted
     * keyboard uses index 1, a shift-locked one index 2, and any other type stays at 0.
     */
    public static Drawable selectDrawable(KeyboardId keyboardId, int keyIndex, Drawable drawable,
                                          Drawable[] drawables, Drawable[] keyDrawables) {
        int start = 0;
        //索引为-1时按键盘类型选择起始状态
        if (keyIndex == -1 && keyboardId.mKeyboardType != KeyboardId.KEYBOARD_ALPHABET) {
            if (keyboardId.mKeyboardType == KeyboardId.KEYBOARD_ALPHABET_SHIFTED) {
                start = 1;
            } else if (keyboardId.mKeyboardType == KeyboardId.KEYBOARD_ALPHABET_SHIFT_LOCKED) {
                start = 2;
            }
        }
        // normal comes from the drawables array and pressed from keyDrawables, both taken at the
        // start index.
        StateDrawables sd = new StateDrawables(drawable, drawables, keyDrawables, start).resolveStates();
        Drawable normal = sd.getFirstDrawable();
        Drawable pressed = sd.getSecondDrawable();
        // A state list is built whenever a pressed drawable exists, even if normal is null.
        // Otherwise the normal drawable, or the passed default when normal is null, is returned
        // alone.
        if (normal != null && pressed != null || pressed != null) {
            final StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(StateDrawables.STATE_EMPTY, normal);
            stateListDrawable.addState(StateDrawables.STATE_PRESSED, pressed);
            return stateListDrawable;
        }
        return (normal != null) ? normal : drawable;
    }

    /**
     * Picks the entry at startWith from each of two drawable arrays. resolveStates must be called
     * before the getters return anything but null.
     */
    public static class StateDrawables {
        //状态条目空、状态条目选中
        public static final int[] STATE_EMPTY = new int[]{-android.R.attr.state_pressed};
        /**
         * In a state spec a negated attribute means the state must be absent, so STATE_EMPTY
         * matches unpressed and STATE_PRESSED matches pressed.
         */
        public static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
        //第一个可绘制、第二个可绘制
        private Drawable firstDrawable, secondDrawable;
        //默认可绘制、可绘制集合、第二可绘制集合
        private Drawable defaultDrawable, drawables[], secondDrawables[];

        private int startWith;//开始起点
        public StateDrawables(Drawable defaultDrawable, Drawable[] drawables, Drawable[] secondDrawables, int start) {
            startWith = start;
            this.defaultDrawable = defaultDrawable;
            this.drawables = drawables;
            this.secondDrawables = secondDrawables;
        }

        public Drawable getFirstDrawable() {
            return firstDrawable;
        }

        public Drawable getSecondDrawable() {
            return secondDrawable;
        }

        /**解析成可绘制状态*/
        public StateDrawables resolveStates() {
            // A start of -1 yields no drawables at all.
            if (startWith == -1) {
                firstDrawable = null;
                secondDrawable = null;
                return this;
            }

            // An absent or empty first array falls back to the default drawable, but an index past
            // its end yields null. For example, two entries with startWith 2 give null.
            if (drawables == null || drawables.length == 0) {
                firstDrawable = defaultDrawable;
            } else {
                if (startWith >= drawables.length) firstDrawable = null;
                else firstDrawable = drawables[startWith];
            }
            // The second array has no default: absent, empty or too short all give null.
            if (secondDrawables == null || secondDrawables.length == 0) {
                secondDrawable = null;
            } else {
                if (startWith >= secondDrawables.length) secondDrawable = null;
                else secondDrawable = secondDrawables[startWith];
            }
            return this;
        }
    }

}
