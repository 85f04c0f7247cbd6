/*
 * File-system helpers: recursive deletion, directory creation with optional emptying and a shell
 * chmod, file and directory copying, whole-file text reads and writes, and extracting files from
 * the APK's assets. The methods build on one another: createDirectory empties an existing
 * directory through deleteFiltered, which removes subdirectories with deleteDirectory;
 * copyFile(String, String) validates paths and delegates to copyFile(File, File), which
 * copyDirectory also calls for each file while recursing into subdirectories;
 * copyAssetsByExtension calls copyAssetFile, which uses createDirectory for a missing target.
 * Failures are reported through boolean results or printed stack traces rather than thrown, apart
 * from copyDirectory's declared IOException.
 */
package com.melvalia.inputmethod.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

public class FileUtils3 {
    /**
     * Depth-first: children go before the directory itself, because File.delete removes only empty
     * directories. Returns true once the listing succeeded even if some delete failed; false for
     * null, a non-directory or an unreadable listing.
     */
    public static final boolean deleteDirectory(File file) {
        boolean result = false;
        if (file != null && file.isDirectory()) {
            File[] fs = file.listFiles();
            if (fs != null) {
                int count = fs.length;
                for (int i = 0; i < count; i++) {
                    if (fs[i].isDirectory()) {
                        deleteDirectory(fs[i]);
                    } else {
                        fs[i].delete();
                    }
                }
                file.delete();
                result = true;
            }
        }
        return result;
    }

    /**
     * False for a null path or one that is not an existing directory; otherwise the result of the
     * File overload.
     */
    public static final boolean deleteDirectory(String path) {
        boolean result = false;
        if (path != null) {
            File directory = new File(path);
            if (directory.isDirectory()) {
                result = deleteDirectory(directory);
            }
        }
        return result;
    }

    /**
     * Deletes only the children the filter accepts (a null filter accepts all) and keeps the
     * directory itself, which is how createDirectory empties a directory in place.
     */
    public static final boolean deleteFiltered(File dir, FileFilter filter) {
        boolean success = false;
        if (dir != null && dir.isDirectory()) {
            File[] children = dir.listFiles(filter);
            if (children == null) {
                return success;
            }
            int count = children.length;
            for (int i = 0; i < count; i++) {
                if (children[i].isDirectory()) {
                    deleteDirectory(children[i]);
                } else {
                    children[i].delete();
                }
            }
            success = true;
        }
        return success;
    }

    /**
     * Returns true when there is nothing to delete (null or a missing path), false for a
     * directory, and otherwise File.delete's result.
     */
    public static final boolean deleteFile(File file) {
        boolean result = true;
        if (file != null && file.isDirectory()) {
            result = false;
        } else if (file != null && file.isFile()) {
            result = file.delete();
        }
        return result;
    }

    public static final void createDirectory(String path, boolean needRead) {
        // Defaults cleanUp to true, so an existing directory is emptied.
        createDirectory(path, needRead, true);
    }

