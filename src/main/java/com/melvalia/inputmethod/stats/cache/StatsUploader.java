package com.melvalia.inputmethod.stats.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.request.RequestManager;
import com.melvalia.inputmethod.stats3.StatsCipher;
import com.melvalia.inputmethod.stats3.StatsSender;
import com.melvalia.inputmethod.util.AsyncHandler;
import com.melvalia.inputmethod.util.FileUtils3;
import com.melvalia.inputmethod.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for senders that build a JSON payload, encrypt it and POST it as the form field "content".
 * At most one upload per instance is in flight.
 */
public abstract class StatsUploader implements Response.ErrorListener, Response.Listener<String>, StatsSender {
    private static final String TAG = "c";
    protected final static Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final static AsyncHandler taskExecutor = new AsyncHandler();
    protected final Object lock = new Object();
    protected final Context context;
    private final String url;
    private final AtomicBoolean sending = new AtomicBoolean(false);

    public StatsUploader(@NonNull String url) {
        this.url = url;
        this.context = HitapApp.initConfig();
    }

    @Override
    public void send() {
        // A send while one is in flight is dropped, not queued.
        if (sending.compareAndSet(false, true)) {
            taskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The payload is built on taskExecutor, never on the caller's thread.
                    final String payload = buildPayload();
                    // With no payload nothing is posted, and the flag is cleared here since no
                    // callback will clear it.
                    if (!TextUtils.isEmpty(payload)) {
                        postPayload(payload);
                    } else {
                        //reset
                        sending.set(false);
                    }
                }
            }, 0);
        }
    }

    private void postPayload(final String payload) {
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogUtils.d(TAG, "response:" + s);
                        try {
                            // The flag is cleared in finally so a throwing subclass handler cannot
                            // block every later send.
                            StatsUploader.this.onResponse(s);
                        } finally {
                            //reset
                            sending.set(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtils.d(TAG, "error:" + volleyError);
                        try {
                            // Cleared in finally for the same reason on the error path.
                            StatsUploader.this.onErrorResponse(volleyError);
                        } finally {
                            //reset
                            sending.set(false);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                try {
                    final String encrypt = StatsCipher.encrypt(payload, "STATS_SECRET_KEY");// json格式，json作为content值
                    param.put("content", encrypt);
                    LogUtils.v(TAG, "encrytString:" + encrypt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return param;
            }
        };
        RequestManager.getInstance().addDownloadRequest(request);
    }

    /**
     * Hook for subclasses; runs before the sending flag is cleared.
     */
    @Override
    public void onResponse(String s) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Writes the current payload to the cache file under lock; skipped when the payload or path
     * is empty.
     */
    public void flushToFile() {
        synchronized (lock) {
            String content = buildPayload();
            if (!TextUtils.isEmpty(content)) {
                String path = getCacheFilePath();
                if (!TextUtils.isEmpty(path)) {
                    FileUtils3.writeStringToFile(content, path);
                }
            }
        }
    }

    /**
     * Returns null for a missing or empty cache file. getCacheFilePath must not return null, as
     * new File(null) throws.
     */
    protected String loadCached() {
        synchronized (lock) {
            File file = new File(getCacheFilePath());
            if (file.exists()) {
                String content = FileUtils3.readFileToString(file);
                if (!TextUtils.isEmpty(content)) {
                    return content;
                }
            }
            return null;
        }
    }

    protected abstract String getCacheFilePath();

    @Nullable
    protected abstract String buildPayload();
}
