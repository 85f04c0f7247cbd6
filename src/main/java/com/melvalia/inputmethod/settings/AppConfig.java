package com.melvalia.inputmethod.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.theme.StoragePaths;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Holds device-wide display measurements and storage paths in static fields, filled once when
 * getInstance first builds the singleton. The constructor reads display metrics from the context,
 * derives resolution, density and diagonal size, then picks cache and theme directories depending
 * on whether external storage is mounted. Until then the static fields keep their declared
 * defaults, such as 0, empty strings or null.
 */
public class AppConfig {

    public static final String fileSeparator = File.separator;
    /**
     * Set as a side effect of getScreenResolution: the pixel height in landscape, the pixel width
     * otherwise.
     */
    public static int portraitScreenWidth;
    public interface DownloadPaths {
        String downloadsDirName = Environment.DIRECTORY_DOWNLOADS;
        String downloadsPath = externalStorageDirectory + "/" + downloadsDirName + "/";
    }
    public static String screenResolution;
    public static int shortSidePixels = 0;
    public static int longSidePixels = 0;
    private static AppConfig instance;
    public static float density;
    public static float scaledDensity;
    /**
     * Filled from AppUtils.getSdkVersion() in the constructor and compared with 3 in
     * getDiagonalInches.
     */
    public static int densityBucket;
    public static double diagonalInches;
    public static String cacheRoot = "";
    public static String downloadTempDirectory = "";
    public static String tempDirectory = "";
    public static String downloadDirectory;
    /**
     * Evaluated at class load, so the fixed paths built from it are also set then, before any
     * getInstance call.
     */
    public static final String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String noHitapThemeIdFile = externalStorageDirectory + "/funny/apk_themes/no_hitap_theme_id.txt";
    public static final String enableThemeIdFile = externalStorageDirectory + "/funny/apk_themes/enable_theme_id.txt";
    public static final String languageDirectory = externalStorageDirectory + "/funny/language/";
    public static String themesRoot;
    public static String storageRoot;
    public static String themeRootDirectory;
    public static String qThemeDirectory;
    public static String qCustomThemeDirectory;
    public static String themeDirectory;
    public static String defaultThemeZipPath;
    public static String customFloatModeDirectory;
    public static String unpackTempDirectory;
    public static boolean isLargeScreen;
    public static boolean isTablet;
    public static int toolbarHeight;
    public static boolean isNotExcludedModel;
    public static boolean enabled = false;
    public static float scaleFactor = 2.0f;
    public static int candidateHeight;
    public static int contentHeight;
    public static int contentPadding;
    public static String googleSearchPackage = "com.google.android.googlequicksearchbox";
    public static String developerStoreUrl = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    public static String[] wallpaperStyles = {"wallpaper_style_1", "wallpaper_style_2", "wallpaper_style_3"};


    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument. Synchronization makes concurrent first calls build it once.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    private AppConfig(Context context) {
        super();
        screenResolution = getScreenResolution(context);
        shortSidePixels = getShortSide(context);

        if (DeviceUtils.isLargeScreen()) {
            // Three fifths of the short side, rounded to nearest: a 1200 px short side gives 720,
            // padding 120 and content height 600. On other screens these three fields keep their
            // previous values.
            candidateHeight = (int) (shortSidePixels *3/5.0f+0.5f);

            contentPadding = shortSidePixels/10;
            contentHeight = candidateHeight - contentPadding;
        }

        longSidePixels = getLongSide(context);
        density = getDensity(context);
        scaledDensity = getScaledDensity(context);
        // Must run before getDiagonalInches on the next line, which reads densityBucket.
        densityBucket = AppUtils.getSdkVersion();
        diagonalInches = getDiagonalInches(context);


        isLargeScreen = isLargeScreenContext(context);
        isTablet = isLargeScreen ? false : isTabletContext(context);
        isTablet=DeviceUtils.isLargeScreen();
        // String.contains tests substrings of the joined list, so a model of R805T yields false,
        // and so does any model found inside that string.
        isNotExcludedModel = !"R801|R803|R805|R807|R801T|R803T|R805T|R807T".contains(Build.MODEL);
        // Without mounted external storage, cache and temp folders go under the app's internal
        // cache directory; otherwise under the external storage root.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheRoot = HitapApp.initConfig().getCacheDir().getAbsolutePath()
                    + "/funny/theme/";
            tempDirectory = HitapApp.initConfig().getCacheDir().getAbsolutePath()
                    + "/funny/theme/tmp/";
        } else {
            cacheRoot = externalStorageDirectory + "/funny/mga/";
            tempDirectory = externalStorageDirectory + "/funny/mga/tmp/";
        }

        // Derived from cacheRoot, so it must follow the branch above.
        downloadTempDirectory = cacheRoot + "down/";


        // The theme paths below all hang off the StoragePaths files directory; themeRootDirectory
        // and themeDirectory resolve to the same string.
        storageRoot = StoragePaths.getInstance().getFilesDir();
        themeRootDirectory = storageRoot + "/.theme/";
        qThemeDirectory = storageRoot + "/.theme/Q/";
        qCustomThemeDirectory = storageRoot + "/.theme/Q_custom/";
        themeDirectory = storageRoot + "/.theme/";
        themesRoot = storageRoot + "/.themes/";

