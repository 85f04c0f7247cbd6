/*
 * Computes the app's storage paths once, from the application's files and cache directories, and
 * hands them out through a lazily created singleton. The constructor also creates the filesCache
 * directory, and getCacheFilePath maps any source string to a file inside it.
 */
package com.melvalia.inputmethod.theme;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.melvalia.inputmethod.HitapApp;

import java.io.File;
import java.util.UUID;

@SuppressLint("SdCardPath")
public class StoragePaths {

    /**
     * Volatile so the instance written inside the lock in getInstance is seen fully by threads
     * taking the unlocked fast path.
     */
    private static volatile StoragePaths instance = null;
    private String externalDir;
    private String dataDir;
    private String libsDir;
    private String filesDir;
    private String filesCacheDir;
    private String imageCacheDir;

    public static StoragePaths getInstance() {
        if (instance == null) {
            synchronized (StoragePaths.class) {
                if (instance == null) {
                    instance = new StoragePaths();
                }
            }
        }
        return instance;
    }

    /**
     * The data directory is the parent of the app's files directory, with a package-name path when
     * that is null; libs, files and filesCache all sit beneath it.
     */
    private StoragePaths() {
        HitapApp app = HitapApp.initConfig();
        externalDir = Environment.getExternalStorageDirectory().getPath();
        File filesDirObj = app.getFilesDir();
        if (filesDirObj == null ) {
            dataDir = "/data/data/" + app.getPackageName();
        } else {
            dataDir = filesDirObj.getParent();
        }
        libsDir = dataDir + "/libs";
        filesDir = dataDir + "/files";
        filesCacheDir = dataDir + "/filesCache";
        File filesCacheDirObj = new File(filesCacheDir);
        if (!filesCacheDirObj.exists()){
            filesCacheDirObj.mkdirs();
        }
        File cacheDir = app.getCacheDir();
        if (cacheDir == null ) {
            imageCacheDir = dataDir + "/cache/image";
        } else {
            imageCacheDir = cacheDir.getPath() + "/image";
        }
    }

    public String getExternalDir() {
        return externalDir;
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getLibsDir() {
        return libsDir;
    }

    public String getFilesDir() {
        return filesDir;
    }

    /**
     * Names the file by a name-based UUID of the string's bytes, so the same source string gives
     * the same path.
     */
    public String getCacheFilePath(String src) {
        UUID uuid = UUID.nameUUIDFromBytes(src.getBytes());
        return filesCacheDir+"/"+uuid;
    }

}
