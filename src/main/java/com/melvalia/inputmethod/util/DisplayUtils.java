package com.melvalia.inputmethod.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Sizes on screen: dp/sp/px conversions, screen and bar sizes, the heights of the keyboard's rows
 * and text measuring. The forms without a Context read the system display metrics.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp, Resources resources) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) (spToPx(context, sp) + 0.5f);
    }

    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** A size in pixels as the sp that TextView.setTextSize takes. */
    public static float scaleTextSize(Context context, float px) {
        return pxToSp(context, px);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** "shortxlong" in pixels, e.g. "1080x1920", as the resource archives name their folders. */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = Math.min(dm.widthPixels, dm.heightPixels);
        int h = Math.max(dm.widthPixels, dm.heightPixels);
        return w + "x" + h;
    }

    public static boolean isLargeScreen() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static int getDimenByName(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimenByName(context.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        if (!isNavigationBarVisible(context)) {
            return 0;
        }
        return getDimenByName(context.getResources(), "navigation_bar_height");
    }

    public static boolean isNavigationBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** A device without a hardware menu key shows the navigation bar on screen. */
    public static boolean isNavigationBarVisible(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static int getNavigationBarOffset(Context context) {
        return getNavigationBarHeight(context);
    }

    /** The lift above the bottom of the screen: the navigation bar when it shows. */
    public static int getBottomInset(Context context) {
        return getNavigationBarHeight(context);
    }

    /** A twentieth of the given size. */
    public static int getBottomInset(int size) {
        return size / 20;
    }

    /** A tenth of the given height. */
    public static int getExtraHeight(int height) {
        return height / 10;
    }

    /** The fast-input row: a fifth of the keyboard height. */
    public static int getFastInputHeight(int keyboardHeight) {
        return keyboardHeight / 5;
    }

    public static int getFastHeight(int keyboardHeight) {
        return getFastInputHeight(keyboardHeight);
    }

    /** The menu bar: a sixth of the keyboard height. */
    public static int getMenuHeight(int keyboardHeight) {
        return keyboardHeight / 6;
    }

    /** A key row: a quarter of the keyboard height (four rows). */
    public static int getKeyHeight(int keyboardHeight) {
        return keyboardHeight / 4;
    }

    /** The keyboard takes about a third of the screen height. */
    public static int getDefaultKeyboardHeight() {
        return (int) (getScreenHeight() * 0.35f);
    }

    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static int getFontHeight(Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return fm.bottom - fm.top;
    }

    /** An icon beside a line of text is as tall as the text. */
    public static int getIconSize(Paint paint) {
        return getTextHeight(paint);
    }

    public static int getTextWidth(String text, Paint paint) {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    public static float measureTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }

    public static float measureTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    public static Rect getVisibleRect(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect;
    }
}
