/*
 * Holds two Volley queues, each with its own disk cache under the app cache directory: one for
 * ordinary requests with a short retry policy and one for downloads with a long one. getInstance
 * builds the singleton and both queues on first use; the getters rebuild a queue if its static
 * field is null. fetchCachedJson reads a stored response back from the ordinary queue's cache.
 */
package com.melvalia.inputmethod.settings.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.melvalia.inputmethod.HitapApp;

import org.json.JSONObject;

import java.io.File;

/**
 * 单例
 * 管理请求队列与下载队列
 */
public class RequestManager {

    private volatile static RequestManager instance;
    /**
     * The queues are static and volatile, so they belong to the class and are shared across
     * threads by double-checked locking.
     */
    private volatile static RequestQueue requestQueue;
    private volatile static RequestQueue downloadQueue;

    protected RequestManager(Context context) {
        initQueues(context);
    }

    //使用懒汉形式的单例
    public static RequestManager getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(HitapApp.initConfig());
                }
            }
        }

        return instance;
    }

    private void initQueues(Context context) {
        requestQueue = newRequestQueue(context);
        // A separate cache directory keeps download responses out of the ordinary request cache.
        downloadQueue = newRequestQueue(context, "volley-download");
    }

    /**
     * A started queue over HttpURLConnection with its disk cache in cacheDir/volley, as
     * Volley.newRequestQueue builds it (without its reference to the Apache HTTP client, which
     * newer Android versions lack).
     */
    private static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, "volley");
    }

    /**
     * As above, with the disk cache in the given subdirectory of cacheDir.
     */
    private static RequestQueue newRequestQueue(Context context, String cacheDirName) {
        File cacheDir = new File(context.getCacheDir(), cacheDirName);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // Started here; requests added to a queue that was never started are never dispatched.
        queue.start();
        return queue;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (RequestManager.class) {
                if (requestQueue == null) {
                    requestQueue = newRequestQueue(HitapApp.initConfig());
                }
            }
        }

        return requestQueue;
    }

    private RequestQueue getDownloadQueue() {
        if (downloadQueue == null) {
            synchronized (RequestManager.class) {
                if (downloadQueue == null) {
                    downloadQueue = newRequestQueue(HitapApp.initConfig(), "volley-download");
                }
            }
        }

        return downloadQueue;
    }


    public Cache getCache() {
        return getRequestQueue().getCache();
    }

    public void addRequest(Request<?> request) {
        //设置超时时间与重试次数
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 1f));

        if (getRequestQueue() != null) {
            getRequestQueue().add(request);
        }
    }

    public void cancelAll(final String tag) {
        // A null or empty tag cancels nothing; requests without a tag never match.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                if (tag.equals(request.getTag())) {
                    return true;
                }

                return false;
            }
        });
    }

    public void addDownloadRequest(Request<?> request) {
        // Download requests wait 60000 ms, then get one retry at 120000 ms under the same doubling
        // rule.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        getDownloadQueue().add(request);
    }

    /**
     * 获取volley缓存json
     *
     * @return json
     */
    public static JSONObject fetchCachedJson(Request<?> request) {
        try {
            Cache cache = RequestManager.getInstance().getCache();
            Cache.Entry entry = cache.get(request.getCacheKey());
            if (entry != null) {
                NetworkResponse response = new NetworkResponse(entry.data, entry.responseHeaders);
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                return new JSONObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
