/*
 * Static helpers for text files and streams, path-string splitting and existence checks.
 * readFileToString opens a file and hands the stream to readStreamToString.
 * getFileNameWithoutExtension and getFileExtension both start from getFileName. Several methods
 * print and swallow exceptions and return null or nothing instead of throwing, so callers must
 * check results. Only the two read methods declare IOException.
 */
package com.melvalia.inputmethod.settings.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class FileUtils {
    /**
     * Wraps the caller's stream in a buffered UTF-8 encoder, so output reaches the stream only on
     * flush or close, and closing the writer closes the stream. Null comes back only if the
     * runtime lacks UTF-8, which every Java platform must support.
     */
    public static Writer newUtf8Writer(OutputStream outputStream) {
        try {
            return new BufferedWriter(new OutputStreamWriter(outputStream, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reader counterpart of newUtf8Writer: it decodes through a buffer as UTF-8 and has the same
     * null return on a missing charset.
     */
    public static Reader newUtf8Reader(InputStream inputStream) {
        try {
            return new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Does nothing unless external storage is mounted, whatever the path is. The result of mkdirs
     * is ignored, so callers cannot tell whether the directory now exists.
     */
    public static void createDirectory(String path) {
        if (!isExternalStorageMounted()) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any existing contents with the UTF-8 bytes of content. The finally block closes the
     * writer, which flushes the buffer. A failure such as a missing parent directory is printed
     * and dropped.
     */
    public static void writeStringToFile(String filePath, String content) {
        try {
            File targetFile = new File(filePath);
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8");
            BufferedWriter writer = new BufferedWriter(osw);
            try {
                writer.write(content);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The finally block closes the stream even when reading throws, and the IOException still
     * reaches the caller.
     */
    public static String readFileToString(File file) throws IOException {
        String content = null;

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            content = readStreamToString(inputStream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return content;
    }

    /**
     * Decodes with the platform default charset rather than UTF-8 and ends every line with CRLF:
     * lines a and b separated by LF come back as a, CRLF, b, CRLF, and an empty stream gives an
     * empty string. Closing the reader also closes the caller's stream.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        BufferedReader reader = null;
        StringBuffer buf = new StringBuffer();
        String line;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                buf.append(line).append("\r\n");
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return buf.toString();
    }

    public static String getFileName(String filePath) {
        String fileName = null;
        if (!TextUtils.isEmpty(filePath)) {
            int lastIndexOfSeparator = filePath.lastIndexOf("/");
            // Only a slash at index 1 or later splits the path, so dir/a.txt gives a.txt and a
            // trailing slash gives an empty name. Null or empty input yields null.
            if (lastIndexOfSeparator > 0) {
                fileName = filePath.substring(lastIndexOfSeparator + 1);
            } else {
                fileName = filePath;
            }
        }
        return fileName;
    }

    public static String getFileNameWithoutExtension(String filePath) {
        String fileName = getFileName(filePath);
        if (fileName != null) {
            int lastIndexOfDot = fileName.lastIndexOf(".");
            // A dot at index 0 does not mark an extension, so .bashrc stays whole while a.tar.gz
            // becomes a.tar.
            if (lastIndexOfDot > 0) {
                fileName = fileName.substring(0, lastIndexOfDot);
            }
        }
        return fileName;
    }

    /**
     * Only the last dot counts, and the dot is kept: "a.tar.gz" gives ".gz". Null or empty input,
     * or a name with no dot, gives null.
     */
    public static String getFileExtension(String filePath) {
        String fileName = getFileName(filePath);
        if (fileName != null) {
            int lastIndexOfDot = fileName.lastIndexOf(".");
            // Unlike getFileNameWithoutExtension, a dot at index 0 counts here, so .bashrc yields
            // .bashrc.
            if (lastIndexOfDot >= 0) {
                fileName = fileName.substring(lastIndexOfDot);
            } else {
                fileName = null;
            }
        }
        return fileName;
    }

    /**
     * Returns null when path is not a directory; File.list can also return null on an I/O error.
     * Otherwise it returns bare entry names, not full paths, and an empty prefix matches every
     * entry.
     */
    public static String[] listFilesWithPrefix(String path, final String prefix){
        String[] fileNames = null;
        File file = new File(path);
        if(file.isDirectory()){
            fileNames = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(prefix);
                }
            });
        }
        return fileNames;
    }

    public static boolean isPathExisting(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        return fileExists(new File(filePath));
    }

    public static boolean fileExists(File file) {
        if (file == null) {
            return false;
        }
        // Any Throwable from exists, such as a SecurityException, becomes false, so false does not
        // prove the file is absent.
        try {
            return file.exists();
        } catch (Throwable throwable) {
            return false;
        }
    }
}
