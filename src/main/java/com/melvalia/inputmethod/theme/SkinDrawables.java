/*
 * Turns skin settings read from INI files into Android drawing objects such as ints, rects, fonts,
 * alignments, colors and drawables. For images, a value string holds a file name and may be
 * followed by comma-separated stretch bounds. The bitmap is loaded from the theme root directory
 * first and then from the base directory, and is wrapped as a BitmapDrawable or NinePatchDrawable.
 * State sections are combined into a StateListDrawable. The single DrawableCache instance keeps
 * decoded bitmaps and built drawables across calls. The static tokenizer and div arrays are shared
 * scratch space, so each parse depends on finishing before another call resets them.
 */
package com.melvalia.inputmethod.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.diyTheme.DiyConfig;
import com.melvalia.inputmethod.diyTheme.NewDiyThemeActivity;
import com.melvalia.inputmethod.keyboard.cache.MemoryTrimCache;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.util.DelimitedTokenizer;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.NinePatchUtil;

import java.io.File;
import java.util.Arrays;

/**
 * Static helpers only. Every lookup takes an IniConfig, a section and a key, and returns the
 * caller's default when the config or the value is missing.
 */
public class SkinDrawables {

    private static final String TAG = "m";
    public static final Rect EMPTY_RECT = new Rect(0, 0, 0, 0);
    /**
     * Starting value of the RectF built by getRectF, so a value that does not have exactly four
     * tokens yields an all-zero RectF.
     */
    public static final Rect DEFAULT_RECT = new Rect(0, 0, 0, 0);

    /**
     * Created on first use by getDecodeOptions and then reused for every decode. A field set by
     * one call stays set for the next unless that call's branch overwrites it.
     */
    private static BitmapFactory.Options decodeOptions = null;
    /**
     * Reset by each parsing method before use. A nested call that also reset it would lose the
     * outer caller's position.
     */
    private static final DelimitedTokenizer tokenizer = new DelimitedTokenizer();
    /**
     * Hold one stretch region per axis as two pixel positions. A token left empty keeps the value
     * written by the previous image.
     */
    private static final int[] xDivs = new int[2];
    private static final int[] yDivs = new int[2];
    /**
     * Nine entries, one per cell of the 3x3 grid that two x divs and two y divs cut the image
     * into.
     */
    private static final int[] defaultColors = {1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Four divs per axis describe two stretch regions, for images whose value string has nine
     * tokens.
     */
    private static final int[] nineXDivs = new int[4];
    private static final int[] nineYDivs = new int[4];
    /**
     * Four divs split each axis into five pieces, so the grid has 5 * 5 = 25 cells and needs one
     * color entry per cell.
     */
    private static final int[] fullColors = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1}; // 5x5

    /**
     * State arrays in the form StateListDrawable.addState expects. loadDrawable compares them by
     * reference, not by content, so only these exact array objects map to INI suffixes.
     */
    public static class StateSets {
        public static final int[] pressedCheckableChecked = {
                android.R.attr.state_pressed, android.R.attr.state_checkable,
                android.R.attr.state_checked};
        public static final int[] checkableChecked = {
                android.R.attr.state_checkable, android.R.attr.state_checked};
        public static final int[] checkable = {android.R.attr.state_checkable};
        public static final int[] pressedCheckable = {android.R.attr.state_pressed,
                android.R.attr.state_checkable};
        public static final int[] selectedPressed = {android.R.attr.state_selected,
                android.R.attr.state_pressed};
        public static final int[] selectedActivated = {android.R.attr.state_selected,
                android.R.attr.state_activated};
        public static final int[] selected = {android.R.attr.state_selected};
        public static final int[] pressed = {android.R.attr.state_pressed};
        public static final int[] focused = {android.R.attr.state_focused};
        public static final int[] enabled = {android.R.attr.state_enabled};
        /**
         * A negative attribute means the state must be absent for the entry to match.
         */
        public static final int[] disabled = {-android.R.attr.state_enabled};
        public static final int[] checked = {android.R.attr.state_checked};
        public static final int[] unchecked = {-android.R.attr.state_checked};
        public static final int[] activated = {android.R.attr.state_activated};

        /**
         * Order matters because a StateListDrawable uses the first entry that matches.
         * selectedActivated comes before the plain selected and activated entries, and the broad
         * enabled and disabled entries come last. Arrays not listed here, such as
         * pressedCheckable, are never added by loadDrawable.
         */
        public static final int[][] stateCombinations = {
                StateSets.selectedActivated, StateSets.pressed,
                StateSets.focused, StateSets.selected, StateSets.activated,
                StateSets.checked, StateSets.unchecked, StateSets.enabled,
                StateSets.disabled};
    }

    /**
     * Two MemoryTrimCache maps: one for built drawables, keyed by value string, section name or
     * file name, and one for decoded bitmaps, keyed by file name. Only the bitmap methods and
     * clear are synchronized.
     */
    public static final class DrawableCache {
        private MemoryTrimCache<String, Drawable> drawableCache = new MemoryTrimCache<>(20);
        private MemoryTrimCache<String, Bitmap> bitmapCache = new MemoryTrimCache<>(20);
        /**
         * Counts putDrawableMaybe calls that skipped the cache because caching was off. clear sets
         * it back to zero.
         */
        private int pendingCount = 0;
        private static DrawableCache instance;

        /**
         * Creates the instance lazily on the first call without locking.
         */
        public static final DrawableCache getInstance() {
            if (instance == null)
                instance = new DrawableCache();
            return instance;
        }

        private DrawableCache() {
        }

        /**
         * Returns null whenever useCache is false, even if an entry exists, so the caller builds a
         * fresh drawable.
         */
        public final Drawable getDrawable(String key, boolean useCache) {
            if (useCache)
                return drawableCache.get(key);
            return null;
        }

