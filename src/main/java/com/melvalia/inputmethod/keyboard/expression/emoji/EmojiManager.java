/*
 * Owns the on-disk emoji image directory, checks whether the system font can draw emoji, converts
 * hex code point strings into text, and downloads and unpacks the image pack. The directory is
 * chosen at construction and created if missing. downloadEmoji asks the server for pack info and
 * hands the first entry to download. download fetches a zip to a temporary file, unzips it into
 * the picture directory, deletes the temporary file and reports through the callback field. The
 * static downloading flag and that field are shared by all of these steps, and each exit path
 * shown clears the flag.
 */
package com.melvalia.inputmethod.keyboard.expression.emoji;

import android.content.Context;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.download.DownloadCallback;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.settings.ui.bean.EmojiBean;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emoji资源管理器。
 *
 */
public class EmojiManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static EmojiManager instance;

    /**
     * Static, so it is shared by every instance. It is set to true only from download progress and
     * cleared on each success or failure path; isDownloading reads it.
     */
    private static boolean downloading = false;

    /**
     * Field initializers run before the constructor body, so this context is ready when the
     * constructor chooses the directory.
     */
    private Context context = HitapApp.initConfig();

    /**
     * Always ends with "/" so getPictureDir can append to it directly.
     */
    private final String emojiDir;

    // 业务层数据回调
    private DownloadCallback<File> callback;

    public static EmojiManager getInstance() {
        if (instance == null) {
            synchronized (EmojiManager.class) {
                if (instance == null) {
                    instance = new EmojiManager();
                }
            }
        }
        return instance;
    }

    public EmojiManager() {
        // External storage is used when it is mounted or when AppUtils reports Google Play
        // installed; otherwise a hidden folder in the app's files directory is used.
        if (AppUtils.isExternalStorageMounted() || AppUtils.isGooglePlayInstalled(context)) {
            emojiDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/funny/emoji/";
        } else {
            emojiDir = context.getFilesDir().getAbsolutePath() + "/.emoji/";
        }
        File file = new File(emojiDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public String getPictureDir() {
        return emojiDir + "Picture/";
    }

    /**
     * Measures one code point at text size 10 with a default TextPaint and treats a width under 10
     * as "no glyph". getView and setEmoji call this for every cell, allocating a new paint each
     * time.
     */
    public boolean isEmojiSupported() {
        TextPaint paint = new TextPaint();
        paint.setTextSize(10);
        char chars[] = Character.toChars(Integer.parseInt(("1F60A"), 16));
        String string = new String(chars);
        float width = paint.measureText(string);
        if (width < 10) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Splits on "::" and joins each hex code point, so "41::42" gives "AB"; without a separator
     * the whole string is one code point. Pieces that are not hex are skipped, so an unparsable
     * single value gives an empty string. A leading "::" (index 0) takes the single-value branch.
     */
    public static String unicodeToEmoji(String uni) {
        int index = uni.indexOf("::");
        String emoji = "";
        if (index > 0) {
            // 17::10，取得两个都获取
            String[] parseUni = uni.split("::");
            for (String string : parseUni) {
                try {
                    char[] chars = Character.toChars(Integer.parseInt((string), 16));
                    emoji += new String(chars);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                char chars[] = Character.toChars(Integer.parseInt(uni, 16));
                emoji = new String(chars);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return emoji;
    }

    /**
     * True when the directory exists and lists at least one entry of any kind.
     */
    public boolean hasPictures() {
        File file = new File(getPictureDir());
        if (file.exists()) {
            String[] pics = file.list();
            if (pics != null && pics.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The download callbacks read this field when they fire, so replacing it redirects events from
     * a download already in progress.
     */
    public void setCallback(DownloadCallback<File> callback) {
        this.callback = callback;
    }

    /**
     * 升级Emoji。
     */
    public void downloadEmoji(DownloadCallback<File> callback) {
        this.callback = callback;
        // 获取Emoji下载链接
        Response.Listener<JSONObject> emojiInfoListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String code = response.optString("code");
                // Only a "code" of exactly "0" counts as success.
                if (TextUtils.isEmpty(code) || !"0".equals(code)) {
                    if (EmojiManager.this.callback != null) {
                        EmojiManager.this.callback.onError(new Throwable("downloadEmoji() -> response return failure"), false);
                    }
                    downloading = false;
                    return;
                }
                JSONArray array = response.optJSONArray("data");
                if (array == null) {
                    LogUtils.log("EmojiManager", "downloadEmoji() -> data is null");
                    if (EmojiManager.this.callback != null) {
                        EmojiManager.this.callback.onError(new Throwable("downloadEmoji() -> data is null"), false);
                    }
                    downloading = false;
                    return;
                }
                try {
                    JSONObject bean;
                    // Only the first element is used; an empty array throws JSONException here,
                    // which the catch reports as a parse failure.
                    bean = (JSONObject) array.get(0);
                    EmojiBean emoji = new EmojiBean();
                    emoji.version = bean.optString("version");
                    emoji.fileUrl = bean.optString("fileUrl");
                    download(emoji, EmojiManager.this.callback);
                } catch (JSONException e) {
                    if (EmojiManager.this.callback != null) {
                        EmojiManager.this.callback.onError(new Throwable("downloadEmoji() -> parser json failure : e = "
                                        + e.getLocalizedMessage()),
                                false);
                    }
                    downloading = false;
                    return;
                }
            }
        };
        Response.ErrorListener emojiInfoError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (EmojiManager.this.callback != null) {
                    EmojiManager.this.callback.onError(new Throwable("server failure"), false);
                }
                downloading = false;
            }
        };
        // The listeners above run asynchronously when the response arrives.
        ServerApi.sendJsonRequest(ApiConfig.EMOJI_INFO_URL, emojiInfoListener,
                emojiInfoError);
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * 执行下载。
     */
    private void download(EmojiBean bean, DownloadCallback<File> callback) {
        this.callback = callback;
        if (bean == null) {
            LogUtils.log("EmojiManager", "download() -> bean is null");
            downloading = false;
            return;
        }
        if (TextUtils.isEmpty(bean.fileUrl)) {
            LogUtils.log("EmojiManager", "download() -> fileUrl is null");
            callback.onError(new Throwable("download() -> fileUrl is null"), false);
            downloading = false;
            return;
        }
        // The same size is used for the storage location check and for the internal space
        // bookkeeping after download.
        final long fileSize = 3145734L;
        // 下载目标目录的临时文件
        int flag = StorageSpaceUtils.checkStorageLocation(fileSize);
        // A flag of 0 means no location can hold the file. Otherwise the flag picks the storage
        // path, and flag 1 is passed to BaseCallBack as a boolean.
        if (flag == 0) {
            callback.onError(new Throwable("error_state"), false);
            downloading = false;
            return;
        }
        final String tempPath = StorageSpaceUtils.getStoragePath(flag) + "/emoji/emoji.tmp";
        // 最终解压目录。
        final String dirPath = getPictureDir();

        BaseCallBack<File> download;
        download = new BaseCallBack<File>(BaseCallBack.EMOJI,
                flag == 1) {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Progress events are the only place the flag is raised.
                downloading = true;
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                super.onError(e, isOnCallback);
                downloading = false;
                if (EmojiManager.this.callback != null) {
                    EmojiManager.this.callback.onError(e, isOnCallback);
                    LogUtils.log("EmojiManager", "download() -> download emoji failure");
                }
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                // Internal space is checked again before unzipping; if it is short, the temporary
                // zip is deleted and "error_state" is reported.
                if (!StorageSpaceUtils.checkInternalSpace(fileSize)) {
                    downloading = false;
                    if (EmojiManager.this.callback != null) {
                        EmojiManager.this.callback.onError(new Throwable("error_state"), false);
                    }
                    File tempFile = new File(tempPath);
                    tempFile.delete();
                    return;
                }
                LogUtils.log("EmojiManager", "download() -> download success.");
                downloading = false;
                // 预占存储空间
                StorageSpaceUtils.addInternalUsage(fileSize);
                // 解压数据
                boolean unzip = FileUtils2.unzip(tempPath, dirPath);
                // The reserved size is released right after unzip, whether extraction succeeded or
                // not, and the temporary zip is deleted in both cases.
                StorageSpaceUtils.releaseInternalUsage(fileSize);
                File tempFile = new File(tempPath);
                tempFile.delete();

                if (EmojiManager.this.callback != null) {
                    if (unzip) {
                        EmojiManager.this.callback.onSuccess(file);
                    } else {
                        // An extraction failure is reported with a null throwable, so callback
                        // implementations must accept null.
                        EmojiManager.this.callback.onError(null, false);
                        LogUtils.log("EmojiManager", "download() -> extract emoji failure");
                    }
                }
            }
        };

        // 下载要占两份，一份zip文件，一份unzip文件
        ServerApi.downloadEmojiOrThird(bean.fileUrl,
                tempPath, download);
        download.addTempFileSize();
    }
}
