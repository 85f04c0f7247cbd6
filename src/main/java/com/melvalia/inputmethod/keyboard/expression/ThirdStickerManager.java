/*
 * Keeps sticker records in the database in step with sticker folders on disk, and fetches the
 * remote sticker list. On first creation it picks a root folder and creates it. It then registers
 * a bundled "panda" sticker when the panda folders hold files, writing its icon only while a
 * one-time preference is set. Every getInstance call then runs syncStickers, which deletes records
 * whose folder holds an empty image folder or lacks icon/icon.png. mergeStickers and
 * fetchStickerList feed the store list, and clearSticker removes a sticker's folder and record.
 */
package com.melvalia.inputmethod.keyboard.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.StickerDao;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.data.Callback2;
import com.melvalia.inputmethod.settings.request.RequestManager;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.FileUtils3;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.List;

import org.json.JSONObject;

public class ThirdStickerManager {
    private StickerDao stickerDao;
    private static ThirdStickerManager instance;

    private String rootDir;

    public static ThirdStickerManager getInstance() {
        if (instance == null) {
            synchronized (ThirdStickerManager.class) {
                if (instance == null) {
                    instance = new ThirdStickerManager();
                }
            }
        }
        // Runs on every call, not only the first, so each caller sees records already checked
        // against the disk.
        instance.syncStickers();
        return instance;
    }

