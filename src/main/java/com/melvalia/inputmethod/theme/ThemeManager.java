/*
 * A lazily created singleton holding one custom theme's text color, alpha, brightness and
 * background image path, read from the theme table by id. It also holds static color-matrix arrays
 * that setColorMatrices rebuilds from those values. Construction loads the saved theme id only
 * when ThemeManager2 reports theme type two. applyBackground loads the background through Glide,
 * scales and filters it, and caches it per width. loadTheme drops that cache, so the next call
 * reloads the image.
 */
package com.melvalia.inputmethod.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.image.BitmapUtils;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.CustomThemeBean;
import com.melvalia.inputmethod.ui.DrawableFilters;

import java.io.File;

public class ThemeManager {

    private int textColor;
    private String bgPath;
    private int lastWidth;
    private int themeAlpha;
    private int themeBrightness;
    private Drawable bgDrawable;
    private Context context;

    /**
     * These static fields start at fixed defaults, are shared by all callers, and are overwritten
     * together by setColorMatrices.
     */
    public static int hue = -90;
    public static int alpha = 255;
    public static int saturation = -90;
    public static int contrast = 0;
    public static int brightness = 0;
    public static float[] alphaMatrix = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0
    };
    /**
     * Initializers copy the field values at class load (saturation -90, contrast 0). Later changes
     * to those fields leave the arrays unchanged until setColorMatrices replaces them.
     */
    public static float[] saturationMatrix = {
            1f, 0, 0, 0, 0,
            0, 1f, 0, 0, 0,
            0, 0, 1f, 0, 0,
            0, 0, 0, 1f, saturation
    };
    public static float[] contrastMatrix = {
            1f, 0, 0, 0, contrast,
            0, 1f, 0, 0, contrast,
            0, 0, 1f, 0, contrast,
            0, 0, 0, 1f, 0
    };
    public static float[] brightnessMatrix = {
            1f, 0, 0, 0, contrast - 90,
            0, 1f, 0, 0, contrast - 90,
            0, 0, 1f, 0, contrast - 90,
            0, 0, 0, 1f, 0
    };
    public static float[] hueMatrix = {
            1, 0, 0, 0, -90,
            0, 1, 0, 0, -90,
            0, 0, 1, 0, -90,
            0, 0, 0, 1, hue
    };
    public static float[] grayscaleMatrix = {
            1, 0, 0, 0, -90,
            0, 1, 0, 0, -90,
            0, 0, 1, 0, -90,
            0, 0, 0, 1, saturation
    };

    public static float defaultMatrix[] = {
            1, 0, 0, 0, -90,
            0, 1, 0, 0, -90,
            0, 0, 1, 0, -90,
            0, 0, 0, 1, 0
    };

    /**
     * Double-checked locking. The volatile field ensures a thread that sees a non-null instance
     * sees it fully constructed.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    private static volatile ThemeManager instance;

    public ThemeManager() {
        init();
    }

    private void init() {
        context = HitapApp.initConfig();
        if (ThemeManager2.getInstance().isThemeTypeTwo()) {
            loadTheme(KeyboardProperties.ThemeId.getValue());
        }
    }

    /**
     * matches() needs the whole id to fit, so "a12" loads while "a12b" and "12" return early
     * without clearing the cache. If no row is found, the previous values stay, but the cached
     * drawable is still cleared.
     */
    public void loadTheme(String themeId) {
        if (themeId == null || !themeId.matches("^[a-zA-Z][0-9]+")) {
            return;
        }
        CustomThemeBean themeBean = DbManager2.getThemeDao().findCustomThemeById(themeId);
        if (themeBean != null) {
            textColor = themeBean.textColor;
            themeAlpha = themeBean.themeAlpha;
            themeBrightness = themeBean.themeBrightness;
            bgPath = themeBean.bgPath;
            // 设置颜色
            setColorMatrices(themeBean.themeAlpha, themeBean.themeBrightness, themeBean.textColor);
        }
        clearBackground();
    }

    public int getTextColor() {
        return textColor;
    }

    public static String getCacheBaseDir() {
        return StoragePaths.getInstance().getExternalDir();
    }

    public static String getCropTmpPath() {
        return getCacheBaseDir() + File.separator + "cropTmp";
    }

    public static String getCaptureTmpPath() {
        return getCacheBaseDir() + File.separator + "captureTmp";
    }

    /**
     * lastWidth holds the last width. The cached drawable is reused only for the same width and an
     * unrecycled bitmap. Otherwise the image is loaded at original size (MIN_VALUE is Glide's
     * original-size marker) and scaled to width by half the height, for example 1080x1200 gives
     * 1080x600. An empty bgPath still records the width but sets nothing.
     */
    public synchronized void applyBackground(final int width, final int height, final View bgView) {
        if (ThemeManager2.getInstance().isThemeTypeTwo() && width > 0 && height > 0) {
            if (width == lastWidth && bgDrawable != null && !((BitmapDrawable) bgDrawable).getBitmap().isRecycled()) {
                bgView.setBackgroundDrawable(DrawableFilters.applyColorFilter(bgDrawable));
            } else {
                lastWidth = width;
                if (!TextUtils.isEmpty(bgPath)) {
                    // The path is captured so the callback can discard a bitmap whose request was
                    // overtaken by a later loadTheme.
                    final String requestPath = bgPath;
                    Glide.with(context).load(requestPath).asBitmap().into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            // Locks the same monitor as applyBackground and clearBackground, so
                            // bgPath and bgDrawable are read and written consistently.
                            synchronized (ThemeManager.this) {
                                if (!TextUtils.equals(requestPath, bgPath)) {
                                    return;
                                }
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    // Integer division: a height of 1201 gives 600.
                                    Bitmap scaled = BitmapUtils.scaleBitmap(bitmap, width, height / 2);
                                    bgDrawable = DrawableFilters.applyColorFilter(new BitmapDrawable(context.getResources(), scaled));
                                    bgView.setBackgroundDrawable(bgDrawable);
                                }
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * themeAlpha sets hue, alpha and saturation, where saturation is themeAlpha / 10 with integer
     * division (255 gives 25). themeBrightness sets contrast, and textColor sets brightness. New
     * arrays replace the old ones, so code holding an earlier array keeps its old values.
     */
    public static void setColorMatrices(int themeAlpha, int themeBrightness, int textColor) {

        hue = themeAlpha;
        alpha = themeAlpha;
        saturation = themeAlpha / 10;
        contrast = themeBrightness;
        brightness = textColor;

        // The fourth row scales by themeAlpha / 255, so 128 gives about 0.502.
        alphaMatrix = new float[]{
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, themeAlpha / 255.0f, 0
        };
        saturationMatrix = new float[]{
                1f, 0, 0, 0, 0,
                0, 1f, 0, 0, 0,
                0, 0, 1f, 0, 0,
                0, 0, 0, 1f, saturation
        };
        contrastMatrix = new float[]{
                1f, 0, 0, 0, contrast,
                0, 1f, 0, 0, contrast,
                0, 0, 1f, 0, contrast,
                0, 0, 0, 1f, 0
        };
        // The offsets are contrast minus 90, so a themeBrightness of 100 gives 10.
        brightnessMatrix = new float[]{
                1f, 0, 0, 0, contrast - 90,
                0, 1f, 0, 0, contrast - 90,
                0, 0, 1f, 0, contrast - 90,
                0, 0, 0, 1f, 0
        };

        hueMatrix = new float[]{
                1, 0, 0, 0, -90,
                0, 1, 0, 0, -90,
                0, 0, 1, 0, -90,
                0, 0, 0, 1, hue
        };
        grayscaleMatrix = new float[]{
                1, 0, 0, 0, -90,
                0, 1, 0, 0, -90,
                0, 0, 1, 0, -90,
                0, 0, 0, 1, saturation
        };
    }

    /**
     * Synchronized with applyBackground, so the cache isn't cleared in the middle of a reuse check
     * or a Glide callback.
     */
    private synchronized void clearBackground() {
        bgDrawable = null;
    }
}
