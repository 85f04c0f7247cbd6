/*
 * Process-wide singleton that starts file downloads through the xUtils HTTP client and keeps a
 * string-keyed registry of BaseCallBack listeners. download deletes and recreates the target file,
 * then issues a GET that saves to that path with resume enabled and up to three retries, and
 * returns a handle that can cancel it. The registry methods let other components attach, look up,
 * test and drop one listener per key. Every public method is synchronized on the single instance,
 * so registry changes and download starts from different threads run one at a time.
 */
package com.melvalia.inputmethod.download;

import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 文件下载管理的实现
 */
public class DownloadManager2 {

    private static final String TAG = "a";

    private static DownloadManager2 mInstance;

    /**
     * One listener per key; adding under an existing key replaces the earlier listener.
     */
    private HashMap<String , BaseCallBack> callbacks = new HashMap<>();

    private DownloadManager2() {
    }

    public static synchronized DownloadManager2 getInstance() {
        if (mInstance == null) {
            mInstance =  new DownloadManager2();
        }
        return mInstance;
    }

    /**
     * 下载文件
     * @param urlPath
     * @param localFilePath
     * @param downloadCallback
     */
    public synchronized Callback.Cancelable download(String urlPath , String localFilePath , DownloadCallback<File> downloadCallback){
        File file = new File(localFilePath);
        // Any existing file is removed so the download starts from a freshly created empty file,
        // and auto-resume below then has no earlier bytes to continue from.
        if (file.exists()){
            // 如果文件存在删除文件重新下载
            file.delete();
        }
        // A failure to create the file is only printed; the request is still sent.
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RequestParams requestParams = new RequestParams(urlPath);
        requestParams.setAutoRename(false);
        requestParams.setAutoResume(true);
        requestParams.setMaxRetryCount(3);
        requestParams.setCancelFast(true);
        requestParams.setSaveFilePath(localFilePath);
        Callback.Cancelable cancelable = null;
        // An IllegalArgumentException raised while starting the request is printed and null is
        // returned, so callers must handle a null Cancelable.
        try {
            cancelable = x.http().get(requestParams, downloadCallback);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return cancelable;
    }

    public synchronized void addCallback(String key, BaseCallBack callback){
        this.callbacks.put(key,callback);
    }

    public synchronized BaseCallBack getCallback(String key){
        // Returns null both for unknown keys and for keys registered with a null listener.
        if(callbacks.containsKey(key)){
            return this.callbacks.get(key);
        }
        return null;
    }

    public synchronized void removeCallback(String key){
        if(key == null){
            return;
        }
        this.callbacks.remove(key);
    }

    public synchronized boolean hasCallback(String key){
        return  callbacks.containsKey(key);
    }
}
