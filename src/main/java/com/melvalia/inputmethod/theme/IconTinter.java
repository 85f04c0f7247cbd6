/*
 * Recolors PNG icons. For each named file that exists in the source directory but not yet in the
 * destination, it paints every visible pixel, or only those of one given RGB, in a foreground
 * color while keeping each pixel's alpha, and writes the result as a PNG. initIconMap separately
 * fills a shared map from four drawable ids to their file names.
 */
package com.melvalia.inputmethod.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.util.StreamUtils;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

public class IconTinter {
    
    public static HashMap<Integer, String> iconFileMap = new HashMap<Integer, String>();
    /**
     * Paired with iconFileNames by index, so both arrays must keep the same length and order.
     */
    private static int[] iconResIds = new int[] {R.drawable.icon_contact, R.drawable.icon_lan_selected,
            R.drawable.icon_lan_unselected, R.drawable.icon_insert_contact};
    private static String[] iconFileNames = new String[] {"icon_contact.png", "icon_lan_selected.png",
            "icon_lan_unselected.png", "icon_insert_contact.png"};

    /**
     * File names are given without ".png". Returns false only for a null source directory or a
     * null or empty list; otherwise true, even when no file was tinted.
     */
    public static boolean tintIcons(String srcDir, String dstDir, String[] fileNames, int tintRGB, int fgRGB) throws FileNotFoundException {
        if (srcDir == null || fileNames == null || fileNames.length == 0) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[16 * 1024];

        int red = Color.red(fgRGB);
        int green = Color.green(fgRGB);
        int blue = Color.blue(fgRGB);

        for (String fileName : fileNames) {
            // An existing output is never overwritten, so each icon is tinted once and later color
            // changes need the old file removed first.
            if (new File(srcDir + File.separator + fileName + ".png").exists()
                    && !new File(dstDir + File.separator + fileName + ".png").exists()) {
                Bitmap srcBitmap = BitmapFactory.decodeFile(srcDir + AppConfig.fileSeparator + fileName + ".png", options);
                // The mutable ARGB_8888 copy is what setPixel writes to.
                Bitmap dstBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                int w = dstBitmap.getWidth();
                int h = dstBitmap.getHeight();
                for (int i = 0; i < w; i++) {
                    for (int j = 0; j < h; j++) {
                        int alphaColor = dstBitmap.getPixel(i, j);
                        int alpha = Color.alpha(alphaColor);
                        if (alpha == 0) continue;
                        int newColor = Color.argb(alpha, red, green, blue);
                        // tintRGB 0 recolors every visible pixel; otherwise only exact matches
                        // change, e.g. tintRGB 0xFF0000 matches pixel 0x80FF0000 because (0x80 <<
                        // 24) + 0xFF0000 equals it.
                        if (tintRGB != 0) {
                            if (alphaColor == ((alpha << 24) + tintRGB)) {
                                dstBitmap.setPixel(i, j, newColor);
                            }
                        } else {
                            dstBitmap.setPixel(i, j, newColor);
                        }
                    }
                }
                FileOutputStream fos = new FileOutputStream(dstDir + AppConfig.fileSeparator + fileName + ".png");
                dstBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                srcBitmap.recycle();
                dstBitmap.recycle();
                StreamUtils.closeStream(fos);
            }
        }
        
        return true;
    }

    public static void initIconMap() {
        iconFileMap.clear();
        for (int i = 0; i < iconResIds.length; i++) {
            iconFileMap.put(iconResIds[i], iconFileNames[i]);
        }
    }
}
