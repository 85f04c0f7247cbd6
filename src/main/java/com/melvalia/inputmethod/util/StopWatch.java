/*
 * Times labelled operations and, when enabled through enabledFlag, appends CSV records to a daily
 * file under /sdcard/. An instance is used as start, then stop or stopWithComment. The stop builds
 * a record line and sends it through the static log path, which collects lines in a shared buffer
 * and hands a snapshot to the single-thread executor for writing. That writer appends to today's
 * file under a file lock and deletes the oldest files beyond maxFiles.
 */
package com.melvalia.inputmethod.util;

import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 
 * system performance monitor
 * 
 */
public class StopWatch {
    /**
     * system flag
     */
    public static String enabledFlag = "false";
    /**
     * if system enalbed
     */
    private static Boolean enabled = null;
    /**
     * log every bufferLimit times
     */
    private static int bufferLimit = 20;
    /**
     * max number of log files
     */
    private static int maxFiles = 5;

    static {
        // The compound assignment truncates to int, giving a threshold from 20 to 39 per process;
        // a Math.random() of 0.37 gives 27.
        bufferLimit *= (1 + Math.random());
    }

    /**
     * date/time format function
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "MM-dd HH:mm:ss");

    /**
     * log's start time
     */
    private long startTime = 0;
    /**
     * log's end time
     */
    private long endTime = 0;
    /**
     * running time
     */
    private long cachedElapsed = 0;
    /**
     * if running
     */
    private boolean running = false;
    /**
     * log label
     */
    private String label = "";
    /**
     * log's start date
     */
    private java.util.Date startDate;
    /**
     * comment
     */
    private String comment;
    /**
     * if stoped
     */
    private boolean stopped;
    /**
     * buffer
     */
    public static StringBuffer buffer = new StringBuffer(bufferLimit);
    /**
     * buffered log count
     */
    public static int bufferedCount = 0;

    /**
     * construct function
     */
    public StopWatch(String label) {
        if (label != null)
            this.label = label.trim();
        try {
            // The flag is read only while enabled is still null, so it takes effect at the first
            // construction. Later changes to enabledFlag are ignored, and any value other than
            // "true" fixes the state to false.
            if (enabled == null && "true".equals(enabledFlag))
                enabled = new Boolean(true);
        } finally {
            if (enabled == null)
                enabled = new Boolean(false);
        }
    }

    /**
     * start test
     */
    public void start() {
        if (enabled) {
            stopped = false;
            startDate = new java.util.Date();
            startTime = System.nanoTime();
            cachedElapsed = 0;
            running = true;
        }
    }

    /**
     * stop test
     */
    public void stop() {
        if (enabled) {
            // A second stop is ignored until start runs again, so only the first stop produces a
            // record.
            if (stopped) {
                return;
            }
            stopped = true;
            finishRecord(System.nanoTime());
        }
    }

    /**
     * stop test with comment
     */
    public void stopWithComment(String comment) {
        if (enabled) {
            this.comment = comment;
            stop();
        }
    }

    /**
     * finish log record
     */
    private void finishRecord(long endTime) {

        try {
            this.endTime = endTime;
            running = false;
            long elapsedTime = getElapsedMillis();

            // Runs over 500 ms also go to the Android log, whether or not a label is set.
            if (elapsedTime > 500) {
                String stopLog = label + " -- : " + elapsedTime;
                Log.i("StopWatch", ">> END_" + stopLog);
            }
            if (label == null || label.length() == 0) {
                return;
            }
            // startDate is null when stop comes without start, so the current time is used
            // instead.
            if (startDate == null) {
                startDate = new java.util.Date();
            }
            // A record is the label, the start time as MM-dd HH:mm:ss, the elapsed milliseconds
            // and the comment, comma separated to match the CSV header.
            StringBuffer sb = new StringBuffer(label).append(",")
                    .append(getFormattedStartTime()).append(",")
                    .append(elapsedTime).append(",")
                    .append(comment == null ? "" : comment);
            log(sb.toString());
        } catch (Exception e) {

        }

    }

    /**
     * get the time has consumed
     */
    public long getElapsedMillis() {
        // Divides nanoseconds by one million, so 1,500,000,000 ns reads as 1500. After stop the
        // value is cached; a zero result counts as not cached and is recomputed, still giving
        // zero.
        if (running) {
            return (System.nanoTime() - startTime) / (1000 * 1000);
        } else {
            if (cachedElapsed == 0) {
                cachedElapsed = (endTime - startTime) / (1000 * 1000);
            }
            return cachedElapsed;
        }
    }

    /**
     * get the date of today
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * get the start time
     */
    public String getFormattedStartTime() {
        // SimpleDateFormat is not thread-safe, so the shared instance is used under its own lock.
        synchronized (timeFormat) {
            return timeFormat.format(startDate);
        }
    }

