/*
 * Unpacks the bundled diy_data.zip asset into a diy_data/ folder under the theme manager's data
 * directory, then lazily parses the default-locale qwerty INI file from that folder. Call
 * unpackDiyData before the first getQwertyConfig, because the parsed result is cached and is not
 * reloaded after a later unpack.
 */
package com.melvalia.inputmethod.theme;

import android.content.Context;
import android.content.res.AssetManager;

import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.FileUtils3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DiyDataManager {
    /**
     * Changing this before the first getQwertyConfig call selects a different <locale>_qwerty.ini
     * file.
     */
    public static String DEFAULT_LOCALE = "en_US";
    private final ThemeManager2 config;
    private String basePath;
    private IniConfig qwertyConfig;
    private Context context;

    public DiyDataManager(Context context, ThemeManager2 config) {
        this.config = config;
        basePath = config.dataDir;
        this.context = context;
    }

    public String getDiyDataDir(){
        return basePath + "diy_data/";
    }

    public IniConfig getQwertyConfig() {
        if (qwertyConfig == null) {
            qwertyConfig = IniConfig.KeyboardConfigParser
                    .parse(getDiyDataDir() + DEFAULT_LOCALE + "_qwerty.ini");
        }
        return qwertyConfig;
    }

    public void unpackDiyData() {
        AssetManager assetManager = context.getAssets();
        File dir = new File(getDiyDataDir());
        if (dir.exists()) {
            // Wiping first means files dropped from the asset do not linger. An IOException is
            // only printed, which can leave the folder empty or partly filled.
            FileUtils3.deleteDirectory(dir);
        }
        dir.mkdirs();
        try {
            InputStream inputStream = assetManager.open("diy_data.zip");
            FileUtils2.unzip(inputStream, getDiyDataDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
