/*
 * All state here is static and process-wide: keyboard offsets, sizes, gaps and a ratio weight.
 * Each orientation keeps its own stored record of nine semicolon-separated integers in
 * DefaultProperties. loadResizeInfo reads that record into the fields, saveResizeInfo writes it
 * back, and resetResizeInfo zeroes the fields and writes the zeroed record. getHeightRatio derives
 * a height fraction from ratioWeight and ratioBase. The singleton instance holds only two values
 * read from resources.
 */
package com.melvalia.inputmethod.keyboard.resize;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.util.DisplayUtils;

public class KeyboardSize {
    public static int keyboardHeight;
    public static int keyboardWidth;

    public static int candidateHeight;
    public static int suggestionHeight;
    public static int emojiHeight;
    public static int functionHeight;

    public static int landscapeGap;
    public static int portraitGap;
    public static int keyGap;

    public static int minHeight;

    public static double scale;
    public static int ratioBase;
    public static int ratioWeight;

    public static int widthLimit;
    public static int sideMargin;

    /**
     * Set once in the constructor; the singleton keeps the values from the first context it saw.
     */
    public final int defaultHeight;
    public final int defaultGap;
    private static int topOffset;
    private static int bottomOffset;
    private static int candidateOffset;
    private static float heightRatio;
    private static boolean mResized;

    private static KeyboardSize mKeyboardSize;

    public KeyboardSize(Context context) {
        final Resources res = context.getResources();
        defaultHeight = ResourceUtils.getKeyboardWidth(res);
        defaultGap = ResourceUtils.getDefaultKeyboardHeight(res);

    }

    /**
     * Lazily creates one shared instance; the context matters only on the first call.
     */
    public static synchronized KeyboardSize getInstance(Context context) {
        if (mKeyboardSize == null)
            mKeyboardSize = new KeyboardSize(context);
        return mKeyboardSize;
    }

    public static void setTopOffset(int offset) {
        topOffset = offset;
    }

    public static void setBottomOffset(int offset) {
        bottomOffset = offset;
    }

    public static int getCandidateOffset() {
        return candidateOffset;
    }

    /**
     * Example: screen height 2000, top 100, bottom 50 gives 1850.
     */
    public static int getAvailableHeight() {
        return DisplayUtils.getScreenHeight() - getTopOffset() - getBottomOffset();
    }

    public static void setCandidateOffset(int offset) {
        candidateOffset = offset;
    }

    public static int getTopOffset() {
        return topOffset;
    }

    public static int getBottomOffset() {
        return bottomOffset;
    }

    /**
     * The field order must match the indexes read in loadResizeInfo, e.g.
     * "10;20;1080;700;0;0;0;0;3".
     */
    public static void saveResizeInfo(Context context, boolean isLand) {
        final StringBuilder builder = new StringBuilder();
        builder.append(topOffset)
                .append(';')
                .append(bottomOffset)
                .append(';')
                .append(keyboardWidth)
                .append(';')
                .append(keyboardHeight)
                .append(';')
                .append(candidateOffset)
                .append(';')
                .append(landscapeGap)
                .append(';')
                .append(portraitGap)
                .append(';')
                .append(keyGap)
                .append(';')
                .append(ratioWeight);

        if (isLand) {
            DefaultProperties.CUR_KB_RESIZE_INFO_LAND.setValueAndApply(builder.toString());
        } else {
            DefaultProperties.CUR_KB_RESIZE_INFO_PORT.setValueAndApply(builder.toString());
        }
    }

    /**
     * widthLimit and sideMargin are recomputed from the short side on every call. For width 1080
     * on a phone, portrait gives 945 and 594 and landscape gives 648 and 540.
     */
    public static void loadResizeInfo(Context context, boolean isLand) {
        String content;

        final int width = AppConfig.getShortSide(context);
        if (isLand) {
            content = DefaultProperties.CUR_KB_RESIZE_INFO_LAND.getValue();
            widthLimit = (int)(0.6*width);
            sideMargin = (int)((AppConfig.isTablet?0.45:0.5)*width);
        } else {
            content = DefaultProperties.CUR_KB_RESIZE_INFO_PORT.getValue();
            widthLimit = (int)(0.875*width);
            sideMargin = (int)((AppConfig.isTablet?0.45:0.55)*width);
        }
        if (null != content) {
            String [] info = content.split(";");
            // A record without exactly nine fields leaves every field as it was. A non-numeric
            // field makes parseInt throw NumberFormatException, and fields parsed before it keep
            // their new values.
            if (null != info && 9 == info.length) {
                topOffset = Integer.parseInt(info[0]);
                bottomOffset = Integer.parseInt(info[1]);
                keyboardWidth = Integer.parseInt(info[2]);
                keyboardHeight = Integer.parseInt(info[3]);
                candidateOffset = Integer.parseInt(info[4]);
                landscapeGap = Integer.parseInt(info[5]);
                portraitGap = Integer.parseInt(info[6]);
                keyGap = Integer.parseInt(info[7]);
                ratioWeight = Integer.parseInt(info[8]);
            }
        } else {
            // With no stored record, the zeroed values are written so that a later load finds one.
            resetResizeInfo(context);
        }
    }

    /**
     * ratioBase, ratioWeight, widthLimit, sideMargin and the cached heightRatio are not touched.
     * The record is stored under the current configuration orientation, and it carries the
     * existing ratioWeight.
     */
    public static void resetResizeInfo(Context context) {
        topOffset = 0;
        bottomOffset = 0;
        keyboardWidth = 0;
        keyboardHeight = 0;
        emojiHeight = 0;
        functionHeight = 0;
        candidateHeight = 0;
        suggestionHeight = 0;
        candidateOffset = 0;
        landscapeGap = 0;
        portraitGap = 0;
        keyGap = 0;
        minHeight = 0;
        scale = 0;

        mResized = false;

        final StringBuilder builder = new StringBuilder();
        builder.append(topOffset)
                .append(';')
                .append(bottomOffset)
                .append(';')
                .append(keyboardWidth)
                .append(';')
                .append(keyboardHeight)
                .append(';')
                .append(candidateOffset)
                .append(';')
                .append(landscapeGap)
                .append(';')
                .append(portraitGap)
                .append(';')
                .append(keyGap)
                .append(';')
                .append(ratioWeight);
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            DefaultProperties.CUR_KB_RESIZE_INFO_LAND.setValueAndApply(builder.toString());
        else
            DefaultProperties.CUR_KB_RESIZE_INFO_PORT.setValueAndApply(builder.toString());
    }

    /**
     * Only offsets count; a changed width or height alone still reports false.
     */
    public static boolean isResized() {
        return topOffset > 0 || bottomOffset > 0 || candidateOffset > 0;
    }

    /**
     * Returns weight/(weight+base), cached after the first nonzero result; for example weight 3
     * and base 2 give 0.6. If either is zero it returns 0.8 without caching.
     */
    public static float getHeightRatio() {
        if (heightRatio == 0) {
            if (ratioWeight == 0 || ratioBase == 0)
                return 0.8F;
            // Multiplying by 1.0F forces float division; integer division would give 0 whenever
            // weight is less than the sum.
            float ratio = ratioWeight * 1.0F / ((float) ratioWeight + ratioBase);
            if (ratio == 0)
                return 0.8F;

            heightRatio = ratio;
        }
        return heightRatio;
    }

}
