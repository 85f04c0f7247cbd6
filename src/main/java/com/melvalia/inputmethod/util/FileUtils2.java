/*
 * Extracts zip archives into a directory, copies streams to files and deletes directory trees.
 * Every unzip overload ends in the stream version, which makes sure the target directory exists
 * and then walks the entries, writing each file through writeStreamToFile. A failure there comes
 * back as false rather than as an exception.
 */
package com.melvalia.inputmethod.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * file util
 * 
 */
public class FileUtils2 {
    protected static byte buffer[] = new byte[8192];
    private static boolean busy;

    /**
     * uncompressed file
     */
    public static boolean unzip(InputStream zipStream, String targetPath,
            String ignorePrefix) {
        // A null or empty input fails fast with false, before anything is created on disk.
        if (zipStream == null || targetPath == null
                || targetPath.equals(""))
            return false;

        try {
            ensureDirectory(targetPath);
            // unzipEntries rethrows its IOExceptions unchecked, so a partial extraction gives
            // false.
            unzipEntries(zipStream, targetPath, ignorePrefix);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * uncompressed file to the target file
     */
    public static boolean unzip(InputStream zipStream, String targetPath) {
        return unzip(zipStream, targetPath, null);
    }

    /**
     * uncompressed
     */
    public static boolean unzip(String zipPath, String targetPath) {
        return unzipFile(zipPath, targetPath, null);
    }

    /**
     * uncompressed
     */
    public static boolean unzipFile(String zipPath, String targetPath,
            String ignorePrefix) {
        // Stays false when the file cannot be opened, since that exception is swallowed; the
        // stream is closed in every case.
        boolean unzipped = false;
        File file = new File(zipPath);
        if (!file.exists())
            return false;
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            unzipped = unzip(fis, targetPath, ignorePrefix);
        } catch (Exception e) {

        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return unzipped;
    }

    /**
     * write response to file
     * 
     * @throws IOException
     */
    public static void writeStreamToFile(InputStream ins, String filePath)
            throws IOException {
        File file = new File(filePath);
        file.setWritable(true);
        file.setReadable(true);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        int count = 0;
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(filePath),

                8192);
        try {
        // Copying stops when read returns 0 or -1. For a ZipInputStream that is the end of the
        // current entry, so only one entry's bytes land in the file.
        while ((count = ins.read(buffer, 0, 8192)) > 0) {
            bos.write(buffer, 0, count);
        }

        bos.flush();
        } finally {
            StreamUtils.closeQuietly(bos);
        }
    }

    /**
     * unzip file to path directory
     * 
     * @param ignorePrefix
     *            entries starting with this prefix are skipped
     */
    private static void unzipEntries(InputStream ins, String path,
            String ignorePrefix) {
        ZipInputStream zin = new ZipInputStream(ins);
        try {
            ZipEntry entry = null;
            // The trailing separator makes the prefix test below match whole directory names. With
            // root /data/x/, a resolved /data/xy/f is rejected, while the root itself passes
            // because a separator is appended to each entry path too.
            String rootPath = new File(path).getCanonicalPath() + File.separator;
            while ((entry = zin.getNextEntry()) != null) {
                if (ignorePrefix != null
                        && entry.getName().startsWith(ignorePrefix)) {
                    continue;
                }
                // No separator is inserted, so targetPath has to end with one. Target "/data/x/"
                // plus entry "a/b.txt" gives "/data/x/a/b.txt", whereas "/data/x" gives
                // "/data/xa/b.txt", which the check below then skips.
                String fileName = path + entry.getName();
                // skip entries that would land outside the target directory
                String entryPath = new File(fileName).getCanonicalPath();
                if (!(entryPath + File.separator).startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    File file = new File(fileName);
                    file.mkdirs();
                } else {
                    // copy stream
                    writeStreamToFile(zin, fileName);
                    zin.closeEntry();
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            StreamUtils.closeQuietly(zin);
        }
    }

    /**
     * when path not exist, make it
     */
    public static boolean ensureDirectory(String path) {
        // Returns true only when the directory had to be created. If a plain file sits at the
        // path, it is deleted and false is returned without making the directory in this call.
        File dir = new File(path);
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                dir.delete();
            }
            return false;
        } else {
            if (!dir.exists())
                dir.mkdirs();
            return true;
        }
    }

    /**
     * 删除文件或者目录
     */
    public final static boolean deleteRecursively(File fileOrDirectory) {
        // The filter acts as a visitor: it deletes each child, recursing into subdirectories
        // first, and returns false so nothing is collected. For a plain file, listFiles gives null
        // and no callback runs.
        fileOrDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    deleteRecursively(pathname);
                } else {
                    pathname.delete();
                }
                return false;
            }
        });

        fileOrDirectory.delete();
        // Returns true whatever the individual deletes reported.
        return true;
    }

}
