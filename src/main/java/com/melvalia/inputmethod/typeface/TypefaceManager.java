/*
 * Holds the keyboard's current typeface and a per-name cache of typefaces loaded from the app's
 * fonts asset folder. The single instance is created lazily by getInstance. Its constructor
 * fetches the custom-font DAO and picks the starting typeface from the font row marked as used.
 * applyFont later switches fonts by theme key, records the choice through the DAO, replaces the
 * current typeface and posts a ViewUpdateEvent on the default EventBus. When a font file cannot be
 * read, the code falls back to the bundled Roboto-Regular asset.
 */
package com.melvalia.inputmethod.typeface;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.CustomFontDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.diyTheme.DiyConfig;
import com.melvalia.inputmethod.event.ViewUpdateEvent;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.util.FileUtils3;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class TypefaceManager {
    private static TypefaceManager instance;
    /**
     * Keyed by asset file name; only typefaces that were created without error are stored, so a
     * name that failed to load is tried again on the next call.
     */
    private HashMap<String, Typeface> typefaceCache;
    private Typeface typeface;
    private CustomFontDao fontDao;

    public static TypefaceManager getInstance() {
        if (instance == null) {
            synchronized (TypefaceManager.class) {
                if (instance == null) {
                    instance = new TypefaceManager();
                }
            }
        }
        return instance;
    }

    private TypefaceManager() {
        typefaceCache = new HashMap<>();
        fontDao = DbManager2.getCustomFontDao();
        //加载字体
        initTypeface();
    }

    /**
     * Returns null for a null or empty name, or when createFromAsset throws. For example,
     * loadTypeface("Roboto-Regular.ttf") reads assets/fonts/Roboto-Regular.ttf once and serves the
     * cached object afterwards.
     */
    public Typeface loadTypeface(String typefaceFile) {
        if (TextUtils.isEmpty(typefaceFile)) {
            return null;
        }
        Typeface typeface = typefaceCache.get(typefaceFile);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(HitapApp.initConfig().getAssets(), "fonts/" + typefaceFile);
                typefaceCache.put(typefaceFile, typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }

    /**
     * fontType 0 selects the system default, 1 the bundled Roboto-Regular asset, and any other
     * value the file at fontDir. Any exception ends on Roboto-Regular, and so does the case where
     * no font row is marked as used, which leaves typeface null.
     */
    private void initTypeface() {
        //1.查询
        try {
            CustomFontBean font = fontDao.findUsedFont();
            //字体默认使用系统默认字体
            if(null != font) {
                if (font.fontType == 0) {
                    typeface = Typeface.DEFAULT;
                } else if (font.fontType == 1) {
                    typeface = loadTypeface("Roboto-Regular.ttf");
                } else {
                    typeface = Typeface.createFromFile(font.fontDir);
                }
            }
        } catch (Exception e) {
            typeface = loadTypeface("Roboto-Regular.ttf");
        }
        if (typeface == null) {
            typeface = loadTypeface("Roboto-Regular.ttf");
        }
    }


    public Typeface getTypeface() {
        return typeface;
    }

    public boolean setTypefaceFromFile(String typefaceFile) {
        try {
            // On failure the current typeface becomes Roboto-Regular and false is returned, so
            // callers can tell the requested file was not used.
            typeface = Typeface.createFromFile(typefaceFile);
            return true;
        } catch (Exception e) {
            typeface = loadTypeface("Roboto-Regular.ttf");
            return false;
        }
    }

    public boolean setTypeface(Typeface typeface) {
        try {
            this.typeface = typeface;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setTypefaceFromAsset(String assetFile) {
        try {
            typeface = loadTypeface(assetFile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 通过themeKey，应用字体
     * @param themeKey
     */
    public void applyFont(String themeKey) {
        CustomFontBean font;
        // themeKey must not be null. Keys starting with "c" take their font id from DiyConfig.
        // Other keys only change the font when DiyConfig reports the previous theme as DIY,
        // switching to the Roboto font row; otherwise nothing happens. Here only fontType 1 maps
        // to the asset, and any other type, including 0, is loaded from fontDir.
        if(themeKey.startsWith("c")) {
            int fontId = DiyConfig.getInstance().getFontId(themeKey);
            font = fontDao.findByFontId(fontId);
            if(font == null) {
                return;
            }
            //设置使用中字体
            fontDao.setUsedFont(font);
            if (font.fontType == 1) {
                setTypefaceFromAsset("Roboto-Regular.ttf");
            }else{
                setTypefaceFromFile(font.fontDir);
            }
            //通知页面修改 字体
            EventBus.getDefault().post(new ViewUpdateEvent(false, false));
        } else if(DiyConfig.getInstance().isPreviousThemeDiy()) {
            //设置为previous默认字体
            font = fontDao.findOrCreateRobotoFont();
            if(font == null) {
                return;
            }
            //设置使用中字体
            fontDao.setUsedFont(font);
            if (font.fontType == 1) {
                setTypefaceFromAsset("Roboto-Regular.ttf");
            }else{
                setTypefaceFromFile(font.fontDir);
            }
            //通知页面修改 字体
            EventBus.getDefault().post(new ViewUpdateEvent(false, false));
        }
    }

    /**
     * Deletes the font file, clears the bean's download and path fields in memory and removes its
     * row by fontId. fontId itself is left unchanged because the delete needs it, and the bean
     * ends with fontType 3.
     */
    public static void resetFont(CustomFontBean font) {
        if (font != null) {
            if (!TextUtils.isEmpty(font.fontDir)) {
                FileUtils3.deleteFile(new File(font.fontDir));
            }
            font.id = 0;
            font.max = 0;
            font.progress = 0;
            font.state = 0;
            font.fontType = 3;
            font.downloadTime = 0;
            font.configPath = null;
            font.fontDir = null;
            DbManager2.getCustomFontDao().deleteByFontId(font.fontId);
        }
    }
}
