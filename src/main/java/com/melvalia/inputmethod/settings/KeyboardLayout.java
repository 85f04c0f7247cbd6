/*
 * Computes keyboard and screen dimensions once, when the singleton is first created, scaling
 * against a 1080x1920 reference in portrait and 1920x1080 in landscape. The values come from the
 * display metrics at that moment and are never recomputed, so a rotation after creation leaves
 * them unchanged. The no-argument getInstance builds from the application object returned by
 * HitapApp.initConfig().
 */
package com.melvalia.inputmethod.settings;

import android.content.Context;
import android.content.res.Configuration;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;

public class KeyboardLayout {

    private int screenWidth;
    private int screenHeight;
    private float scaleX;
    private float scaleY;
    private int keyboardWidth;
    private int keyboardHeight;
    private int widthFiveSixths;
    private int quarterHeight;
    /**
     * Reference offset scaled by scaleY: a portrait screen 2340 px high gives scaleY 1.21875 and
     * offsetY 1499.
     */
    private int baseValue = 1230;
    private int offsetY;
    private int barHeight;
    private int keyHeight;
    private int keyGap;
    private int keyPadding;
    private int previewWidth;

    private static KeyboardLayout instance;

    private KeyboardLayout(Context context) {
        initLayout(context);
    }

    /**
     * Later calls return the first instance whatever context is passed.
     */
    public static KeyboardLayout getInstance(Context context) {
        if (instance == null){
            instance = new KeyboardLayout(context);
        }
        return instance;
    }

    public static KeyboardLayout getInstance() {
        if (instance == null){
            HitapApp app = HitapApp.initConfig();
            instance = new KeyboardLayout(app);
        }
        return instance;
    }

    private void initLayout(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        Configuration config = context.getResources().getConfiguration();
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scaleX = 1.0f * screenWidth / 1920;
            scaleY = 1.0f * screenHeight / 1080;
            keyboardWidth = screenHeight;
        } else {
            scaleX = 1.0f * screenWidth / 1080;
            scaleY = 1.0f * screenHeight / 1920;
            keyboardWidth = screenWidth;
        }
        offsetY = (int)(scaleY * baseValue);

        // Large screens get a flatter keyboard, at 0.70 of the width against 0.86. With the normal
        // factors, a 1080 px keyboard width gives height 928, key height 519, key gap 186 and
        // padding 103.
        if (DeviceUtils.isLargeScreen()) {
            keyboardHeight = ((int) (keyboardWidth * 0.70f));

            keyHeight = (int) (keyboardHeight * 0.38f);
            barHeight = DisplayUtils.dpToPx(60);

            keyGap = (int) (keyboardHeight / 8f + 0.5f);
            keyPadding =  keyHeight/5;

        }else {
            keyboardHeight = (int) (keyboardWidth * 0.86f);
            keyHeight = (int) (keyboardHeight * 0.56f);
            barHeight = DisplayUtils.dpToPx(48);

            keyGap = (int) (keyboardHeight / 5f + 0.5f);
            keyPadding =  keyHeight/5;

        }
        // These use the raw screen sizes: a 1080x2340 screen gives 900 and 585.
        widthFiveSixths = (5 * screenWidth) / 6;
        quarterHeight = screenHeight / 4;

        // 85 percent of the keyboard height, truncated: 928 gives 788.
        previewWidth = (int) (keyboardHeight * 8.5f / 10.0f);
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getKeyPadding() {
        return keyPadding;
    }
    public int getKeyGap() {
        return keyGap;
    }
    public int getKeyboardHeight() {
        return keyboardHeight;
    }
    public int getKeyHeight() {
        return keyHeight;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getBarHeight() {
        return barHeight;
    }

    /**
     * The percentage is out of 100 and truncated: 25 on a 1080 px width gives 270.
     */
    public int percentWidth(float percent) {
        return (int)(screenWidth * percent / 100);
    }

    public int percentHeight(float percent) {
        return (int)(screenHeight * percent / 100);
    }

    /**
     * Converts a length in reference-layout pixels to this screen, truncating: 100 at a scaleX of
     * 720/1080 gives 66.
     */
    public int scaleWidth(int length){
        return (int)(length * scaleX);
    }

    public int scaleHeight(int length){
        return (int)(length * scaleY);
    }

    public int getScreenWidth() {
        return screenWidth;
    }
    public int getScreenHeight() {
        return screenHeight;
    }

    public float getScaleY(){
        return scaleY;
    }
    public float getScaleX(){
        return scaleX;
    }

}