        public final void putDrawable(String key, Drawable value) {
            drawableCache.put(key, value);
        }

        /**
         * Stores only when maybe is true. Callers pass their useCache flag, so a lookup that
         * bypassed the cache also leaves it unchanged.
         */
        public final void putDrawableMaybe(String key, Drawable value, boolean maybe) {
            if (maybe) {
                putDrawable(key, value);
            } else {
                pendingCount++;
            }
        }

        public final synchronized Bitmap getBitmap(String key) {
            return bitmapCache.get(key);
        }

        public final synchronized void putBitmap(String key, Bitmap value) {
            bitmapCache.put(key, value);
        }

        /**
         * Empties both maps. Drawables already handed out keep their bitmaps, but later lookups
         * decode again.
         */
        public synchronized void clear() {
            pendingCount = 0;
            bitmapCache.clear();
            drawableCache.clear();
        }

        /**
         * Forwards the same level to both maps. How much each one drops is decided inside
         * MemoryTrimCache.
         */
        public void trimMemory(int level) {
            drawableCache.trimMemory(level);
            bitmapCache.trimMemory(level);
        }
    }

    /**
     * Has two modes. With justBounds set, it reads the file's dimensions, picks a power-of-two
     * sample size against the screen size and sets the target density. Otherwise it turns all
     * scaling off so the bitmap keeps the file's pixel size. Each caller in this file reaches it
     * through loadBitmap with true.
     */
    private static BitmapFactory.Options getDecodeOptions(String path, boolean justBounds) {
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
        }
        final BitmapFactory.Options options = decodeOptions;
        if (justBounds) {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this decode returns no pixels and only fills outWidth
            // and outHeight for calculateInSampleSize.
            BitmapFactory.decodeFile(path, options);
            Context context = HitapApp.initConfig();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int densityDpi = dm.densityDpi;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Uses the display's pixel size for the sample size and the resources' densityDpi for
            // the target density.
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
            options.inTargetDensity = densityDpi;
            // Must be switched back here; otherwise the caller's decode with these options would
            // again return no bitmap.
            options.inJustDecodeBounds = false;
        } else {
            options.inDensity = 0;
            options.inSampleSize = 1;
            options.inScaled = false;
        }
        return options;
    }

    /**
     * Doubles the sample size while half of each dimension, divided by it, is still larger than
     * the request. Both sides therefore stay at least as large as requested. Example: a 4320x7680
     * image against 1080x1920 gives halves 2160 and 3840. 3840/1 > 1920 and 2160/1 > 1080 gives 2,
     * and 3840/2 = 1920 is not greater than 1920, so the result is 2. A 1080x3000 image returns 1
     * because its width is not larger than 1080.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Empty, unparsable and negative input all give 0.
     */
    private static double parseDoubleNonNegative(String str) {
        if (TextUtils.isEmpty(str))
            return 0;
        double result = 0;
        try {
            result = Double.parseDouble(str);
        } catch (Exception e) {
        }
        if (result < 0)
            result = 0;
        return result;
    }

    /**
     * Null or unparsable text makes Float.parseFloat throw, and that exception is caught, so these
     * inputs give 0, as negatives do.
     */
    private static float parseFloatNonNegative(String str) {
        float result = 0;
        try {
            result = Float.parseFloat(str);
        } catch (Exception e) {
        }
        if (result < 0)
            result = 0;
        return result;
    }

    /**
     * True only for an existing regular file. Directories and any exception, such as a null path
     * rejected by File, give false.
     */
    private static boolean fileExists(String path) {
        boolean exists = false;
        try {
            final File file = new File(path);
            exists = file.exists() && file.isFile();
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }

    /**
     * The bitmap cache is keyed by file name alone. A name first decoded from one directory is
     * therefore served from the cache when another directory is asked for.
     */
    private static Bitmap loadBitmap(String dir, String file, boolean isDiy) {
        DrawableCache drawableCache = DrawableCache.getInstance();
        Bitmap bitmap = drawableCache.getBitmap(file);
        if (bitmap == null) {
            String path = dir + file;
            // A missing file returns null before decoding. A failed decode is not cached, so the
            // next call tries again.
            if (!new File(path).exists())
                return null;
            bitmap = BitmapFactory.decodeFile(path, getDecodeOptions(path, isDiy));
            if (bitmap != null) {
                drawableCache.putBitmap(file, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Builds a nine-patch chunk byte array. Its first 32 bytes are a header of which only the
     * first four bytes are set, and the rest stay zero. After the header, each x div, y div and
     * color takes a 4-byte little-endian slot in that order. The lengths are cast to byte, which
     * holds for the arrays in this file (at most 25 entries).
     */
    private static byte[] buildNinePatchChunk(int[] xDivs, int[] yDivs, int[] fullColors) {
        byte xDivLen = (byte) xDivs.length;
        byte yDivLen = (byte) yDivs.length;
        byte clrArrayLen = (byte) fullColors.length;
        int bufferSize = xDivLen + yDivLen + clrArrayLen;
        byte[] chunkBytes = new byte[32 + bufferSize * 4];
        chunkBytes[0] = 1;
        chunkBytes[1] = xDivLen;
        chunkBytes[2] = yDivLen;
        chunkBytes[3] = clrArrayLen;
        // x = 32 + i*4
        // y = 32 + (xDivLen+i)*4
        // color = 32 + (xDivLen+yDivLen+i)*4
        for (int i = 0; i < xDivLen; ++i) {
            if (xDivs[i] >= 0 && xDivs[i] < 255) {
                chunkBytes[32 + i * 4] = (byte) xDivs[i];
            } else {
                // Writes the low byte and then the next byte, which covers non-negative values up
                // to 65535. For example, 300 becomes 300 % 256 = 44 and 300 / 256 = 1, and the
                // bytes 44, 1 read back as 1 * 256 + 44 = 300.
                chunkBytes[32 + i * 4] = (byte) (xDivs[i] % 256);
                chunkBytes[32 + i * 4 + 1] = (byte) (xDivs[i] / 256);
            }
        }
        for (int i = 0; i < yDivLen; ++i) {
            if (yDivs[i] >= 0 && yDivs[i] < 255) {
                chunkBytes[32 + (xDivLen + i) * 4] = (byte) yDivs[i];
            } else {
                chunkBytes[32 + (xDivLen + i) * 4] = (byte) (yDivs[i] % 256);
                chunkBytes[32 + (xDivLen + i) * 4 + 1] = (byte) (yDivs[i] / 256);
            }
        }
        for (int i = 0; i < clrArrayLen; ++i) {
            // Only the low byte of each color slot is written, which holds the small values in
            // this file's color arrays.
            chunkBytes[32 + (xDivLen + yDivLen + i) * 4] = (byte) fullColors[i];
        }
        return chunkBytes;
    }

    /**
     * The default comes back both for a null config and for a key that getFloat does not return.
     */
    public static float getFloat(IniConfig config, String section,
                                 String key, float defaultValue) {
        if (config == null)
            return defaultValue;
        Float f = config.getFloat(section, key);
        if (f != null)
            defaultValue = f.floatValue();
        return defaultValue;
    }

    /**
     * Reads a fraction of the screen width and rounds it to pixels. For example, 0.125 with a
     * width of 1080 gives 135. The value is not clamped, so 2 gives 2160, unlike getScreenRect,
     * which treats values above 1 as pixels. When the section names a SCREEN_STYLE, the key is
     * read from the section of that name instead.
     */
    public static int getScreenInt(IniConfig conf, String section, String key, int screenWidth,
                                   int defaultValue) {
        if (conf == null)
            return defaultValue;
        Double v = null;
        String screenStyle = getString(conf, section, "SCREEN_STYLE",
                "");
        if (TextUtils.isEmpty(screenStyle)) {
            v = conf.getDouble(section, key);
        } else if (conf.getPath().endsWith("phoneSkin.ini")) {
            v = conf.getDouble(screenStyle, key);
        } else {
            IniConfig screenConfig = loadScreenConfig();
            if (screenConfig != null) {
                v = screenConfig.getDouble(screenStyle, key);
            }
        }
        if (v != null) {
            defaultValue = (int) Math.round(v * screenWidth);
        }
        return defaultValue;
    }

    /**
     * The screen config that a SCREEN_STYLE outside phoneSkin.ini names a section of: the language
     * screen config for built-in skins, or the locale's portrait screen config for DIY skins.
     */
    private static IniConfig loadScreenConfig() {
        // An empty DIY name selects the built-in path: the current language code plus
        // "_screen_config.ini", adjusted for orientation by getOrientedPath.
        if (TextUtils.isEmpty(DiyConfig.getInstance().getDiyName())) {
            // 使用默认皮肤
            String languagecode = KeyboardProperties.CurLanguage.getValue();
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(languagecode).append("_screen_config.ini");
            return ThemeManager2.getInstance().loadSkin(
                    ThemeManager2.getOrientedPath(pathBuilder.toString()));
        }
        // 使用自定义皮肤
        StringBuilder pathBuilder = new StringBuilder();
        // For a name such as "ocean", the path is the layout dir followed by
        // ocean/port/ocean_screen_config.ini, so the portrait file is used in any orientation.
        pathBuilder.append(ThemeManager2.getInstance().getLayoutDir()).append(NewDiyThemeActivity.diyName)
                .append(File.separator)
                .append("port/")
                .append(NewDiyThemeActivity.diyName)
                .append("_screen_config.ini");
        return ThemeManager2.getInstance().loadSkinFromPath(pathBuilder.toString());
    }

    /**
     * A value in the config replaces scale instead of multiplying it. For example, with base 40
     * and scale 1.5 the result is 60, but a stored 0.5 gives 20.
     */
    public static int getScaledInt(IniConfig conf, String section, String key, int base,
                                   float scale) {
        if (conf == null)
            return Math.round(base * scale);
        float fscale = scale;
        Float v = conf.getFloat(section, key);
        if (v != null)
            fscale = v.floatValue();
        final float value = base * fscale;
        return Math.round(value);
    }

    /**
     * intValue keeps only the low 32 bits of the stored long.
     */
    public static int getInt(IniConfig config, String section, String key, int defaultValue) {
        if (config == null)
            return defaultValue;
        Long n = config.getLong(section, key);
        if (n != null)
            defaultValue = n.intValue();
        return defaultValue;
    }

    /**
     * Performs the same lookup as getInt, through getLong.
     */
    public static int getIntValue(IniConfig config, String section, String key,
                                  int defaultValue) {

        if (config == null)
            return defaultValue;
        Long n = config.getLong(section, key);
        if (n != null)
            defaultValue = n.intValue();
        return defaultValue;
    }

    /**
     * An empty string counts as missing and yields the default.
     */
    public static String getString(IniConfig config, String section, String key,
                                   String defaultValue) {
        if (config == null)
            return defaultValue;
        final String value = config.getString(section, key);
        return (!TextUtils.isEmpty(value)) ? value : defaultValue;
    }

    public static boolean getBoolean(IniConfig config, String section,
                                     String key, boolean defaultValue) {
        if (config == null)
            return defaultValue;
        Boolean bool = config.getBoolean(section, key);
        if (bool != null)
            defaultValue = bool.booleanValue();
        return defaultValue;
    }

    /**
     * A null config falls back to the current theme skin. The default is returned only when that
     * is null too or the key is absent.
     */
    public static int getIntWithFallback(IniConfig config, String section, String key,
                                         int defaultValue) {
        if (config == null) {
            config = ThemeManager2.getInstance().getCurrentThemeSkin();
            if (config == null)
                return defaultValue;
        }
        Integer i = config.getInteger(section, key);
        if (i != null)
            defaultValue = i.intValue();
        return defaultValue;
    }

    /**
     * Matching is exact and case-sensitive. Any other text, such as "center", returns the default.
     */
    public static Paint.Align getAlign(IniConfig config, String section, String key,
                                       Paint.Align defaultValue) {
        if (config == null)
            return defaultValue;
        String align = config.getString(section, key);
        if (align == null)
            return defaultValue;
        if (align.equals("CENTER")) {
            return Paint.Align.CENTER;
        }
        if (align.equals("LEFT")) {
            return Paint.Align.LEFT;
        }
        return align.equals("RIGHT") ? Paint.Align.RIGHT : defaultValue;
    }

    /**
     * A single digit is a style number for Typeface.defaultFromStyle. Any other text is a font
     * file path under the base directory, and a missing or unloadable file returns the default.
     */
    public static Typeface getTypeface(IniConfig config, String section, String key,
                                       Typeface defaultValue) {
        if (config == null)
            return defaultValue;
        String fontFamily = config.getString(section, key);
        if (fontFamily == null)
            return defaultValue;
        if (fontFamily.length() == 1 && Character.isDigit(fontFamily.codePointAt(0))) {
            int style = Integer.parseInt(fontFamily);
            return Typeface.defaultFromStyle(style);
        }
        final String baseDir = ThemeManager2.getInstance().getBaseDir();
        if (fileExists(baseDir + fontFamily)) {
            try {
                return Typeface.createFromFile(baseDir + fontFamily);
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Passes screenWidth for both axes, so vertical fractions are also taken of the width. For
     * example, "0,0,0.5,0.1" with 1080 gives 0,0,540,108.
     */
    public static final Rect getRect(IniConfig config, String section, String key,
                                     int screenWidth, Rect rect) {
        return getScreenRect(config, section, key, screenWidth, screenWidth, rect);
    }

    /**
     * When a value is found, a new Rect replaces the caller's rect even if the token count is not
     * four; in that case the result is all zero. If any of the four numbers is above 1, all four
     * are pixels. Otherwise each is a fraction of width or height. For example, "0.1,0.2,0.9,0.8"
     * with width 1000 and height 500 gives 100,100,900,400, while "0.5,0,2,1" is taken as pixels
     * and rounds to 1,0,2,1.
     */
    public static final Rect getScreenRect(IniConfig config, String section, String key,
                                           int width, int height, Rect rect) {
        if (config == null)
            return rect;
        String value = getString(
                config,
                section, "SCREEN_STYLE", "");

        // SCREEN_STYLE names the section that holds the rect, so one layout can switch sizes per
        // screen style. It is looked up in the same file as in getScreenInt.
        if (TextUtils.isEmpty(value)) {
            value = getString(config, section, key, null);
        } else if (config.getPath().endsWith("phoneSkin.ini")) {
            value = getString(config, value, key, null);
        } else {
            IniConfig screenConfig = loadScreenConfig();
            if (screenConfig != null) {
                value = getString(screenConfig, value, key, null);
            } else {
                value = null;
            }
        }

        if (value != null) {
            // Resetting the shared tokenizer discards any parse in progress, which is safe here
            // because no call below uses it.
            final DelimitedTokenizer tokenizer = SkinDrawables.tokenizer.reset(value, ',');
            rect = new Rect();
            if (tokenizer.countTokens() == 4) {
                double val0 = parseDoubleNonNegative(tokenizer.nextToken());
                double val1 = parseDoubleNonNegative(tokenizer.nextToken());
                double val2 = parseDoubleNonNegative(tokenizer.nextToken());
                double val3 = parseDoubleNonNegative(tokenizer.nextToken());
                if (val0 > 1 || val1 > 1 || val2 > 1 || val3 > 1) { // assign pixel value
                    rect.left = (int) Math.round(val0);
                    rect.top = (int) Math.round(val1);
                    rect.right = (int) Math.round(val2);
                    rect.bottom = (int) Math.round(val3);
                } else {
                    rect.left = (int) Math.round(width * val0);
                    rect.top = (int) Math.round(height * val1);
                    rect.right = (int) Math.round(width * val2);
                    rect.bottom = (int) Math.round(height * val3);
                }
            }
        }
        return rect;
    }

    /**
     * Parses rects the same way as getScreenRect but reads the key directly, with no SCREEN_STYLE
     * redirect.
     */
    public static final Rect getRectForSize(IniConfig config, String section, String key,
                                            int width, int height, Rect rect) {
        if (config == null)
            return rect;
        String value = getString(config, section, key, null);
        if (value != null) {
            final DelimitedTokenizer tokenizer = SkinDrawables.tokenizer.reset(value, ',');
            rect = new Rect();
            if (tokenizer.countTokens() == 4) {
                double val0 = parseDoubleNonNegative(tokenizer.nextToken());
                double val1 = parseDoubleNonNegative(tokenizer.nextToken());
                double val2 = parseDoubleNonNegative(tokenizer.nextToken());
                double val3 = parseDoubleNonNegative(tokenizer.nextToken());
                if (val0 > 1 || val1 > 1 || val2 > 1 || val3 > 1) { // assign pixel value
                    rect.left = (int) Math.round(val0);
                    rect.top = (int) Math.round(val1);
                    rect.right = (int) Math.round(val2);
                    rect.bottom = (int) Math.round(val3);
                } else {
                    rect.left = (int) Math.round(width * val0);
                    rect.top = (int) Math.round(height * val1);
                    rect.right = (int) Math.round(width * val2);
                    rect.bottom = (int) Math.round(height * val3);
                }
            }
        }
        return rect;
    }

    /**
     * Cached variant of loadDrawable.
     */
    public static final Drawable getDrawable(IniConfig config, String section,
                                             @Nullable String key) {
        return loadDrawable(config, section, key, true);
    }

    /**
     * With a key, the config's value under that key names the state section. Without one, section
     * itself is the state section. Each state whose suffix key, such as PRESSED, exists in that
     * section adds its image to one StateListDrawable. The result is cached under the section name
     * when useCache is set.
     */
    public static final Drawable loadDrawable(IniConfig config, String section,
                                              @Nullable String key, boolean useCache) {
        // Picks the file that holds the state section. The key's value is still read from the
        // config passed in.
        IniConfig iniConfig = findConfigFile(config, section, key);
        if (iniConfig == null)
            return null;
        if (!TextUtils.isEmpty(key)) {
            section = getString(config, section, key, null);
            if (TextUtils.isEmpty(section))
                return null;
        }
        final DrawableCache cache = DrawableCache.getInstance();
        // The cast assumes that anything cached under a section name was stored here as a
        // StateListDrawable.
        StateListDrawable comboStateListDrawable = (StateListDrawable) cache.getDrawable(section, useCache);
        if (comboStateListDrawable != null)
            return comboStateListDrawable;
        final String[] keys = iniConfig.getKeys(section);
        if (keys == null || keys.length == 0)
            return null;
        // loop through all possible keys (state combinations)
        for (int[] comboState : StateSets.stateCombinations) {
            String suffix = null;
            if (comboState == StateSets.selected) {
                suffix = "SELECTED";
            } else if (comboState == StateSets.pressed) {
                suffix = "PRESSED";
            } else if (comboState == StateSets.focused) {
                suffix = "FOCUSED";
            } else if (comboState == StateSets.enabled) {
                suffix = "NORMAL";
            } else if (comboState == StateSets.disabled) {
                suffix = "DISABLED";
            } else if (comboState == StateSets.checked) {
                suffix = "CHECKED";
            } else if (comboState == StateSets.unchecked) {
                suffix = "UNCHECKED";
            } else if (comboState == StateSets.activated) {
                suffix = "ACTIVATED";
            } else if (comboState == StateSets.selectedActivated) {
                suffix = "SELECTED_ACTIVATED";
            }

            // Suffixes are matched against the key names listed for the section. A state counts
            // only when its key is present and its image loads.
            if (suffix != null && com.android.inputmethod.latin.common.StringUtils.containsInArray(suffix, keys)) {
                Drawable drawable = getDrawableForKey(iniConfig, section, suffix, useCache);
                if (drawable != null) {
                    if (comboStateListDrawable == null)
                        comboStateListDrawable = new StateListDrawable();
                    comboStateListDrawable.addState(comboState, drawable);
                }
            }
        }
        // When no state produced an image, null is returned and nothing is cached, so the next
        // call scans the section again.
        if (comboStateListDrawable != null)
            cache.putDrawableMaybe(section, comboStateListDrawable, useCache);
        return comboStateListDrawable;
    }

    /**
     * Searches in order: phoneSkin.ini in the theme root, then the given config, then images.ini,
     * then default_images.ini. A candidate is used only if it defines the target section, which is
     * the key's value when a key is given and section otherwise. default_images.ini is returned
     * without that check, so the caller must handle a section it lacks.
     */
    private static IniConfig findConfigFile(@NonNull IniConfig config,
                                            @NonNull String section, @Nullable String key) {
        boolean hasKey = !TextUtils.isEmpty(key);
        IniConfig skinConfig = null;
        String keySection = null;
        if (hasKey) {
            keySection = getString(config, section, key, null);
        }
        ThemeManager2 manager = ThemeManager2.getInstance();
        String rootDir = manager.getThemeRootDir();
        if (!TextUtils.isEmpty(rootDir)) {
            IniConfig imageIni = manager.loadSkinFromPath(rootDir + "phoneSkin.ini");
            if (imageIni != null && ((!TextUtils.isEmpty(keySection) && imageIni.hasSection(keySection))
                    || (TextUtils.isEmpty(key) && imageIni.hasSection(section)))) {
                skinConfig = imageIni;
            }
        }
        // the given config is kept only when it defines the requested image section
        if (skinConfig != null || TextUtils.equals(section, keySection)
                || ((TextUtils.isEmpty(keySection) || !config.hasSection(keySection))
                && (!TextUtils.isEmpty(key) || !config.hasSection(section)))) {
            // Holds the phoneSkin.ini match if there was one. Otherwise it is null, and the
            // images.ini search below runs. A key whose value names the current section also lands
            // here.
            config = skinConfig;
        }
        if (config == null) {
            IniConfig imageIni = manager.loadSkin("images.ini");
            if (imageIni != null && ((!TextUtils.isEmpty(keySection) && imageIni.hasSection(keySection))
                    || (TextUtils.isEmpty(key) && imageIni.hasSection(section)))) {
                config = imageIni;
            }
            if (config == null) {
                // This is the last fallback. If it lacks the section, getKeys in loadDrawable
                // finds no keys and the result is null.
                config = manager.loadSkin("default_images.ini");
            }
        }
        return config;
    }

    /**
     * A chunk that NinePatch.isNinePatchChunk accepts yields a stretchable drawable named after
     * its path. A null or invalid chunk falls back to a plain BitmapDrawable, and a null bitmap
     * gives null.
     */
    private static Drawable createDrawable(byte[] chunk, Rect padding, Bitmap bitmap, String name, boolean useCache) {
        if (bitmap != null) {
            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                LogUtils.debug(TAG, name + " isNinePatchChunk");
                return new NinePatchDrawable(HitapApp.initConfig().getResources(), bitmap, chunk, padding,
                        name);
            } else {
                return new BitmapDrawable(HitapApp.initConfig().getResources(), bitmap);
            }
        }
        return null;
    }

    /**
     * The value under the key is a full drawable string (an image name and optional bounds),
     * resolved through getThemedDrawable.
     */
    public static Drawable getDrawableForKey(IniConfig config, String section, String key,
                                             boolean useCache) {
        String value = getString(config, section, key, null);
        return getThemedDrawable(value, useCache);
    }

    /**
     * In theme type two, any value whose image part contains "button_keyboard" gets new bounds
     * derived from the key round radius. A radius of 0 leaves the value unchanged, and a nonzero
     * radius below 15 is raised to 15. For example, radius 20 with paddings 4 and 6 gives
     * "img,24,25,26,27". That is five tokens, so the stretch region is one pixel wide and tall at
     * x 24 and y 26. Bounds already in the value are dropped, and an image ending in .9.png uses
     * its own chunk regardless.
     */
    public static Drawable getThemedDrawable(String key, boolean useCache) {
        if (key != null && ThemeManager2.getInstance().isThemeTypeTwo()) {
            String[] keys = key.split(",");
            if (keys[0].contains("button_keyboard")) {
                int roundRadius = 0;
                String imeId = KeyboardProperties.ThemeId.getValue();
                roundRadius = DiyConfig.getInstance().getKeyRoundRadius(imeId);
                if (roundRadius != 0) {
                    if (roundRadius < 15) {
                        roundRadius = 15;
                    }
                    StringBuilder paddedKey = new StringBuilder(keys[0]);
                    paddedKey.append(",").append(roundRadius + DiyConfig.keyPaddingLeft);
                    paddedKey.append(",").append(roundRadius + DiyConfig.keyPaddingLeft + 1);
                    paddedKey.append(",").append(roundRadius + DiyConfig.keyPaddingTop);
                    paddedKey.append(",").append(roundRadius + DiyConfig.keyPaddingTop + 1);
                    key = paddedKey.toString();
                }
            }
        }
        // The theme root directory wins, and the base directory is used only when the root is
        // empty or has no such image.
        String rootDir = ThemeManager2.getInstance().getThemeRootDir();
        if (!TextUtils.isEmpty(rootDir)) {
            Drawable drawable = loadDrawableCached(key, rootDir, useCache);
            if (drawable != null)
                return drawable;
        }
        return loadDrawableCached(key, ThemeManager2.getInstance().getBaseDir(), useCache);
    }

    /**
     * Same two-directory lookup as getThemedDrawable, but without the round-radius rewrite and
     * always with the cache.
     */
    public static Drawable getSkinDrawable(String key) {
        String rootDir = ThemeManager2.getInstance().getThemeRootDir();
        if (!TextUtils.isEmpty(rootDir)) {
            Drawable drawable = loadDrawableFromDirs(key, rootDir);
            if (drawable != null)
                return drawable;
        }
        return loadDrawableFromDirs(key, ThemeManager2.getInstance().getBaseDir());
    }

    private static Drawable loadDrawableFromDirs(String key, String dir) {
        return loadDrawableCached(key, dir, true);
    }

    /**
     * The cache key is the whole value string, so the same image with different bounds is built
     * and cached separately. A null key or dir gives null.
     */
    private static Drawable loadDrawableCached(String key, String dir,
                                               boolean useCache) {
        Drawable drawable = null;
        if (key != null && dir != null) {
            drawable = DrawableCache.getInstance().getDrawable(key, useCache);
            if (drawable == null) {
                drawable = createNinePatchDrawable(dir, key, useCache);
                if (drawable != null)
                    DrawableCache.getInstance().putDrawableMaybe(key, drawable, useCache);
            }
        }
        return drawable;
    }

    /**
     * Clears the drawable cache.
     */
    public static void clearCache() {
        DrawableCache.getInstance().clear();
    }

    public static void trimCache(int level) {
        DrawableCache.getInstance().trimMemory(level);
    }

    /**
     * The token count picks the format. Fewer than five tokens without .9.png gives a plain
     * bitmap. A .9.png name uses the chunk stored in the file. Nine tokens give four x and four y
     * pixel divs. Seven tokens give inset pairs. Any other count reads two x and two y divs.
     * Integer.decode also accepts hex such as 0x10 and throws NumberFormatException on other text,
     * which is not caught here.
     */
    private static Drawable createNinePatchDrawable(String dir, String value, boolean isDiy) {
        final DelimitedTokenizer tokenizer = SkinDrawables.tokenizer.reset(value, ',');
        final int count = tokenizer.countTokens();
        final String imageName = tokenizer.nextToken();
        if (TextUtils.isEmpty(imageName))
            return null;
        boolean is9Patch = imageName.endsWith(".9.png");
        // Two to four tokens are logged and the bounds ignored. For example, "a.png,5,5" loads
        // a.png unstretched.
        if (count < 5 && !is9Patch) {
            if (count > 1) {
                Log.e(TAG, "Error NinePatch PNG config string - " + value);
            }
            return loadBitmapDrawable(dir, imageName, isDiy);
        }
        // Every stretch case decodes through the sampling mode of getDecodeOptions, whatever the
        // caller passed.
        final Bitmap bitmap = loadBitmap(dir, imageName, true);
        if (bitmap == null)
            return null;
        byte[] npChunk;
        if (!is9Patch) {
            // For example, "k.png,10,20,80,90,5,15,40,50" gives x divs 10,20,80,90 and y divs
            // 5,15,40,50. This makes two stretch columns and two stretch rows in the 5x5 grid.
            if (count == 9) {
                for (int i = 0; i < 4; ++i) {
                    final String token = tokenizer.nextToken();
                    if (!TextUtils.isEmpty(token))
                        nineXDivs[i] = Integer.decode(token);
                }
                for (int i = 0; i < 4; ++i) {
                    final String token = tokenizer.nextToken();
                    if (!TextUtils.isEmpty(token))
                        nineYDivs[i] = Integer.decode(token);
                }
                npChunk = buildNinePatchChunk(nineXDivs, nineYDivs, fullColors);
            } else if (count == 7) {
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                final int x1Rate = Integer.decode(tokenizer.nextToken());
                xDivs[0] = Integer.decode(tokenizer.nextToken());
                xDivs[1] = width - Integer.decode(tokenizer.nextToken());
                final int y1Rate = Integer.decode(tokenizer.nextToken());
                yDivs[0] = Integer.decode(tokenizer.nextToken());
                yDivs[1] = height - Integer.decode(tokenizer.nextToken());
                npChunk = buildNinePatchChunk(xDivs, yDivs, defaultColors);
            } else {
                for (int i = 0; i < 2; ++i) {
                    final String token = tokenizer.nextToken();
                    if (!TextUtils.isEmpty(token))
                        xDivs[i] = Integer.decode(token);
                }
                for (int i = 0; i < 2; ++i) {
                    final String token = tokenizer.nextToken();
                    if (!TextUtils.isEmpty(token))
                        yDivs[i] = Integer.decode(token);
                }
                npChunk = buildNinePatchChunk(xDivs, yDivs, defaultColors);
            }
        } else {
            // getNinePatchChunk returns null for a file with no compiled chunk, and createDrawable
            // then falls back to a plain BitmapDrawable.
            npChunk = bitmap.getNinePatchChunk();
            LogUtils.debug(TAG, "text9patch:" + value + ", chunk:" + Arrays.toString(npChunk));
            LogUtils.debug(TAG, bitmap.getWidth() + " x " + bitmap.getHeight());
        }
        return createDrawable(npChunk, NinePatchUtil.getPadding(npChunk),
                bitmap, dir + imageName, isDiy);
    }

    /**
     * Values are raw floats with no screen scaling. Negative or unparsable entries become 0, and
     * any count other than four yields an all-zero RectF instead of the default.
     */
    public static RectF getRectF(IniConfig config, String section, String key,
                                 RectF defaultValue) {
        if (config == null)
            return defaultValue;
        String value = getString(config, section, key, null);
        if (value != null) {
            final DelimitedTokenizer tokenizer = SkinDrawables.tokenizer.reset(value, ',');
            final RectF rect = new RectF(DEFAULT_RECT);
            if (tokenizer.countTokens() == 4) {
                rect.left = parseFloatNonNegative(tokenizer.nextToken());
                rect.top = parseFloatNonNegative(tokenizer.nextToken());
                rect.right = parseFloatNonNegative(tokenizer.nextToken());
                rect.bottom = parseFloatNonNegative(tokenizer.nextToken());
            }
            defaultValue = rect;
        }
        return defaultValue;
    }

    /**
     * The stored long is cut to its low 32 bits as an ARGB color. For example, 4278255360 becomes
     * 0xFF00FF00. A missing key returns null rather than a default color.
     */
    public static ColorDrawable getColorDrawable(IniConfig config, String section,
                                                 String key) {
        if (config == null) {
            config = ThemeManager2.getInstance().getCurrentThemeSkin();
            if (config == null)
                return null;
        }
        Long n = config.getLong(section, key);
        if (n != null) {
            return new ColorDrawable(n.intValue());
        }
        return null;
    }

    /**
     * The value is used as a bare file name, so no bounds are parsed and no state section is
     * followed.
     */
    public static Drawable getDrawableOr(IniConfig conf, String section, String key,
                                         Drawable defaultValue) {
        String value = getString(conf, section, key, null);
        return getDrawableWithDefault(value, defaultValue, true);
    }

    /**
     * Tries the theme root and then the base directory. The fallback is returned only when both
     * miss.
     */
    public static Drawable getDrawableWithDefault(String imageName, Drawable fallback,
                                                  boolean useCache) {
        String rootDir = ThemeManager2.getInstance().getThemeRootDir();
        if (!TextUtils.isEmpty(rootDir)) {
            Drawable drawable = loadBitmapDrawable(rootDir, imageName, useCache);
            if (drawable != null)
                return drawable;
        }
        Drawable drawable = loadBitmapDrawable(ThemeManager2.getInstance().getBaseDir(), imageName, useCache);
        return (drawable != null) ? drawable : fallback;
    }

    public static Drawable[] getDrawableArray(IniConfig config,
                                               String section, String key,
                                               Drawable[] array) {
        String value = getString(config, section, key, null);
        return parseDrawableArray(value, array);
    }

    /**
     * Each comma-separated token is an image name, and a missing image leaves a null slot. The
     * loop may use the shared tokenizer because loading a plain bitmap never resets it. An empty
     * value returns the caller's array.
     */
    private static Drawable[] parseDrawableArray(String value,
                                                 Drawable[] array) {
        Drawable[] drawableArray = null;
        if (!TextUtils.isEmpty(value)) {
            final DelimitedTokenizer tokenizer = SkinDrawables.tokenizer.reset(value, ',');
            drawableArray = new Drawable[tokenizer.countTokens()];
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                drawableArray[i++] = getDrawableWithDefault(tokenizer.nextToken(), null, true);
            }
        }
        return (drawableArray != null) ? drawableArray : array;
    }

    /**
     * Drawables are looked up and stored under the file name alone, the same key the bitmap cache
     * uses. The bitmap is cached by loadBitmap even when useCache is false.
     */
    public static Drawable loadBitmapDrawable(String dir, String file, boolean useCache) {
        if (file == null || dir == null)
            return null;
        Drawable drawable = DrawableCache.getInstance().getDrawable(file, useCache);
        if (drawable != null)
            return drawable;
        Bitmap bitmap = loadBitmap(dir, file, true);
        if (bitmap != null) {
            drawable = new BitmapDrawable(HitapApp.initConfig().getResources(), bitmap);
        }
        if (drawable != null && useCache)
            DrawableCache.getInstance().putDrawable(file, drawable);
        return drawable;
    }

    /**
     * Filled by getBackgroundStyle. style 2 means a color, style 1 means an image, and the patch
     * arrays hold the six numbers after the image name when present.
     */
    public static class BackgroundStyle {
        public int style;
        public int[] imagePatch;
        public int[] cloudPatch;
        public String imageName;
        public Drawable background;
        public String cloudImageName;
        public Drawable cloudBackground;
    }

    /**
     * Reads only the current theme skin and returns null unless the section and its BG_STYLE key
     * exist. A style other than 1 or 2 leaves both backgrounds null. isDiy is passed as the
     * useCache flag of getThemedDrawable.
     */
    public static BackgroundStyle getBackgroundStyle(String section, boolean isDiy) {
        IniConfig theme = ThemeManager2.getInstance().getCurrentThemeSkin();
        if (theme == null)
            return null;
        if (!theme.hasSection(section) || !theme.hasKey(section, "BG_STYLE"))
            return null;
        BackgroundStyle bg = new BackgroundStyle();
        bg.style = getIntWithFallback(theme, section, "BG_STYLE", 0);
        if (bg.style == 2) {
            bg.background = getColorDrawable(theme, section, "BG_COLOR");
        } else if (bg.style == 1) {
            // BG_IMAGE may name a section instead of an image, in which case that section's NORMAL
            // value is used.
            String bgPatch = theme.getString(section, "BG_IMAGE");
            if (theme.hasSection(bgPatch)) {
                bgPatch = theme.getString(bgPatch, "NORMAL");
            }
            if (bgPatch != null && !bgPatch.trim().equals("")) {
                DelimitedTokenizer tok = tokenizer.reset(bgPatch, ',');
                int tokCount = tok.countTokens();
                bg.imageName = tok.nextToken();
                // Only exactly seven tokens fill imagePatch. Integer.parseInt rejects hex and
                // throws on non-numeric text.
                if (tokCount == 7) {
                    bg.imagePatch = new int[6];
                    bg.imagePatch[0] = Integer.parseInt(tok.nextToken());
                    bg.imagePatch[1] = Integer.parseInt(tok.nextToken());
                    bg.imagePatch[2] = Integer.parseInt(tok.nextToken());
                    bg.imagePatch[3] = Integer.parseInt(tok.nextToken());
                    bg.imagePatch[4] = Integer.parseInt(tok.nextToken());
                    bg.imagePatch[5] = Integer.parseInt(tok.nextToken());
                }
                // For example, "bg.png,0,5,5,0,5,5" has entries 0 and 3 equal to 0, so the whole
                // string goes to getThemedDrawable. As seven tokens there, it stretches from 5 to
                // width-5 and from 5 to height-5.
                if (bg.imagePatch == null || (bg.imagePatch[0] == 0 && bg.imagePatch[3] == 0)) {
                    bg.background = getThemedDrawable(bgPatch, isDiy);
                } else if (bg.imagePatch[0] == 1 || bg.imagePatch[3] == 1) {
                    // A first or fourth entry of 1, or a fourth entry of 2, leaves background null
                    // while imageName and imagePatch stay filled in.
                    bg.background = null;
                } else if (bg.imagePatch[3] == 2) {
                    bg.background = null;
                } else {
                    // Other patch values load the image name alone, without stretch bounds.
                    bg.background = getThemedDrawable(bg.imageName, isDiy);
                }
            }
        }
        // The cloud background follows the same rules with BG_CLOUDSEARCH. With style 2 it reuses
        // BG_COLOR, so both backgrounds get the same color.
        if (bg.style == 2) {
            bg.cloudBackground = getColorDrawable(theme, section, "BG_COLOR");
        } else if (bg.style == 1) {
            String cloudPatch = theme.getString(section, "BG_CLOUDSEARCH");
            if (theme.hasSection(cloudPatch)) {
                cloudPatch = theme.getString(cloudPatch, "NORMAL");
            }
            if (cloudPatch != null && !cloudPatch.trim().equals("")) {
                // Reuses the shared tokenizer, which the BG_IMAGE parse above has already finished
                // with.
                DelimitedTokenizer tok = tokenizer.reset(cloudPatch, ',');
                int tokCount = tok.countTokens();
                bg.cloudImageName = tok.nextToken();
                if (tokCount == 7) {
                    bg.cloudPatch = new int[6];
                    bg.cloudPatch[0] = Integer.parseInt(tok.nextToken());
                    bg.cloudPatch[1] = Integer.parseInt(tok.nextToken());
                    bg.cloudPatch[2] = Integer.parseInt(tok.nextToken());
                    bg.cloudPatch[3] = Integer.parseInt(tok.nextToken());
                    bg.cloudPatch[4] = Integer.parseInt(tok.nextToken());
                    bg.cloudPatch[5] = Integer.parseInt(tok.nextToken());
                }
                if (bg.cloudPatch == null || (bg.cloudPatch[0] == 0 && bg.cloudPatch[3] == 0)) {
                    bg.cloudBackground = getThemedDrawable(cloudPatch, isDiy);
                } else if (bg.cloudPatch[0] == 1 || bg.cloudPatch[3] == 1) {
                    bg.cloudBackground = null;
                } else if (bg.cloudPatch[3] == 2) {
                    bg.cloudBackground = null;
                } else {
                    bg.cloudBackground = getThemedDrawable(bg.cloudImageName, isDiy);
                }
            }
        }
        return bg;
    }

}
