/*
 * Captures uncaught exceptions and explicit error reports, saves each one as a UTF-8 properties
 * file named crash-<millis>.cr in the app's private files directory, and uploads it through
 * CrashReportSender. A file is deleted once the server answers with success. init must run first:
 * it stores the Context that the report and upload paths use, and it installs this object as the
 * process-wide default handler while keeping the previous handler to chain to. The shared
 * reportProperties buffer and the file reads and writes all happen under one lock, so reports from
 * the crash path, from report/reportAsync and from the background retry in send run one at a time.
 * Files whose upload fails stay on disk until send posts them again.
 */
package com.melvalia.inputmethod.crash;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Response;
import com.melvalia.inputmethod.stats3.StatsSender;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.stats.cache.DailyUsageStatistics;
import com.melvalia.inputmethod.stats.cache.ItemStatistics;
import com.melvalia.inputmethod.ui.manager.ExpressionManager;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.StreamUtils;
import com.melvalia.inputmethod.settings.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import bolts.Task;

import org.json.JSONObject;

public class CrashHandler implements StatsSender, Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    /**
     * Handler that was the default before init. The crash path hands the exception on to it after
     * the report is written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Set only by init. writeReport, postReport and send all read it, so init must be called
     * before any report.
     */
    private Context context;

    /**
     * Reused for every report. writeReport overwrites all five keys each time before
     * saveReportFile stores the buffer, so no value from an earlier report survives. It is touched
     * only while holding lock.
     */
    private Properties reportProperties = new Properties();

    /**
     * Guards reportProperties and the report files. writeReport, postReport and sendStoredReports
     * all take it, and because Java monitors are reentrant, writeReport can call postReport while
     * holding it.
     */
    private final Object lock = new Object();

    private CrashHandler() {

    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化错误处理.
     *
     * @param ctx 应用程序上下文.
     */
    public void init(Context ctx) {
        this.context = ctx;
        // Remember the current default so that each crash can still be passed on to it after the
        // report is written.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.b("CrashHandler", "handler uncaught exception");
        // Statistics caches are written to disk before the report, because the handler called
        // afterwards usually ends the process and anything held only in memory would be lost.
        flushStatistics();
        // writeReport saves and queues the report. When it returns false and a previous handler
        // exists, the crash is passed on at once; otherwise it is passed on after the pause below.
        if ((!writeReport(ex, false)) && (defaultHandler != null)) {
            //如果取消自定义异常处理, 或发送错误, 则使用默认错误处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Waits five seconds so the upload queued by writeReport has time to go out before
                // the previous handler runs.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                LogUtils.a("CrashHandler", "Error : ", e);
            }
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Updates expression data, then writes the daily, item and daily-usage statistics to their
     * files, in that order.
     */
    private void flushStatistics() {
        ExpressionManager.getInstance().update();
        DailyStatistics.getInstance().flushToFile();
        ItemStatistics.getInstance().flushToFile();
        DailyUsageStatistics.getInstance().flushToFile();
    }

    /**
     * Always returns true, whatever happens to the report. The writing is handed to Task.callInBackground.
     */
    public boolean reportAsync(final Throwable ex, final boolean internal) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Runs on a Bolts background thread. Its boolean result, and any exception it
                // throws, stay in the returned Task, which is discarded here.
                writeReport(ex, internal);
                return null;
            }
        });
        return true;
    }

    /**
     * Synchronous variant: writes and posts on the calling thread, waiting if another report holds
     * the lock.
     */
    public boolean report(Throwable ex, boolean internal) {
        return writeReport(ex, internal);
    }

    private boolean writeReport(Throwable ex, boolean internal) {
        // A null throwable counts as handled: nothing is written and true is returned.
        if (ex == null) {
            return true;
        } else {
            synchronized (lock) {
                String errorTitle = rootMessage(ex);
                // Internal reports get a fixed prefix before the root message. For example, the
                // root message "timeout" becomes the prefix followed by "timeout".
                if (internal) {
                    errorTitle = "内部Log, " + errorTitle;
                }
                LogUtils.b("CrashHandler", "handler exception");
                StringWriter stackTrace = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stackTrace);
                // printStackTrace writes ex together with its own cause section. The loop then
                // appends a separate full trace for every cause down the chain, outermost first.
                ex.printStackTrace(printWriter);
                Throwable cause = ex.getCause();
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }
                String deviceInfo = collectDeviceInfo(context);
                String errorLog = stackTrace.toString();
                printWriter.close();
                String errorTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                String versionName = AppUtils.getVersionName(context);
                // These key names must match the ones postReport reads back.
                reportProperties.put("error_version", versionName);
                reportProperties.put("error_time", errorTime);
                reportProperties.put("error_title", errorTitle);
                reportProperties.put("error_baseinfo", deviceInfo);
                reportProperties.put("error_log", errorLog);

                // saveReportFile returns null when writing fails. TextUtils.isEmpty treats null
                // and "" alike, so no upload is attempted in that case.
                String crashReportFileName = saveReportFile();
                if (!TextUtils.isEmpty(crashReportFileName)) {
                    final File crashReportFile = new File(context.getFilesDir(), crashReportFileName);
                    // The file's existence is checked again before postReport opens it.
                    if (crashReportFile.exists()) {
                        postReport(crashReportFile);
                    }
                }
                return true;
            }
        }
    }

    /**
     * Reads every field declared on Build by reflection and writes one "NAME : value" line for
     * each. A field that cannot be read is logged and left out.
     */
    private String collectDeviceInfo(Context ctx) {
        StringBuilder info = new StringBuilder();
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                info.append(field.getName() + " : " + field.get(null));
                info.append('\n');
            } catch (Exception e) {
                LogUtils.a("CrashHandler", "Error while collect crash info", e);
            }
        }
        return info.toString();
    }

    /**
     * Walks to the innermost cause and returns its message, or "" when that message is null. For
     * example, a RuntimeException wrapping an IOException("disk full") yields "disk full".
     */
    private String rootMessage(Throwable t) {
        while (t.getCause() != null) {
            t = t.getCause();
        }
        return t.getMessage() == null ? "" : t.getMessage();
    }

    /**
     * StatsSender entry point: hands sendStoredReports to Task.callInBackground to retry reports
     * left on disk by earlier runs.
     */
    @Override
    public void send() {
        // 异步发送
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                // Uses the context stored by init. Before init, listReportFiles receives null and
                // returns null, so nothing is sent.
                sendStoredReports(context);
                return null;
            }
        });
    }

    /**
     * Posts every stored .cr file in name order. The names differ only in their millisecond count,
     * so while the counts have the same number of digits, the TreeSet order is the order in which
     * the files were written, oldest first.
     */
    private void sendStoredReports(Context ctx) {
        synchronized (lock) {
            String[] crFiles = listReportFiles(ctx);
            if (crFiles != null && crFiles.length > 0) {
                TreeSet<String> sortedFiles = new TreeSet<String>();
                sortedFiles.addAll(Arrays.asList(crFiles));
                for (String fileName : sortedFiles) {
                    final File reportFile = new File(ctx.getFilesDir(), fileName);
                    // This only queues the upload. The file is deleted later, when its success
                    // response arrives, so a failed upload stays on disk for the next call.
                    postReport(reportFile);
                }
            }
        }
    }

    /**
     * Loads a saved report and hands its five fields to CrashReportSender.
     */
    private void postReport(final File file) {
        LogUtils.b("CrashHandler", "postReport, file path : " + file.getAbsolutePath());
        synchronized (lock) {
            FileInputStream in = null;
            try {
                Properties properties = new Properties();
                in = new FileInputStream(file);
                // If newUtf8Reader returns null, the properties stay empty and every field read
                // below is null.
                Reader reader = FileUtils.newUtf8Reader(in);
                if (reader != null) {
                    properties.load(reader);
                    reader.close();
                }
                String versionName = properties.getProperty("error_version");
                String errorTitle = properties.getProperty("error_title");
                String baseInfo = properties.getProperty("error_baseinfo");
                String errorLog = properties.getProperty("error_log");
                String dateTime = properties.getProperty("error_time");
                // The listener deletes the file only on a success response, and it runs when that
                // response arrives. A failed request leaves the file for sendStoredReports to post
                // again.
                CrashReportSender.send(context, versionName, errorTitle, baseInfo, errorLog, dateTime,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        file.delete();
                    }
                });
            } catch (FileNotFoundException e) {
                // A missing file is only printed, and nothing is sent.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the input stream even if loading or sending threw.
                StreamUtils.closeQuietly(in);
            }
        }
    }

    private String saveReportFile() {
        String fileName = "";
        FileOutputStream out = null;
        try {
            // The .cr suffix is what listReportFiles matches.
            fileName = "crash-" + System.currentTimeMillis() + ".cr";
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            Writer writer = FileUtils.newUtf8Writer(out);
            // If newUtf8Writer returns null, the file is still created, empty, and its name is
            // still returned.
            if (writer != null) {
                // Properties.store escapes the values, so multi-line stack traces survive the
                // round trip through load in postReport.
                reportProperties.store(writer, "");
                writer.flush();
                writer.close();
            }
            return fileName;
        } catch (Exception e) {
            LogUtils.a("CrashHandler", "an error occured while writing report file...", e);
            return null;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Returns null when ctx or its files directory is null. File.list also returns null on an I/O
     * error, and sendStoredReports treats that case as no files.
     */
    private String[] listReportFiles(Context ctx) {
        if (ctx == null) {
            return null;
        }
        File filesDir = ctx.getFilesDir();
        if (filesDir == null) {
            return null;
        }
        return filesDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".cr");
            }
        });
    }
}
