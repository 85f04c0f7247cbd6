/*
 * Unpacks a downloaded resource archive into a target directory and chooses which entries to copy
 * from the archive's file extension. unzipResource reads every numeric folder name in the archive
 * as a version, picks the one nearest the requested version, and finds an optional single root
 * folder. It then passes these to one of four extractors. Each extractor reopens the archive once
 * per source folder, default first and the chosen version after, and writes matched files into
 * fixed subfolders of the target. A false result makes unzipResource delete the target directory.
 */
package com.melvalia.inputmethod.theme;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvalia.inputmethod.settings.utils.FileUtils;
import com.melvalia.inputmethod.util.AudioFileUtil;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResourceUnzipper {

    private static final String LOG_TAG = "c";
    public static final String SEPARATOR = File.separator;

    /**
     * Returns true only when the extension matches one of the four kinds and that extractor
     * finishes without an IOException. Only the part of version before the first "x" is parsed, so
     * "12x3" targets 12. A non-numeric prefix makes parseInt throw before anything is extracted.
     */
    public static boolean unzipResource(String version, String zipFilePath, String dirPath,
                                        boolean isRes) {
        // The extractors build output paths by appending subfolder names straight onto dirPath, so
        // it must end in a separator.
        if (!dirPath.endsWith(SEPARATOR)) {
            dirPath = dirPath + SEPARATOR;
        }
        File curTargetDir = new File(dirPath);
        // With isRes false, old contents are wiped so nothing from an earlier unpack survives.
        // With isRes true, existing files are left in place.
        if (curTargetDir.exists() && !isRes) {
            FileUtils2.deleteRecursively(curTargetDir);
        }
        // 得到最接近当前版本号的数字
        ArrayList<Integer> folderList = new ArrayList<Integer>();
        collectVersions(zipFilePath, folderList, false);
        // If the archive has no numeric folders, the nearest version is 0, so the extractors look
        // for a folder named 0.
        int closeVersion = findClosestVersion(folderList,
                Integer.parseInt(version.split("x")[0]));
        boolean result = false;
        try {
            String fileName = FileUtils.getFileNameWithoutExtension(zipFilePath);
            String extension = FileUtils.getFileExtension(zipFilePath);
            if (".res".equals(extension)) {
                result = unzipBaseRes(zipFilePath, dirPath, closeVersion);
                LogUtils.a(LOG_TAG, "unzip baseres, result:" + result);
            } else if (".mobi".equals(extension)) {
                result = unzipTheme(zipFilePath, dirPath, closeVersion);
                LogUtils.a(LOG_TAG, "unzip theme:" + fileName + ", result:" + result);
            } else if (".mga".equals(extension)) {
                result = unzipWallpaper(zipFilePath, dirPath, closeVersion);
                LogUtils.a(LOG_TAG, "unzip wallpaper, result:" + result);
            } else if (".q".equals(extension)) {
                result = unzipLanguage(zipFilePath, dirPath, closeVersion);
                LogUtils.a(LOG_TAG, "unzip lan:" + fileName + ", result:" + result);
            }
        } finally {
            // This also runs when an extractor throws an unchecked exception. An extension outside
            // the four leaves result false, so the target directory is removed in that case too,
            // even when isRes asked to keep it.
            File file = new File(dirPath);
            if (!result && file.exists()) {
                FileUtils2.deleteRecursively(file);
            }
        }
        return result;
    }

    // 将压缩包中以数字命名的目录作为版本号添加到指定列表
    private static void collectVersions(@NonNull String zipFilePath, @NonNull List<Integer> versionList,
                                        boolean isResource) {
        // Scans each directory entry and keeps its last path segment when that segment is made
        // only of digits. For example, "theme/12/" splits into "theme" and "12" and adds 12, while
        // "theme/12a/" adds nothing. A digit run too large for an int is printed and skipped. An
        // IOException ends the scan and keeps whatever was collected so far.
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    String folderName = zipEntry.getName();
                    String[] splits = folderName.split("/");
                    String lastFolderName = splits[splits.length - 1];
                    if (lastFolderName != null && lastFolderName.matches("^[0-9]+")) {
                        try {
                            int version = Integer.parseInt(lastFolderName.trim());
                            versionList.add(version);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(zipInputStream);
        }
    }

    // 资源：base_res
    private static boolean unzipBaseRes(String baseZipFilePath, String dirPath, int closeVersion) {
        // Copies files from the layout, layout_land, layout_port and res folders into layout,
        // land, port and res under dirPath. It does this first for the default folder and then for
        // the chosen version folder. Each output name comes from FileUtils.getFileName of the
        // entry. Because the version pass runs second, its files are written after same-named
        // default files.
        String rootDirName = getRootDirName(baseZipFilePath, false);
        if (TextUtils.isEmpty(rootDirName)) {
            rootDirName = "";
        } else {
            rootDirName += SEPARATOR;
        }
        // 解压default目录下的文件
        String defaultDirPath = rootDirName + "default/";
        // 解压当前版本相关的文件
        String curDirPath = rootDirName + closeVersion + SEPARATOR;
        List<String> unzipDirList = new ArrayList<>();
        unzipDirList.add(defaultDirPath);
        unzipDirList.add(curDirPath);
        ZipInputStream zipInputStream = null;
        try {
            boolean unzipRes = false;
            for (String unzipTargetDir : unzipDirList) {
                // 得到解压当前文件夹所需要的目标文件夹
                String layoutResourcesPrefix = unzipTargetDir + "layout/";
                String landResourcesPrefix = unzipTargetDir + "layout_land/";
                String portResourcesPrefix = unzipTargetDir + "layout_port/";
                String defaultResourcesPrefix = unzipTargetDir + "res/";
                // A ZipInputStream only moves forward, so each folder pass closes the previous
                // stream and reopens the archive from the start.
                StreamUtils.closeQuietly(zipInputStream);
                zipInputStream = new ZipInputStream(new FileInputStream(baseZipFilePath));
                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (zipEntry.isDirectory()) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    String filePath = zipEntry.getName();
                    if (filePath.startsWith(layoutResourcesPrefix)) {
                        filePath = dirPath + "layout/" + FileUtils.getFileName(filePath);
                        FileUtils2.writeStreamToFile(zipInputStream, filePath);
                    } else if (filePath.startsWith(landResourcesPrefix)) {
                        filePath = dirPath + "land/" + FileUtils.getFileName(filePath);
                        FileUtils2.writeStreamToFile(zipInputStream, filePath);
                    } else if (filePath.startsWith(portResourcesPrefix)) {
                        filePath = dirPath + "port/" + FileUtils.getFileName(filePath);
                        FileUtils2.writeStreamToFile(zipInputStream, filePath);
                    } else if (filePath.startsWith(defaultResourcesPrefix)) {
                        filePath = dirPath + "res/" + FileUtils.getFileName(filePath);
                        FileUtils2.writeStreamToFile(zipInputStream, filePath);
                    }
                    zipInputStream.closeEntry();
                }
            }
            // This is reached only when every pass completes. Any IOException skips it, and the
            // method returns false.
            unzipRes = true;

            return unzipRes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(zipInputStream);
        }
        return false;
    }

    /**
     * Makes three passes, over default, the chosen version folder and sound. Inside default or the
     * version folder, files that AudioFileUtil calls audio go to dirPath/sound and all others go
     * to dirPath/res. Every file under sound goes to dirPath/sound.
     */
    private static boolean unzipTheme(String zipFilePath, String dirPath, int closeVersion) {
        String rootDirName = getRootDirName(zipFilePath, false);
        if (TextUtils.isEmpty(rootDirName)) {
            rootDirName = "";
        } else {
            rootDirName += SEPARATOR;
        }
        // 解压default目录下的文件
        String defaultDirPath = rootDirName + "default/";
        // 解压当前版本相关的文件
        String curDirPath = rootDirName + closeVersion + SEPARATOR;
        // 添加sound目录
        String soundPrefix = rootDirName + "sound/";
        List<String> unzipDirList = new ArrayList<>();
        unzipDirList.add(defaultDirPath);
        unzipDirList.add(curDirPath);
        unzipDirList.add(soundPrefix);
        ZipInputStream zipInputStream = null;
        try {
            boolean unzipRes = false;
            for (String unzipTargetDir : unzipDirList) {
                StreamUtils.closeQuietly(zipInputStream);
                zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (zipEntry.isDirectory()) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    String filePath = zipEntry.getName();
                    // Entries outside the current folder are still checked. A file sitting
                    // directly under the root, with no separator after the root prefix (such as
                    // theme/preview.png), is copied straight into dirPath, and this happens on
                    // each of the three passes. Deeper entries elsewhere are skipped.
                    if (!filePath.startsWith(unzipTargetDir)) {
                        // With no root folder, rootDirName is empty and the whole entry name is
                        // tested.
                        String backSlashPath = filePath.substring(rootDirName.length());
                        if (!backSlashPath.contains(SEPARATOR)) {
                            filePath = dirPath + FileUtils.getFileName(filePath);
                            FileUtils2.writeStreamToFile(zipInputStream, filePath);
                        }
                        zipInputStream.closeEntry();
                        continue;
                    }
                    if (unzipTargetDir.equals(defaultDirPath) || unzipTargetDir.equals(curDirPath)) {
                        // 这些目录存放 res 等文件，往 res 目录解压，如果是音频文件则需要往 sound 目录中解压
                        if (AudioFileUtil.isAudioFile(filePath)) { // 音频文件
                            filePath = dirPath + "sound/" + FileUtils.getFileName(filePath);
                        } else {
                            filePath = dirPath + "res/" + FileUtils.getFileName(filePath);
                        }
                        FileUtils2.writeStreamToFile(zipInputStream, filePath);
                    } else if (unzipTargetDir.equals(soundPrefix)) {
                        // sound 目录下的文件往 sound 目录解压
                        filePath = dirPath + "sound/" + FileUtils.getFileName(filePath);
                        FileUtils2.writeStreamToFile(zipInputStream, filePath);
                    }
                    zipInputStream.closeEntry();
                }
            }
            unzipRes = true;
            return unzipRes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(zipInputStream);
        }
        return false;
    }

    /**
     * Copies only files under res/ inside default and inside the chosen version's phone folder,
     * such as theme/12/phone/res/bg.png, into dirPath/res. All other entries are ignored,
     * including files at the root.
     */
    private static boolean unzipWallpaper(String zipFilePath, String dirPath, int closeVersion) {
        String rootDirName = getRootDirName(zipFilePath, false);
        if (TextUtils.isEmpty(rootDirName)) {
            rootDirName = "";
        } else {
            rootDirName += SEPARATOR;
        }
        // 解压default目录下的文件
        String defaultDirPath = rootDirName + "default/";
        // 解压当前版本相关的文件
        String curDirPath = rootDirName + closeVersion + SEPARATOR + "phone/";
        List<String> unzipDirList = new ArrayList<>();
        unzipDirList.add(defaultDirPath);
        unzipDirList.add(curDirPath);
        ZipInputStream zipInputStream = null;
        try {
            boolean unzipRes = false;
            for (String unzipTargetDir : unzipDirList) {
                // 得到解压当前文件夹所需要的目标文件夹
                String resDirPath = unzipTargetDir + "res/";
                LogUtils.a(LOG_TAG, "resDirPath:" + resDirPath);
                StreamUtils.closeQuietly(zipInputStream);
                zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (zipEntry.isDirectory()) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    String filePath = zipEntry.getName();
                    if (filePath.startsWith(resDirPath)) {
                        filePath = dirPath + "res/" + FileUtils.getFileName(filePath);
                        FileUtils2.writeStreamToFile(zipInputStream, filePath);
                    }
                    zipInputStream.closeEntry();
                }
            }
            // 如果解压到目录下则标明解压完成
            unzipRes = true;
            return unzipRes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(zipInputStream);
        }
        return false;
    }

    /**
     * Copies layout, layout_land and layout_port files from default and from the chosen version's
     * phone folder into layout, land and port under dirPath. Other files lying directly under the
     * root are handled on each pass. Names ending in .so or _sys go to the libs directory only
     * when DeviceUtils.isArmCpu() is true, and are dropped otherwise. The remaining root files are
     * copied into dirPath.
     */
    private static boolean unzipLanguage(String zipFilePath, String dirPath, int closeVersion) {
        String rootDirName = getRootDirName(zipFilePath, false);
        if (TextUtils.isEmpty(rootDirName)) {
            rootDirName = "";
        } else {
            rootDirName += SEPARATOR;
        }
        // 解压default目录下的文件
        String defaultDirPath = rootDirName + "default/";
        // 解压当前版本相关的文件
        String curDirPath = rootDirName + closeVersion + SEPARATOR + "phone/";
        List<String> unzipDirList = new ArrayList<>();
        unzipDirList.add(defaultDirPath);
        unzipDirList.add(curDirPath);
        ZipInputStream zipInputStream = null;
        try {
            boolean unzipRes = false;
            for (String unzipTargetDir : unzipDirList) {
                // 得到解压当前文件夹所需要的目标文件夹
                String layoutResourcesPrefix = unzipTargetDir + "layout/";
                String landResourcesPrefix = unzipTargetDir + "layout_land/";
                String portResourcesPrefix = unzipTargetDir + "layout_port/";
                StreamUtils.closeQuietly(zipInputStream);
                zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (zipEntry.isDirectory()) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    String filePath = zipEntry.getName();
                    if (filePath.startsWith(layoutResourcesPrefix)) {
                        filePath = dirPath + "layout/" + FileUtils.getFileName(filePath);
                        FileUtils2.writeStreamToFile(zipInputStream, filePath);
                    } else if (filePath.startsWith(landResourcesPrefix)) {
                        filePath = dirPath + "land/" + FileUtils.getFileName(filePath);
                        FileUtils2.writeStreamToFile(zipInputStream, filePath);
                    } else if (filePath.startsWith(portResourcesPrefix)) {
                        filePath = dirPath + "port/" + FileUtils.getFileName(filePath);
                        FileUtils2.writeStreamToFile(zipInputStream, filePath);
                    } else {
                        String backSlashPath = filePath.substring(rootDirName.length());
                        if (!backSlashPath.contains(SEPARATOR)) {
                            // 这里需要判断是否为*_sys或者以.so结尾的文件，
                            // 如果是则放到库目录下
                            if (filePath.endsWith(".so") || filePath.endsWith("_sys")) {
                                if (DeviceUtils.isArmCpu()) {
                                    String libPath = StoragePaths.getInstance().getLibsDir();
                                    FileUtils2.ensureDirectory(libPath);
                                    String[] splits = filePath.split("/");
                                    String soName = splits[splits.length - 1];
                                    // The library keeps the last segment of the entry name, so
                                    // theme/libfoo.so is written as libfoo.so inside the libs
                                    // directory.
                                    filePath = libPath + "/" + soName;
                                    FileUtils2.writeStreamToFile(zipInputStream, filePath);
                                }
                            } else {
                                filePath = dirPath + FileUtils.getFileName(filePath);
                                FileUtils2.writeStreamToFile(zipInputStream, filePath);
                            }
                        }
                    }
                    zipInputStream.closeEntry();
                }
            }
            // 如果解压到目录下则标明解压完成
            unzipRes = true;
            return unzipRes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(zipInputStream);
        }
        return false;
    }

    // 获取压缩包根目录
    @Nullable
    private static String getRootDirName(String zipFilePath, boolean isRes) {
        // Returns the archive's single top-level folder name. It returns null when the first entry
        // is not a directory, when a second top-level name appears, or on an IOException. An entry
        // counts as top-level when its name has one segment, so both "theme/" and "notes.txt"
        // count. One __MACOSX folder as the second top-level entry is tolerated: "theme/",
        // "theme/12/", "__MACOSX/" gives "theme", but "theme/", "extra.txt" gives null.
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            if (zipEntry == null || !zipEntry.isDirectory()) {
                // 如果第一个条目不是目录，则说明没有根目录
                return null;
            }
            int fileLevelCount = 0;
            boolean isSingleRoot = true;
            String rootDirName = null;
            do {
                String fileLevelPath = zipEntry.getName();
                String[] splits = fileLevelPath.split("/");
                if (splits.length == 1) {
                    fileLevelCount++;
                    if (fileLevelCount == 1) {
                        rootDirName = splits[0];
                    } else if (fileLevelCount == 2) {
                        if (zipEntry.isDirectory() &&
                                "__MACOSX".equals(splits[0])) { // 如果根目录下有__MACOSX，则可以取
                            // continue jumps to the loop condition and skips closeEntry;
                            // getNextEntry closes the current entry by itself. The count stays at
                            // 2, so any further top-level entry after __MACOSX still ends in null.
                            continue;
                        }
                        isSingleRoot = false;
                        break;
                    } else {
                        isSingleRoot = false;
                        break;
                    }
                }
                zipInputStream.closeEntry();
            } while ((zipEntry = zipInputStream.getNextEntry()) != null);
            if (isSingleRoot) {
                return rootDirName;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(zipInputStream);
        }
        return null;
    }

    // 找出与目标版本号差值最小的版本号
    private static int findClosestVersion(ArrayList<Integer> targetList, int target) {
        // Starts from 0 and replaces the result only on a strictly smaller distance, so an empty
        // list gives 0 and ties keep the earlier version. For [3, 7] and target 5, 3 replaces 0 (2
        // < 5) and 7 does not (2 is not below 2), giving 3. The starting 0 also competes: for [10]
        // and target 2, 10 is farther than 0, so the result stays 0.
        int result = 0;
        for (Integer curTarget : targetList) {
            if (Math.abs(target - curTarget) < Math.abs(target - result)) {
                result = curTarget;
            }
        }
        return result;
    }
}