    /**
     * append to the buffer and force a flush, called from out side
     */
    public static void log(String log) {
        // Because this forces a flush, each record from finishRecord is written out at once; the
        // bufferLimit threshold applies only to unforced calls.
        appendAndFlush(log, true);
    }

    /**
     * append to buffer, flush when full or forced
     */
    public static void appendAndFlush(String log, boolean force) {
        // Lines are dropped while disabled, and also before any StopWatch has been constructed,
        // since enabled is still null then.
        if (enabled == null || !enabled) {
            return;
        }
        if (!force && (log == null || log.length() == 0)) {
            return;
        }

        String logs = null;

        synchronized (buffer) {
            if (log != null) {
                buffer.append(log).append('\n');
                ++bufferedCount;
            }

            // The snapshot and the reset happen together under the lock, so a line appended by
            // another thread goes into either this snapshot or the next. A forced call with an
            // empty buffer still yields an empty snapshot and a write.
            if (bufferedCount > bufferLimit || force) {
                try {
                    logs = buffer.toString();
                    buffer.delete(0, buffer.length());
                    bufferedCount = 0;
                } catch (Exception e) {
                    Log.e("StopWatch", "", e);
                }
            }
        }
        if (logs == null) {
            return;
        }

        final String text = logs;
        // Writing happens outside the lock on executor id 1, which runs one task at a time, so
        // files are written in flush order.
        ExecutorManager.submitSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    writeToFile(text);
                } catch (IOException ie) {
                    Log.w("StopWatch", "flushToFile", ie);
                    // On an I/O failure the whole text goes back into the buffer as one counted
                    // entry, to be written by a later flush.
                    try {
                        synchronized (buffer) {
                            buffer.append(text).append('\n');
                            ++bufferedCount;
                        }
                    } catch (Exception e) {
                        Log.w("StopWatch", "flushToFile", ie);
                    }
                } catch (Exception e) {
                    Log.w("StopWatch", "flushToFile", e);
                }
            }
        });
    }

    /**
     * write buffer to file
     * 
     * @throws IOException
     */
    private static synchronized void writeToFile(String text)
            throws IOException {
        // enabled is checked again here, and the method is synchronized, so only one writer in
        // this process touches the files at a time.
        if (!enabled) {
            return;
        }
        appendToCsv(text);
        pruneOldFiles("/sdcard/");
    }

    /**
     * write buffer to csv file
     * 
     * @throws IOException
     */
    private static void appendToCsv(String text) throws IOException {
        // There is one file per calendar day, named from getTodayDate.
        String fileName = "StopWatch_" + getTodayDate() + ".csv";
        String filePath = "/sdcard/" + fileName;
        FileLock lock = null;
        RandomAccessFile raf = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // "rwd" makes each write of file content reach the device synchronously. The channel
            // lock guards against other processes; if locking fails, the failure is logged and the
            // write goes ahead unlocked.
            raf = new RandomAccessFile(file, "rwd");

            try {
                FileChannel fc = raf.getChannel();
                lock = fc.lock();
            } catch (Exception e) {
                Log.w("StopWatch", "", e);
            }

            // An empty file gets the header first; otherwise the pointer moves to the end so the
            // text lands after the existing lines.
            if (raf.readLine() == null) {
                raf.writeBytes("Action, Time, Duration(ms), Comment\n");
            } else {
                raf.seek(raf.length());
            }
            raf.write(text.getBytes("UTF-8"));
        } finally {
            try {
                if (lock != null) {
                    lock.release();
                }
            } catch (IOException e) {
                Log.e("StopWatch", "", e);
            }
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                Log.e("StopWatch", "", e);
            }
        }

    }

    /**
     * prune old files
     */
    private static void pruneOldFiles(String path) {
        try {
            if (path == null || path.length() == 0) {
                return;
            }
            File root = new File(path);
            if (root.isDirectory()) {
                File[] logFiles = root.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.startsWith("StopWatch_"))
                            return true;
                        return false;
                    }
                });
                // At most maxFiles (5) matching files are kept; with 7 files, the loop deletes the
                // first 2 after sorting.
                if (logFiles.length <= maxFiles) {
                    return;
                }
                int fileCount = logFiles.length;
                // Names carry the date, so sorting puts the oldest files first.
                Arrays.sort(logFiles);
                for (int i = 0; i < fileCount - maxFiles; i++) {
                    Log.i("StopWatch",
                            "delete file:" + logFiles[i].getName());
                    logFiles[i].delete();
                }
            }
        } catch (Exception e) {
            Log.w("StopWatch", "", e);
        }
    }
}
