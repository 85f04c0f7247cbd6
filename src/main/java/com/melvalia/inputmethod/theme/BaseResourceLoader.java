/*
 * Copies a bundled asset archive into the data directory, unpacks it for the current screen
 * resolution under a hidden resource directory, recolors images listed in the unpacked
 * theme_config.ini, and maps layout file names to their paths. A saved Task row with a fixed tag
 * marks extraction as pending. loadOrCreateTask must run before extractBaseResource, because with
 * no task held extraction is skipped and reported as done. On success the row is deleted and the
 * task cleared. prepareLayouts fills the map that getLayoutPath reads.
 */
package com.melvalia.inputmethod.theme;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.Task;
import com.melvalia.inputmethod.db.TaskDao;
import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.FileUtils3;
import com.melvalia.inputmethod.util.LogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;

class BaseResourceLoader {
    private static final String LOG_TAG = "a";

    /**
     * The tag doubles as the row content, so deleteByContent(task.content) removes the row that
     * findFirstByTag finds.
     */
    private final String taskTag = "InitBaseResource";

    private TaskDao database;

    private String screenResolution;

    private String baseDir;

    private String resourceDir;

    /**
     * Keys are plain file names or names prefixed with "port/" or "land/". Values are full paths
     * held as StringBuilders.
     */
    private HashMap<CharSequence, CharSequence> layoutPaths;


    /**
     * Non-null means extraction is still pending. It is set to null once extraction succeeds.
     */
    private Task task;


    BaseResourceLoader(ThemeManager2 themeManager) {
        database = DbManager2.getTaskDao();
        this.screenResolution = themeManager.screenResolution;
        this.baseDir = themeManager.dataDir;
        // The concatenation puts ".resource/" inside dataDir only if dataDir ends with a
        // separator. For example, "/data/x/" gives "/data/x/.resource/".
        this.resourceDir = themeManager.dataDir + ".resource/";
        layoutPaths = new HashMap<>();
    }

    /**
     * With isExist true, the stored row is looked up. If none is found the task stays null, and
     * extractBaseResource then returns true without extracting. With false, a new row is created
     * and saved.
     */
    void loadOrCreateTask(boolean isExist) {
        if (isExist) {
            task = database.findFirstByTag(taskTag);
        } else {
            task = new Task();
            task.tag = taskTag;
            task.content = taskTag;
            database.saveTask(task);
        }
    }

    /**
     * Returns true when nothing is pending. Otherwise it returns whether the archive unpacked, and
     * recoloring runs only after a successful unpack.
     */
    boolean extractBaseResource(Context context) {
        if (task == null) {
            return true;
        }
        String screenResolution = this.screenResolution;
        String outputDir = this.resourceDir;
        File outputPathDir = new File(outputDir);
        if (!outputPathDir.exists()) {
            outputPathDir.mkdirs();
        }
        boolean extracted;
        try {
            String archivePath = baseDir + "base_resource.res";
            // The length is read from the descriptor first. openFd
            // only works for assets stored uncompressed and otherwise throws an IOException.
            AssetFileDescriptor fd = context.getAssets().openFd("base_resource.res");
            long resSize = fd.getLength();
            fd.close();
            // The asset is copied to a real file for ResourceUnzipper. The copy is deleted
            // afterwards whether or not unpacking succeeded.
            FileUtils2.writeStreamToFile(context.getAssets().open("base_resource.res"), archivePath);
            extracted = ResourceUnzipper.unzipResource(screenResolution, archivePath, outputDir, false);
            File f = new File(archivePath);
            if (f.exists()) {
                f.delete();
            }
            if (extracted) {
                // renderImages must run first. Its tinted output stays in resTemp and reaches res/
                // only through the copy at the end of renderDefaultIcons.
                renderImages();
                renderDefaultIcons();
            }
        } catch (IOException e) {
            // On failure the task and its row are kept, so a later call with the task loaded
            // extracts again.
            e.printStackTrace();
            LogUtils.log(LOG_TAG, "extract en_theme.q failue!");
            extracted = false;
        }

        if (extracted) {
            database.deleteByContent(task.content);
            task = null;
        }
        LogUtils.log(LOG_TAG, "extract en_theme.q result : " + extracted);
        return extracted;
    }

