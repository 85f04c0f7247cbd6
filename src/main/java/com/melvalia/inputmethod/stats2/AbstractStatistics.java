package com.melvalia.inputmethod.stats2;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvalia.inputmethod.settings.request.RequestManager;
import com.melvalia.inputmethod.stats3.StatsCipher;
import com.melvalia.inputmethod.stats3.StatsSender;
import com.melvalia.inputmethod.util.AsyncHandler;
import com.melvalia.inputmethod.util.FileUtils3;
import com.melvalia.inputmethod.util.LogUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the statistics that are kept as report files in the app's files folder until they are
 * sent. flushToFile writes the current payload to a new file named "<time>_<n><suffix>", where
 * the suffix is what reportSuffix returns. send POSTs each report file to the url as the form field
 * "content" (encrypted by StatsCipher) and deletes the file once the server answers.
 */
public abstract class AbstractStatistics implements StatsSender {

    private static final String TAG = "AbstractStatistics";
    private static final String KEY = "STATS_SECRET_KEY";
    private static final AsyncHandler taskExecutor = new AsyncHandler();
    private static final AtomicInteger fileSequence = new AtomicInteger();

    protected final Context context;
    protected final Object lock = new Object();
    private final String url;
    private final Set<String> sending = Collections.synchronizedSet(new HashSet<String>());

    protected AbstractStatistics(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /** The record to keep, or null when there is nothing to report. */
    protected JSONObject buildPayload() {
        return null;
    }

    /** The suffix of this source's report files, e.g. ".marketing"; null when it keeps its own. */
    protected String reportSuffix() {
        return null;
    }

    /** Writes the current payload to a new report file and returns it; null writes nothing. */
    protected JSONObject flushToFile() {
        synchronized (lock) {
            JSONObject payload = buildPayload();
            String suffix = reportSuffix();
            if (payload != null && !TextUtils.isEmpty(suffix)) {
                String name = System.currentTimeMillis() + "_" + fileSequence.incrementAndGet() + suffix;
                FileUtils3.writeStringToFile(payload.toString(), new File(context.getFilesDir(), name).getAbsolutePath());
            }
            return payload;
        }
    }

    /** The names of the report files in the files folder that are due to be sent. */
    protected String[] listReportFiles(Context context) {
        final String suffix = reportSuffix();
        if (TextUtils.isEmpty(suffix)) {
            return new String[0];
        }
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(suffix);
            }
        });
    }

    protected String readContent(File file) {
        return FileUtils3.readFileToString(file);
    }

    @Override
    public void send() {
        taskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                String[] names = listReportFiles(context);
                if (names == null) {
                    return;
                }
                for (String name : names) {
                    File file = new File(context.getFilesDir(), name);
                    String content = readContent(file);
                    if (TextUtils.isEmpty(content)) {
                        file.delete();
                    } else if (sending.add(name)) {
                        post(file, content);
                    }
                }
            }
        }, 0);
    }

    private void post(final File file, final String content) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(TAG, "sent " + file.getName());
                        file.delete();
                        sending.remove(file.getName());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d(TAG, "error " + file.getName() + ": " + error);
                        sending.remove(file.getName());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("content", StatsCipher.encrypt(content, KEY));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        RequestManager.getInstance().addDownloadRequest(request);
    }
}
