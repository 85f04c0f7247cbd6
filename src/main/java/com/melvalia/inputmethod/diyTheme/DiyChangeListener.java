/*
 * Callback contract for the custom-theme editor: an implementer is told when a page is selected,
 * when the background bitmap and color change, when a font or sound is picked, and when everything
 * is reset.
 */
package com.melvalia.inputmethod.diyTheme;

import android.graphics.Bitmap;

import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;

public interface DiyChangeListener {
    /**
     * 分页索引监听
     */
    void onIndexSelected(int color);

    /**
     * 背景监听
     */
    void onBackgroundChanged(Bitmap bitmap, int color);

    /**
     * 改变字体监听
     */
    void onFontSelected(CustomFontBean font);

    /**
     * 声音监听
     */
    void onSoundSelected(CustomSoundBean customSound);

    /**
     * 重置
     */
    void onReset();
}