    public static final void createDirectory(String path, boolean needRead,
                                             boolean cleanUp) {
        if (path == null) {
            return;
        }
        boolean result = false;
        try {
            File dirFile = new File(path);
            // A regular file occupying the path is deleted so mkdirs can create the directory
            // there. When the directory already exists, result stays false, so the chmod below
            // runs only for a directory created by this call.
            if (!dirFile.isDirectory()) {
                dirFile.delete();
                result = dirFile.mkdirs();
            } else if (cleanUp) {
                deleteFiltered(dirFile, null);
            }
            if (result && needRead) {
                // Runs chmod as a separate process without waiting for it; only the last path
                // element gets the mode, not parent directories that mkdirs also created.
                Runtime.getRuntime().exec("chmod 777 " + path);

            }
        } catch (final SecurityException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * renameTo reports failure as false, and any exception, such as a null name, is swallowed and
     * also gives false.
     */
    public static final boolean renameFile(String oldName, String newName) {
        boolean result = false;
        try {
            File oldFile = new File(oldName);
            File newFile = new File(newName);
            result = oldFile.renameTo(newFile);
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Null paths, a missing source or a directory source give false; identical path strings give
     * true with no copying, but the comparison is textual, so "a/b" and "./a/b" are still copied.
     * An existing destination is deleted first.
     */
    public static final boolean copyFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        File sourcefile = new File(src);
        if (!sourcefile.exists()) {
            return false;
        }
        if (sourcefile.isDirectory()) {
            return false;
        }
        if (TextUtils.equals(src, dst)) {
            return true;
        }

        File dstFile = new File(dst);
        if (dstFile.exists()) {
            dstFile.delete();
        }
        return copyFile(sourcefile, dstFile);
    }

    /**
     * Creates missing parent directories and an empty destination, then streams the source through
     * in 1 KB chunks. True is returned only after the final flush; on a read or write error the
     * result is false and the destination may be left partly written.
     */
    public static final boolean copyFile(final File source, final File dest) {
        if (source == null || dest == null) {
            return false;
        }
        //开始设置目录文件和用于读取数据的类
        String destParent = dest.getParent();
        File destParentFile = new File(destParent);
        if (!destParentFile.exists()) {
            destParentFile.mkdirs();
        }
        if (!dest.exists()) {
            boolean res;
            try {
                res = dest.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            if (!res) {
                return false;
            }
        }
        FileInputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            is = new FileInputStream(source);
            bis = new BufferedInputStream(is);

            fos = new FileOutputStream(dest);
            bos = new BufferedOutputStream(fos);

            int len = 0;
            byte temp[] = new byte[1024];
            while ((len = bis.read(temp)) != -1) {
                bos.write(temp, 0, len);
            }
            bos.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Buffered wrappers are closed before the streams they wrap so buffered data is pushed
            // down first.
            StreamUtils.closeQuietly(bos);
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(bis);
            StreamUtils.closeQuietly(is);
        }
        return false;
    }

    /**
     * The destination is created with mkdir, one level only, so its parent must already exist.
     * Copying stops at the first file or subdirectory that fails and returns false, leaving what
     * was already copied in place.
     */
    public static final boolean copyDirectory(final String sourceDir,
                                              final String destinationDir) throws IOException {
        if (sourceDir == null || destinationDir == null) {
            return false;
        }
        File srcDir = new File(sourceDir);

        if (!srcDir.exists()) {
            return false;
        }

        if (!srcDir.isDirectory()) {
            return false;
        }

        File destDir = new File(destinationDir);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        File[] files = srcDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                File sourceFile = files[i];
                File newFile = new File(new File(destinationDir)
                        .getAbsolutePath()
                        + File.separator + files[i].getName());
                boolean status = copyFile(sourceFile, newFile);
                if (!status) {
                    return status;
                }
            }
            if (files[i].isDirectory()) {
                // Child paths are built with "/" from the original strings, and each subdirectory
                // repeats the whole check-create-copy sequence.
                String srcChildDir = sourceDir + "/" + files[i].getName();
                String destChildDir = destinationDir + "/" + files[i].getName();
                boolean res = copyDirectory(srcChildDir, destChildDir);
                if (!res) {
                    return res;
                }
            }
        }
        return true;
    }

    /**
     * Reads the whole file into a string and then closes the reader.
     *
     * @param file the file to read
     * @return the complete text in a string, or null if reading fails
     */
    public static final String readFileToString(final File file) {
        InputStreamReader reader = null;
        StringWriter writer = null;
        try {
            // Without a charset argument the reader decodes with the platform default charset.
            reader = new InputStreamReader(new FileInputStream(file));
            writer = new StringWriter();
            final char[] buffer = new char[1024];
            int read;
            while (true) {
                read = reader.read(buffer);
                if (-1 == read) {
                    break;
                }
                writer.write(buffer, 0, read);
            }
            return writer.toString();
        } catch (Exception e) {
            return null;
        } finally {
            // Only the reader is closed; the StringWriter holds no system resource.
            StreamUtils.closeQuietly(reader);
        }
    }


    /**
     * Overwrites the target (FileWriter without append) and creates missing parent directories
     * first. Content is copied through a StringReader in 1024-char chunks; a null content fails
     * inside the StringReader constructor and, like any other exception, yields false.
     */
    public static final boolean writeStringToFile(final String content,
                                                  final String path) {
        BufferedWriter bw = null;
        BufferedReader reader = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            reader = new BufferedReader(new StringReader(content));
            bw = new BufferedWriter(new FileWriter(file));
            /* 将字符写到指定文件 */
            char[] buffer = new char[1024];
            int read;

            while (true) {
                read = reader.read(buffer);

                if (-1 == read) {
                    break;
                }

                bw.write(buffer, 0, read);
            }
            bw.flush();
            reader.close();
            // Closing here and again in finally is harmless: a second close on these streams does
            // nothing, and the finally covers the exception paths.
            bw.close();
            return true;
        } catch (Exception e) {

        } finally {
            StreamUtils.closeQuietly(bw);
            StreamUtils.closeQuietly(reader);
        }
        return false;
    }

    /**
     * Appends a trailing "/" to toDir if missing, creates the directory with read access when
     * absent, replaces any existing target, and streams the asset in 7 KB chunks. Every exception,
     * including a missing asset, is printed and swallowed, so callers get no failure signal.
     */
    public static void copyAssetFile(Context context, String fileName, String toDir, String toName) {
        try {
            if (!toDir.endsWith("/")) {
                toDir += "/";
            }

            String path = toDir + toName;
            if (!new File(toDir).exists()) {
                // The directory is absent at this point, so createDirectory's emptying does not
                // apply; a newly created directory also receives the chmod.
                createDirectory(toDir, true);
            }
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            // False only if the delete above failed, in which case the old file is kept and no
            // copy is made.
            if (!file.exists()) {
                file.createNewFile();
                InputStream inputStream = context.getResources().getAssets().open(fileName);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(path);
                    byte[] buffer = new byte[7 * 1024];
                    int byteCount = 0;
                    while ((byteCount = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, byteCount);
                    }
                } finally {
                    StreamUtils.closeQuietly(fileOutputStream);
                    // 关闭写出流
                    StreamUtils.closeQuietly(inputStream);
                    // 关闭输入流
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every asset in assetsDir whose name ends with the extension into toDir under the same
     * name. An empty assetsDir means the asset root, where names are used bare; prefixing them
     * would give a leading "/" that the asset manager would not find.
     */
    public static void copyAssetsByExtension(Context context, String assetsDir, String extension, String toDir) {
        try {
            String[] filenames = context.getAssets().list(assetsDir);
            if (filenames == null || filenames.length == 0)
                return;
            for (String filename : filenames) {
                if (filename.endsWith(extension)) {
                    String from = filename;
                    if (!TextUtils.isEmpty(assetsDir)) {
                        from = assetsDir + '/' + filename;
                    }
                    copyAssetFile(context, from, toDir, filename);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
