/*
 * Installs keyboard themes into per-id folders under "<dataDir>.theme/", records them through
 * ThemeDao and recolours their icon images. loadThemes builds a pending list of ".mobi" assets,
 * either by rescanning assets or by reloading rows tagged "LoadTheme". installPendingThemes then
 * copies, unzips, records and activates each one, dropping the tasks that succeed. applyTheme
 * sends ids starting with "c" to WallpaperInstaller and all other ids to ThemeFileInstaller. Both
 * inner classes unzip a package, then tint images listed in the cached theme_config.ini, using the
 * loader's directories, DAO and readImageList.
 */
package com.melvalia.inputmethod.theme;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.Task;
import com.melvalia.inputmethod.db.TaskDao;
import com.melvalia.inputmethod.db.ThemeDao;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.CustomThemeBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.utils.FileUtils;
import com.melvalia.inputmethod.ui.ThemeInstaller;
import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.FileUtils3;
import com.melvalia.inputmethod.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ThemeLoader {

    private static String TAG = "l";
    /**
     * Written into each saved task and used to find them again, so this value links stored rows to
     * this loader.
     */
    private final String tag = "LoadTheme";
    private String baseDir;
    private String screenResolution;
    /**
     * Built as baseDir + ".theme/" by plain concatenation, so dataDir is expected to end with a
     * separator.
     */
    private String themeDir;
    private final ThemeManager2 storage;

    private ThemeDao themeDao;
    /**
     * Null until loadThemes runs; installPendingThemes removes entries as they install.
     */
    private List<Task> tasks;
    private ThemeFileInstaller fileInstaller;
    private WallpaperInstaller wallpaperInstaller;
    private TaskDao taskDao;
    private Context context;

    public ThemeLoader(Context context, ThemeManager2 storage) {
        this.storage = storage;
        themeDao = DbManager2.getThemeDao();
        taskDao = DbManager2.getTaskDao();
        this.screenResolution = storage.screenResolution;
        this.baseDir = storage.dataDir;
        themeDir = baseDir + ".theme/";
        // The installers copy baseDir and screenResolution through getters when they are built, so
        // those fields must be assigned before this point.
        fileInstaller = new ThemeFileInstaller(this);
        wallpaperInstaller = new WallpaperInstaller(this);
        this.context = context;
    }

    private String getStoragePath() {
        return storage.getSkinRoot();
    }

    public String getThemeDir() {
        return themeDir;
    }

    /**
     * 初始化内置主题的任务列表
     */
    public void loadThemes(Context context, boolean isFromDB, boolean needSave) {
        // With isFromDB, the pending list is whatever "LoadTheme" tasks are still stored;
        // otherwise assets are rescanned and every ".mobi" is saved again as a new task.
        if (isFromDB) {
            tasks = taskDao.findByTag(tag);
        } else {
            tasks = new ArrayList<Task>();
            // 遍历assets根目录
            String[] fileList = null;
            try {
                fileList = context.getAssets().list("");
                for (String file : fileList) {
                    // A ".cur" asset marks the default theme, e.g. "12_blue.cur" yields id "12",
                    // stored as both default and current theme id, but only when needSave is set.
                    if (file.endsWith(".cur") && needSave) {
                        String id = file.replace(".cur", "")
                                .split("_")[0];
                        KeyboardProperties.DefaultThemeId.setValueAndNoCommit(id);
                        KeyboardProperties.ThemeId.setValueAndApply(id);
                    }
                    if (!file.endsWith(".mobi"))
                        continue;

                    Task task = new Task();
                    task.tag = tag;
                    task.content = file;
                    tasks.add(task);
                    taskDao.saveTask(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void installPendingThemes(Context context) {

        // Does nothing when loadThemes has not run or nothing is pending.
        if (tasks == null || tasks.size() == 0)
            return;
        Iterator<Task> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            // Only successful installs leave the table and the list, so failed ones are retried on
            // a later call; iterator.remove keeps the loop valid while the list shrinks.
            if (installTheme(context, task)) {
                taskDao.deleteByContent(task.content);
                iterator.remove();
            }
        }
    }

    private boolean installTheme(Context context, Task task) {
        // 解压assets下的主题
        String mobisRoot = null;
        String content = task.content;
        boolean result = false;
        try {
            // Asset names follow "<id>_<name>.mobi", e.g. "7_Ocean_Blue.mobi" gives themeId "7"
            // and showName "Ocean_Blue".
            String themeId = content.replace(".mobi", "").split("_")[0];
            String showName = content.replace(".mobi", "").replace(themeId + "_", "");
            // Temporary copy of the asset, named from the resolution prefix plus the asset name;
            // it is deleted after unzipping whether or not the unzip succeeded.
            mobisRoot = screenResolution + content;
            String installTargetDir = themeDir
                    + themeId + File.separator;
            // 搬主题文件
            try {
                long length;
                AssetFileDescriptor descriptor = context.getAssets().openFd(content);
                length = descriptor.getLength();
                descriptor.close();
                FileUtils2.writeStreamToFile(context.getAssets()
                        .open(content), mobisRoot);

                // 解压主题
                result = ResourceUnzipper.unzipResource(screenResolution,
                        mobisRoot, installTargetDir, false);
                File mobiFile = new File(mobisRoot);
                if (mobiFile.exists())
                    mobiFile.delete();
                // 数据库入
                if (result) {
                    ThemeBean themeBean = new ThemeBean();
                    themeBean.themeId = themeId;//theme id
                    themeBean.setState(5);
                    themeBean.previewUrl = installTargetDir
                            + "square_preview.jpg";//图片
                    themeBean.showName = showName;//theme name
                    themeBean.themeType = ThemeBean.THEME_PRE_INSTALL_TYPE;
                    themeDao.saveTheme(themeBean);
                    // 设置在用
                    notifyThemeChanged(themeId);
                    // 生成图标
                    fileInstaller.generateIcons(themeId);
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
            // 解压,搬文件过程有异常则删除内置主题
            if (!result) {
                themeDao.deleteThemeById(themeId);
                File file = new File(installTargetDir);
                if (file.exists())
                    FileUtils2.deleteRecursively(file);
                if (KeyboardProperties.ThemeId.getValue().equals(themeId))
                    KeyboardProperties.ThemeId.setValueAndApply("-1000");
            }
        } catch (Exception e) {
            // Any other exception, including one thrown during the rollback itself, yields false
            // without further cleanup.
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 应用主题
     *
     * @return 是否安装成功
     */
    public boolean applyTheme(ThemeBean themeBean) {
        // Null beans and null or empty ids return false before any file work.
        if (themeBean == null)
            return false;

        String themeId = themeBean.themeId;
        if (TextUtils.isEmpty(themeId)) {
            return false;
        }
        // Ids beginning with "c" are wallpaper themes unpacked from the shared package; every
        // other id is installed from the bean's themePath.
        if (themeId.startsWith("c")) {
            return wallpaperInstaller.applyWallpaperTheme(themeBean);
        } else {
            return fileInstaller.installFromFile(themeBean);
        }

    }

    /**
     * 安装主题包
     */
    public boolean importMobi(ThemeBean themeBean, String targetFile) {
        // Expects a path ending in "mobi"; the theme is recorded in the database only if unzipping
        // succeeds.
        return fileInstaller.installFromMobi(themeBean, targetFile);
    }

    /**
     * 删除指定的主题
     */
    public void deleteTheme(String themeId) {
        // The folder path is built by plain concatenation, so themeId must be non-empty to address
        // a single theme's folder.
        themeDao.deleteThemeById(themeId);
        String targetFileOrDir = themeDir + themeId;
        FileUtils3.deleteDirectory(new File(targetFileOrDir));
    }

    /**
     * 通知主题改变
     */
    public void notifyThemeChanged(String themeId) {
        // Called after each successful unzip on the built-in, file and .mobi paths, so the newly
        // installed theme becomes the one in use.
        ThemeInstaller.getInstance().installTheme(themeId, 0);
    }

    /**
     * 获取当前主题类型
     */
    public int getThemeType() {
        // Empty or ordinary ids give 1, ids starting with "c" give 2 (e.g. "c3"), and "-1000"
        // gives 3.
        String themeId = KeyboardProperties.ThemeId.getValue();
        if (TextUtils.isEmpty(themeId))
            return 1;
        if ("-1000".equals(themeId))
            return 3;
        if (themeId.startsWith("c"))
            return 2;
        return 1;
    }

    /**
     * 获取当前主题的资源路径
     */
    public String getCurrentThemeDir() {
        return getThemeResDir(KeyboardProperties.ThemeId.getValue());
    }

    public String getThemeResDir(String themeId) {
        // e.g. id "7" gives themeDir + "7/res/"; empty ids and "-1000" have no folder and give
        // null.
        if (TextUtils.isEmpty(themeId) || "-1000".equals(themeId)) {
            return null;
        }
        return themeDir + themeId + File.separator + "res/";
    }

    public String getThemeDirById(String themeId) {
        if (TextUtils.isEmpty(themeId) || "-1000".equals(themeId)) {
            return null;
        }
        // No trailing separator; callers append File.separator themselves.
        return themeDir + themeId;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    // 调入文件
    public class ThemeFileInstaller {

        /**
         * Snapshots of the loader's values, taken once at construction.
         */
        private ThemeLoader loader;
        private String baseDir;
        private String screenResolution;

        public ThemeFileInstaller(ThemeLoader loader) {
            this.loader = loader;
            baseDir = loader.getBaseDir();
            screenResolution = loader.getScreenResolution();
        }


        /**
         * 加载指定的主题
         *
         * @param themeBean 主题信息
         * @return 是否安装成功
         */
        public boolean installFromFile(ThemeBean themeBean) {
            if (themeBean == null)
                return false;

            // The source file is copied into baseDir under its own name, and the unzip reads that
            // copy.
            String targetFile = themeBean.themePath;
            // 拷贝文件
            String targetFileName = FileUtils.getFileName(targetFile);
            String mobisRoot = baseDir + targetFileName;
            FileUtils3.copyFile(targetFile, mobisRoot);

            // 解压主题
            String themeId = themeBean.themeId;
            final String installTargetDir = loader.getThemeDirById(themeId)
                    + File.separator;
            boolean result = ResourceUnzipper.unzipResource(screenResolution,
                    mobisRoot, installTargetDir, false);
            if (result) {
                // On success the source file at themePath is deleted, not the copy in baseDir.
                File mobiFile = new File(targetFile);
                if (mobiFile.exists())
                    mobiFile.delete();

                // 设置为当前主题
                notifyThemeChanged(themeId);
                // 根据内置的配置，生成皮肤资源
                return generateIcons(themeId);
            } else {
                // A failed unzip returns false without deleting the target folder.
                return false;
            }
        }

        /**
         * 导入ThemeBean
         */
        public boolean installFromMobi(ThemeBean themeBean,
                                       String targetFile) {
            if (themeBean == null || targetFile == null || !targetFile.endsWith("mobi")) {
                return false;
            }

            FileUtils3.copyFile(targetFile, targetFile);

            // 解压主题
            String themeId = themeBean.themeId;
            // Same folder as getThemeDirById(themeId) + separator, but built without its "-1000"
            // or empty check.
            final String installTargetDir = baseDir + ".theme/" + themeId
                    + File.separator;
            // Set before unzipping so the saved record points at the preview inside the unpacked
            // folder.
            themeBean.previewUrl = installTargetDir
                    + "square_preview.jpg";
            boolean result = ResourceUnzipper.unzipResource(screenResolution,
                    targetFile, installTargetDir, false);
            if (result) {
                // 数据库入
                themeDao.saveTheme(themeBean);
                // 设置在用
                notifyThemeChanged(themeId);
                // 生成图标
                return generateIcons(themeId);

            } else {
                // Failure removes the partly unpacked folder; nothing was saved to the database
                // yet.
                File file = new File(installTargetDir);
                if (file.exists())
                    FileUtils3.deleteDirectory(file);
                return result;
            }
        }


        //生成图标
        private boolean generateIcons(String themeId) {
            // Reads three INI files: colours from the theme's res/phoneSkin.ini, exclusions from
            // its phoneTheme.ini, and image-name lists from theme_config.ini in the cache dir. It
            // then runs up to four tint passes, each skipped when its colour key is absent. The
            // first exception returns false and leaves earlier passes' output in place.
            if (TextUtils.isEmpty(themeId)) {
                return false;
            }
            ThemeManager2 skinStorage = ThemeManager2.getInstance();
            String skinRoot = skinStorage.getBaseDir();
            String themeResDir = skinStorage.getResourcePath(themeId);
            IniConfig phoneSkinIni = skinStorage.loadSkinFromPath(loader.getThemeResDir(themeId)
                    + "phoneSkin.ini");
            IniConfig phoneTheme = skinStorage.loadSkinFromPath(loader.getThemeDir() + themeId
                    + File.separator + "phoneTheme.ini");
            IniConfig config = skinStorage
                    .loadSkinFromPath(skinStorage.getCacheDir()
                            + "theme_config.ini");
            String[] No_Render_Images = null;
            // Comma-separated image names that no pass may recolour.
            String noRenderImages = SkinDrawables.getString(phoneTheme, "No_Render_Images", "IMAGES", null);
            if (noRenderImages != null) {
                No_Render_Images = noRenderImages.split(",");
            }

            // 普通按钮图标
            String iconColor = phoneSkinIni.getValue("General", "ICON_COLOR");
            // Pass 1: General ICON_COLOR tints the DEFAULT_ICONS_REDRAW images, minus exclusions.
            if (iconColor != null) {
                int color = ColorParser.parseColor(iconColor);
                if (color != Integer.MIN_VALUE) {
                    try {
                        String[] images = ThemeLoader.this.readImageList(config, "DEFAULT_ICONS_REDRAW");
                        IconTinter.tintIcons(skinRoot, themeResDir, excludeItems(images, No_Render_Images), 0, color);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            // 功能按钮图标
            iconColor = phoneSkinIni.getValue(
                    "CandidateIMEFunctionView", "ICON_COLOR");
            // Pass 2: the function-view ICON_COLOR tints FUNCTION_ICONS.
            if (iconColor != null) {
                int color = ColorParser.parseColor(iconColor);
                if (color != Integer.MIN_VALUE) {
                    try {
                        String[] images = ThemeLoader.this.readImageList(config, "FUNCTION_ICONS");
                        IconTinter.tintIcons(skinRoot, themeResDir, excludeItems(images, No_Render_Images), 0, color);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            // 按压背景
            iconColor = phoneSkinIni.getValue("General",
                    "BG_PRESSED_COLOR");
            // Pass 3: BG_PRESSED_COLOR tints the BG_PRESSED images.
            if (iconColor != null) {
                int color = ColorParser.parseColor(iconColor);
                try {
                    String[] images = ThemeLoader.this.readImageList(config, "BG_PRESSED");
                    IconTinter.tintIcons(skinRoot, themeResDir, excludeItems(images, No_Render_Images), 0, color);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // 弹窗背景
            iconColor = phoneSkinIni.getValue("General",
                    "POPUP_LONGPRESS_BG_COLOR");
            // Pass 4: the popup colour has zero alpha from parseColor, but renderPopupBackground
            // uses only its low 24 bits. Its boolean result is not checked; only an exception
            // fails this pass.
            if (iconColor != null) {
                int color = ColorParser.parseColor(iconColor);
                try {
                    renderPopupBackground(color, skinRoot, themeResDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        private String[] excludeItems(String[] src, String[] exclude) {
            // Returns src unchanged when there is nothing to remove or nothing to filter,
            // including a null src.
            if (exclude == null || exclude.length == 0 || src == null || src.length == 0)
                return src;


            // Going through a set drops duplicates and loses the original order, e.g. {a,b,c}
            // minus {" b"} gives a and c in any order; exclusion names are trimmed to match the
            // already-trimmed source names.
            Set<String> dest = new HashSet<String>();
            Collections.addAll(dest, src);

            for (String item : exclude) {
                item = item.trim();
                if (dest.contains(item))
                    dest.remove(item);
            }

            return dest.toArray(new String[dest.size()]);
        }

        // 从skinRoot读取弹窗图片，染色后写入themeResDir目录
        private boolean renderPopupBackground(int argb, String skinRoot,
                                              String themeResDir) {

            // The names are appended directly, so skinRoot and themeResDir must end with a separator.
            Bitmap bgRect = BitmapFactory.decodeFile(skinRoot
                    + "popup_bg_rect.png");
            // Output size comes from the foreground image; the background must be at least as
            // large, or getPixel throws and the caller returns false.
            Bitmap fgRect = BitmapFactory.decodeFile(skinRoot
                    + "popup_fg_rect.png");

            if (fgRect == null || bgRect == null) {
                return false;
            }

            Bitmap destRect = Bitmap.createBitmap(fgRect.getWidth(),
                    fgRect.getHeight(), Bitmap.Config.ARGB_8888);

            for (int i = 0; i < destRect.getWidth(); ++i) {
                for (int j = 0; j < destRect.getHeight(); ++j) {
                    int bgPixel = bgRect.getPixel(i, j);
                    int fgPixel = fgRect.getPixel(i, j);

                    int bgAlpha = Color.alpha(bgPixel);
                    int fgAlpha = Color.alpha(fgPixel);
                    // Per pixel: if both are transparent, keep fg's RGB at alpha 0. If bg is more
                    // opaque, use bg's alpha with the tint RGB, e.g. bg alpha 200, fg 50, argb
                    // 0x336699 gives 0xC8336699. Otherwise copy fg.
                    if (bgAlpha <= 0 && fgAlpha <= 0) {
                        destRect.setPixel(i, j, fgPixel & 0xFFFFFF);
                    } else if (bgAlpha > fgAlpha) {
                        destRect.setPixel(i, j, (bgAlpha << 24) | (argb & 0xFFFFFF));
                    } else {
                        destRect.setPixel(i, j, fgPixel);
                    }
                }
            }

            if (!saveBitmap(destRect, themeResDir + "popup_bg_rect.png")) {
                return false;
            }

            // 滑动高亮
            if (!saveBitmap(destRect,
                    themeResDir + "popup_bg_rect_slide.png")) {
                return false;
            }

            Bitmap bgTriangle = BitmapFactory.decodeFile(skinRoot
                    + "popup_bg_triangle.png");
            Bitmap fgTriangle = BitmapFactory.decodeFile(skinRoot
                    + "popup_fg_triangle.png");

            // A missing triangle image returns false after the rectangle files have already been
            // written.
            if (fgTriangle == null || bgTriangle == null) {
                return false;
            }

            Bitmap destTriangle = Bitmap.createBitmap(
                    fgTriangle.getWidth(), fgTriangle.getHeight(),
                    Bitmap.Config.ARGB_8888);

            // Same merge rule as for the rectangle.
            for (int i = 0; i < destTriangle.getWidth(); ++i) {
                for (int j = 0; j < destTriangle.getHeight(); ++j) {
                    int bgPixel = bgTriangle.getPixel(i, j);
                    int fgPixel = fgTriangle.getPixel(i, j);

                    int bgAlpha = Color.alpha(bgPixel);
                    int fgAlpha = Color.alpha(fgPixel);
                    if (bgAlpha <= 0 && fgAlpha <= 0) {
                        destTriangle.setPixel(i, j, fgPixel & 0xFFFFFF);
                    } else if (bgAlpha > fgAlpha) {
                        destTriangle.setPixel(i, j, (bgAlpha << 24) | (argb & 0xFFFFFF));
                    } else {
                        destTriangle.setPixel(i, j, fgPixel);
                    }
                }
            }

            if (!saveBitmap(destTriangle, themeResDir + "popup_bg_triangle.png")) {
                return false;
            }

            // 滑动高亮
            if (!saveBitmap(destTriangle, themeResDir + "popup_bg_triangle_slide.png")) {
                return false;
            }
            return true;
        }

        private boolean saveBitmap(Bitmap bitmap, String path) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                // Quality is ignored for lossless PNG; true only if compress reports success, and
                // exceptions are swallowed.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return true;
                }
            } catch (Exception e) {

            } finally {
                // Runs on every path, so the stream is closed after success, failure or exception.
                StreamUtils.closeQuietly(out);
            }
            return false;
        }

    }

    /**
     * Inner class: it calls the enclosing loader's themeDao and readImageList directly, and also
     * reaches the same loader through its field.
     */
    public class WallpaperInstaller {
        private ThemeLoader loader;
        private String baseDir;
        private String screenResolution;

        public WallpaperInstaller(ThemeLoader loader) {
            this.loader = loader;
            baseDir = loader.getBaseDir();
            screenResolution = loader.getScreenResolution();
        }

        //安装壁纸皮肤
        public boolean applyWallpaperTheme(ThemeBean bean) {
            String themeId = bean.themeId;
            // Every wallpaper theme unpacks the one shared package in the skin root into its own
            // folder.
            final String packageFile = loader.getStoragePath() + "theme_wallpaper.mga";
            final String installTargetDir = loader.getThemeDirById(themeId)
                    + File.separator;
            // 解压主题
            if (!ResourceUnzipper.unzipResource(screenResolution,
                    packageFile, installTargetDir, true)) {
                return false;
            }

            // 主题处理
            try {
                // After a successful unzip, recolouring decides the result. A missing
                // custom-theme record throws here and yields false.
                CustomThemeBean themeBean = themeDao
                        .findCustomThemeById(bean.themeId);
                // Unlike the file install path, this path neither records the theme nor calls
                // notifyThemeChanged.
                return recolorIcons(themeBean.textColor, themeId);
            } catch (Exception e) {
            }
            return false;
        }

        //按文字颜色重绘图标
        public boolean recolorIcons(int color,
                                    String themeId) {
            // Tints three image lists with the same colour and no exclusions; the first exception
            // stops the rest and returns false.
            ThemeManager2 skinStorage = ThemeManager2.getInstance();
            final String themeResDir = skinStorage.getResourcePath(themeId);
            final String skinRoot = skinStorage.getBaseDir();
            try {

                IniConfig config = skinStorage
                        .loadSkinFromPath(skinStorage.getCacheDir()
                                + "theme_config.ini");
                IconTinter.tintIcons(skinRoot,
                        themeResDir,
                        ThemeLoader.this.readImageList(
                                config, "WALLPAPER_ICONS_REDRAW"), 0, color);// 壁纸皮肤图标
                IconTinter.tintIcons(skinRoot,
                        themeResDir,
                        ThemeLoader.this.readImageList(
                                config, "FUNCTION_ICONS"), 0, color);// 功能图标
                // 按压背景
                IconTinter.tintIcons(skinRoot,
                        themeResDir, ThemeLoader.this.readImageList(
                                config, "BG_PRESSED"), 0, color);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

    }

    /**
     * Reads the IMAGES entry of the section named by key, e.g. "a.png, b.png" gives
     * ["a.png","b.png"]; a missing entry gives null, which callers pass on unchanged.
     */
    private String[] readImageList(final IniConfig ini, String key) {
        String listStr = ini.getValue(key, "IMAGES");
        if (listStr != null) {
            String[] imageList = listStr.split(",");
            for (int i = 0; i < imageList.length; ++i) {
                imageList[i] = imageList[i].trim();
            }
            return imageList;
        }

        return null;
    }
}