    private ThirdStickerManager() {
        stickerDao = DbManager2.getStickerDao();
        Context context = HitapApp.initConfig();
        // External storage is used when it is mounted or when Play is installed; otherwise the
        // app's private files folder holds the stickers.
        if (AppUtils.isExternalStorageMounted() || AppUtils.isGooglePlayInstalled(context)) {
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/funny/third/";
        } else {
            rootDir = context.getFilesDir().getAbsolutePath() + "/.third/";
        }
        File file = new File(rootDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        createPandaSticker();
    }

    private void createPandaSticker() {
        // The record is saved on every construction while panda files exist, always with stickerId
        // 0; only the icon write is guarded by the preference.
        if (hasLocalStickers()) {
            StickerBean stickerBean = new StickerBean();
            stickerBean.showName="panda";
            stickerBean.stickerId = 0;
            stickerBean.stickerDir = rootDir + stickerBean.showName + "/";
            stickerBean.state = StickerBean.DOWNLOADED;
            stickerBean.downloadTime = System.currentTimeMillis();
            stickerBean.previewUrl = "";
            stickerBean.logoUrl = "";
            stickerBean.downloadUrl = "";
            stickerDao.saveSticker(stickerBean);
            if (KeyboardProperties.initPandaSticker.getValue()) {
                writeIcon(stickerBean);
                // Cleared after the first write, so later constructions keep the existing icon
                // file.
                KeyboardProperties.initPandaSticker.setValueAndApply(false);
            }
        }
    }

    private void writeIcon(StickerBean stickerBean) {
        String showDir = stickerBean.stickerDir + "icon";
        File file = new File(showDir);
        // mkdir creates only the last level, so the panda folder must already exist, which
        // hasLocalStickers ensures through its non-empty send folder.
        file.mkdir();
        File logofile = new File(file, "/icon.png");
        try {
            FileOutputStream fos = new FileOutputStream(logofile);
            Bitmap bmp = BitmapFactory.decodeResource(HitapApp.initConfig().getResources(), R.drawable.icon_sticker_panda);
            // PNG is lossless, so the quality value 90 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // A failed write is only logged, and syncStickers will then delete the panda record
            // for lacking its icon.
            e.printStackTrace();
        }
    }

    private String getShowDir() {
        return rootDir + "panda/show/";
    }

    private String getSendDir() {
        return rootDir + "panda/send/";
    }

    public String getRootDir() {
        return rootDir;
    }

    /**
     * 删除目录无效的贴纸记录，返回是否仍有可用贴纸
     */
    boolean syncStickers() {
        List<StickerBean> stickers = stickerDao.findCompletedStickers();
        boolean hasStickers = (stickers != null && stickers.size() > 0);
        if (hasStickers) {
            // Removing an entry shifts the later ones down, so i is stepped back to revisit the
            // same index.
            for (int i = 0; i < stickers.size(); i++) {
                StickerBean stickerBean = stickers.get(i);
                if (stickerBean != null && !TextUtils.isEmpty(stickerBean.stickerDir)) {
                    if (!isStickerValid(stickerBean)) {
                        stickerDao.deleteSticker(stickerBean);
                        stickers.remove(stickerBean);
                        i--;
                    }
                } else {
                    // Null entries and entries without a folder path are deleted outright.
                    stickerDao.deleteSticker(stickerBean);
                    stickers.remove(stickerBean);
                    i--;
                }
            }
        }
        return stickers != null && stickers.size() > 0;
    }

    private boolean isStickerValid(StickerBean stickerBean) {
        String baseDir = stickerBean.stickerDir;
        boolean hasIcon = true;

        // The send and show folders are optional, but if either exists it must contain at least
        // one image; the icon file is always required.
        File file = new File(baseDir + "send/");
        if (file.exists() && file.isDirectory()) {
            if (!hasImages(file)) {
                return false;
            }
        }

        file = new File(baseDir + "show/");
        if (file.exists() && file.isDirectory()) {
            if (!hasImages(file)) {
                return false;
            }
        }

        file = new File(baseDir + "icon/icon.png");
        hasIcon = file.exists() && file.isFile();
        if (!hasIcon) {
            return false;
        }

        return true;
    }

    private boolean hasImages(File parentFile) {
        File[] files = parentFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Matching is case-sensitive and covers only .png and .jpg, so a folder holding
                // only ".JPG" or ".jpeg" files counts as empty.
                return filename.endsWith(".png") || filename.endsWith(".jpg");
            }
        });
        // listFiles returns null when the folder cannot be read, which also counts as no images.
        return (files != null && files.length > 0);
    }

    /**
     * True only when panda/send exists and is not empty, and panda/show is either absent or not
     * empty.
     */
    private boolean hasLocalStickers() {
        boolean hasThirdSticker = false;
        File showParentFile = new File(getShowDir());
        if (showParentFile.exists()) {
            String[] thirdStickerNames = showParentFile.list();
            if (thirdStickerNames == null || thirdStickerNames.length <= 0) {
                return false;
            }
        }

        File sendParentFile = new File(getSendDir());
        if (sendParentFile.exists()) {
            String[] thirdStickerNames = sendParentFile.list();
            if (thirdStickerNames != null && thirdStickerNames.length > 0) {
                hasThirdSticker = true;
            }
        }
        return hasThirdSticker;
    }

    public void fetchStickerList(final Callback2<JSONObject> callback) {
        JsonObjectRequest request = new JsonObjectRequest(ApiConfig.STICKER_LIST_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

        // A cached response, if any, goes to onCacheLoaded before the network request is queued,
        // so the callback may get cached data followed by onSuccess or onError.
        JSONObject object = RequestManager.fetchCachedJson(request);
        if (callback != null && object != null) {
            callback.onCacheLoaded(object);
        }

        RequestManager.getInstance().addRequest(request);
    }

    public static List<StickerBean> mergeStickers(List<StickerBean> localStickers, List<StickerBean> remoteStickers) {
        if (localStickers != null && localStickers.size() > 0) {
            for (StickerBean localBean : localStickers) {
                // indexOf matches through StickerBean.equals, and remoteStickers must be non-null
                // whenever localStickers is non-empty.
                int index = remoteStickers.indexOf(localBean);
                if (index != -1) {
                    StickerBean remoteBean = remoteStickers.get(index);
                    localBean.previewUrl = remoteBean.previewUrl;
                    localBean.logoUrl = remoteBean.logoUrl;
                    DbManager2.getStickerDao().saveSticker(localBean);
                    // Matched entries are removed from the caller's own remote list, which is also
                    // the returned object. For local {A} and remote {A, B}, A's URLs are copied
                    // into the local A, which is saved, and {B} is returned.
                    remoteStickers.remove(index);
                }
            }
        }
        return remoteStickers;
    }

    /**
     * Synchronized on the manager so two clears do not interleave.
     */
    public synchronized void clearSticker(StickerBean stickerBean) {
        if (stickerBean != null) {
            if (!TextUtils.isEmpty(stickerBean.stickerDir)) {
                FileUtils3.deleteDirectory(stickerBean.stickerDir);
            }

            // The bean passed in is itself changed, so any list still holding it now sees it as
            // not downloaded, with no folder.
            stickerBean.id=0;
            stickerBean.max=0;
            stickerBean.progress=0;
            stickerBean.state=StickerBean.NONE;
            stickerBean.downloadTime=0;
            stickerBean.stickerDir=null;
            stickerDao.deleteSticker(stickerBean);
        }
    }
}