        defaultThemeZipPath = themeRootDirectory+ "theme_default.zip";
        // Converts 90 dp to pixels, truncating: a density of 2.75 gives 247.5, stored as 247.
        toolbarHeight = (int) (90f * context.getResources().getDisplayMetrics().density);
        customFloatModeDirectory = storageRoot + "/.theme/Q_custom_float_mode/";
        downloadDirectory = storageRoot + "/download/";
        unpackTempDirectory = externalStorageDirectory + "/funny/mga/unPackThemeTmp/";
    }

    /**
     * Builds a portrait-first "widthxheight" string whatever the orientation: in landscape with
     * 2340x1080 metrics it swaps them into "1080x2340". The swap depends only on the orientation
     * flag, not on which side is longer.
     */
    public static String getScreenResolution(Context context) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String resolution = "";
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portraitScreenWidth = dm.heightPixels;
            resolution = Integer.toString(dm.heightPixels) + "x"
                    + Integer.toString(dm.widthPixels);
        } else {
            portraitScreenWidth = dm.widthPixels;
            resolution = Integer.toString(dm.widthPixels) + "x"
                    + Integer.toString(dm.heightPixels);
        }
        return resolution;
    }

    public static int getShortSide(Context context) {
        return Math.min(context.getResources().getDisplayMetrics().heightPixels,
                context.getResources().getDisplayMetrics().widthPixels);
    }

    public static int getLongSide(Context context) {
        return Math.max(context.getResources().getDisplayMetrics().heightPixels,
                context.getResources().getDisplayMetrics().widthPixels);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Smallest width in dp, truncated: a 1600 px short side at density 2.0 gives 800, which meets
     * the 550 threshold.
     */
    public static boolean isLargeScreenContext(Context context) {
        int smallestWidthInDp = (int) (getShortSide(context) / getDensity(context));
        if (smallestWidthInDp >= 550) {
            return true;
        }
        return false;
    }

    /**
     * Strictly above 360 dp: 1080 px at density 2.75 gives 392 and passes, while 720 px at 2.0
     * gives exactly 360 and fails.
     */
    public static boolean isTabletContext(Context context) {
        int smallestWidthInDp = (int) (getShortSide(context) / getDensity(context));
        if (smallestWidthInDp > 360) {
            return true;
        }
        return false;
    }


    /**
     * Estimates the screen diagonal in inches from pixel counts and xdpi/ydpi; 1080x2340 at 480
     * dpi on both axes gives 2.25 and 4.875 inches, about 5.37 diagonally. When densityDpi can be
     * read and densityBucket exceeds 3, a densityDpi-based estimate may replace it.
     */
    public static double getDiagonalInches(Context context) {

        // Stays -1 when the reflective read below throws, which skips the densityDpi comparison.
        int densityDpi = -1;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            Field field = metrics.getClass().getDeclaredField("densityDpi");
            field.setAccessible(true);
            densityDpi = field.getInt(metrics);
        } catch (Exception e) {
            System.err.println(e);

        }

        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float ydpi = context.getResources().getDisplayMetrics().ydpi;

        double heightInches = context.getResources().getDisplayMetrics().heightPixels / context.getResources().getDisplayMetrics().ydpi;
        double widthInches = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().xdpi;
        double diagonalInchesSquared = Math.pow(heightInches, 2) + Math.pow(widthInches, 2);
        double diagonalInch = Math.sqrt(diagonalInchesSquared);
        if (densityBucket > 3 && densityDpi != -1) {
            // xdpi and ydpi agree with densityDpi: trust the xdpi/ydpi based size.
            if (densityDpi != 0 && Math.abs((xdpi / densityDpi) + (ydpi / densityDpi) - 2) < 0.2) {
                return diagonalInch;
            }

            // Otherwise also estimate from densityDpi and keep the smaller size.
            double heightInches2 = context.getResources().getDisplayMetrics().heightPixels / (double) densityDpi;
            // Floating-point division keeps the fraction: 1080 / 480 yields 2.25.
            double widthInches2 = context.getResources().getDisplayMetrics().widthPixels / (double) densityDpi;
            double diagonalInchesSquared2 = Math.pow(heightInches2, 2) + Math.pow(widthInches2, 2);
            double diagonalInch2 = Math.sqrt(diagonalInchesSquared2);
            if (diagonalInch > diagonalInch2) {
                return diagonalInch2;
            } else {
                return diagonalInch;
            }

        }
        return diagonalInch;
    }

    /**
     * A drawable of any other class makes the cast throw ClassCastException.
     */
    public static Bitmap toBitmap(Drawable drawable) {

        // The drawable is expected to be a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap();
    }



    public static int getShortSideSize() {
        return shortSidePixels;
    }

    /**
     * Reads the live metrics, so unlike portraitScreenWidth the result changes with rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


}