    /**
     * Reads a comma-separated list of section names from Images_Render/IMAGES and tints each
     * section's own IMAGES with its COLOR. For example, "keys, bar" visits the sections "keys" and
     * "bar". Sections without a usable color are skipped. Exceptions are caught per section, so
     * one failure doesn't stop the rest.
     */
    public void renderImages() {
        ThemeManager2 skinManager = ThemeManager2.getInstance();
        String srcDir = getResDir();
        String dstDir = getResTempDir();
        File dst = new File(dstDir);
        if (!dst.exists()) {
            dst.mkdirs();
        }
        String path = getLayoutDir() + "theme_config.ini";
        IniConfig config = skinManager.loadSkinFromPath(path);
        if (config == null) {
            return;
        }

        String list = config.getValue("Images_Render", "IMAGES");
        if (list == null) {
            return;
        }
        String[] images = list.split(",");
        for (String image : images) {
            image = image.trim();
            String colorName = config.getValue(image, "COLOR");
            if (colorName == null) {
                continue;
            }
            int color = ColorParser.parseColor(colorName);
            // A parsed value of Integer.MIN_VALUE counts as no color, so the section is left
            // untinted.
            if (color == Integer.MIN_VALUE) {
                continue;
            }
            try {
                String[] dstImages = splitImages(config, image);
                if (dstImages == null || dstImages.length <= 0) {
                    continue;
                }
                IconTinter.tintIcons(srcDir, dstDir, dstImages, 0, color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The images of base_resource.res are unpacked next to its layouts, under resourceDir.
    String getResDir() {
        return resourceDir + "res/";
    }

    /**
     * A staging directory under baseDir, not resourceDir. Tinted images collect here before they
     * replace the originals.
     */
    private String getResTempDir() {
        return getBaseDir() + "resTemp/";
    }


    /**
     * Returns the trimmed entries of the section's IMAGES value, or null when the key is absent.
     * For example, "a.png, b.png" gives ["a.png", "b.png"].
     */
    private String[] splitImages(IniConfig config, String section) {
        String value = config.getValue(section, "IMAGES");
        if (value != null) {
            String[] images = value.split(",");
            for (int i = 0; i < images.length; i++) {
                images[i] = images[i].trim();
            }
            return images;
        }
        return null;
    }

    /**
     * Tints three fixed sections in order (DEFAULT_ICONS_REDRAW, FUNCTION_ICONS, BG_PRESSED), then
     * moves everything staged in resTemp over the originals in res/.
     */
    private void renderDefaultIcons() {
        ThemeManager2 skinManager = ThemeManager2.getInstance();
        String srcDir = getResDir();

        String dstDir = getResTempDir();
        File dst = new File(dstDir);
        if (!dst.exists()) {
            dst.mkdirs();
        }
        String path = getLayoutDir() + "theme_config.ini";
        IniConfig config = skinManager.loadSkinFromPath(path);
        if (config == null) {
            return;
        }
        String key = "DEFAULT_ICONS_REDRAW";
        String colorName = config.getValue(key, "COLOR");
        if (colorName != null) {
            int color = ColorParser.parseColor(colorName);
            if (color != Integer.MIN_VALUE) {
                try {
                    String[] dstImages = splitImages(config, key);
                    if (dstImages != null && dstImages.length > 0) {
                        IconTinter.tintIcons(srcDir, dstDir, dstImages, 0, color);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        key = "FUNCTION_ICONS";
        colorName = config.getValue(key, "COLOR");
        if (colorName != null) {
            int color = ColorParser.parseColor(colorName);
            if (color != Integer.MIN_VALUE) {
                try {
                    String[] dstImages = splitImages(config, key);
                    if (dstImages != null && dstImages.length > 0) {
                        IconTinter.tintIcons(srcDir, dstDir, dstImages, 0, color);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        key = "BG_PRESSED";
        colorName = config.getValue(key, "COLOR");
        if (colorName != null) {
            int color = ColorParser.parseColor(colorName);
            try {
                String[] dstImages = splitImages(config, key);
                if (dstImages != null && dstImages.length > 0) {
                    IconTinter.tintIcons(srcDir, dstDir, dstImages, 0, color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The copy overwrites the untinted files in res/ before the staging directory is
            // removed. If the copy throws, resTemp is left in place.
            FileUtils3.copyDirectory(dstDir, srcDir);
            FileUtils3.deleteDirectory(dstDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void prepareLayouts() {
        buildLayoutPaths();
    }

    /**
     * Registers four fixed config paths in layout/. Every file in layout/ is then registered under
     * both "port/" and "land/" keys, and files in port/ and land/ replace those entries because
     * put runs later. For example, layout/a.ini and land/a.ini map "port/a.ini" to the layout/
     * file and "land/a.ini" to the land/ file.
     */
    private void buildLayoutPaths() {
        final StringBuilder layoutDir = new StringBuilder(resourceDir);
        layoutDir.append("layout/");

        final StringBuilder portDir = new StringBuilder(resourceDir);
        portDir.append("port/");

        final StringBuilder landDir = new StringBuilder(resourceDir);
        landDir.append("land/");

        StringBuilder path = new StringBuilder(layoutDir).append("images.ini");
        StringBuilder path2 = new StringBuilder(layoutDir).append("cands.ini");
        layoutPaths.put("images.ini", path);
        layoutPaths.put("cands.ini", path2);

        path = new StringBuilder(layoutDir).append("default_config.ini");
        layoutPaths.put("default_config.ini", path);

        path = new StringBuilder(layoutDir).append("default_images.ini");
        path2 = new StringBuilder(layoutDir).append("image_config.ini");
        layoutPaths.put("default_images.ini", path);
        layoutPaths.put("image_config.ini", path2);

        // The filters only visit each file name to record its path; nothing is collected by list().
        File file = new File(layoutDir.toString());
        // Each accept returns false, so list() gathers nothing and serves only to visit names. A
        // missing directory adds no entries.
        file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                StringBuilder path = new StringBuilder(layoutDir);
                path.append(name);

                String p = "port/" + name;
                String l = "land/" + name;
                layoutPaths.put(p, path);
                layoutPaths.put(l, path);
                return false;
            }
        });

        file = new File(portDir.toString());
        file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                StringBuilder path = new StringBuilder(portDir).append(name);

                String p = "port/" + name;
                layoutPaths.put(p, path);
                return false;
            }
        });

        file = new File(landDir.toString());
        file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                StringBuilder path = new StringBuilder(landDir).append(name);

                String p = "land/" + name;
                layoutPaths.put(p, path);
                return false;
            }
        });
    }

    /**
     * Returns null for unknown names or before prepareLayouts has run. Keys were stored as
     * Strings, so a StringBuilder argument won't match, because StringBuilder equality is by
     * identity.
     */
    CharSequence getLayoutPath(CharSequence name) {
        return layoutPaths.get(name);
    }

    String getBaseDir() {
        return baseDir;
    }

    String getLayoutDir() {
        return resourceDir + "layout/";
    }
}
