/*
 * Issues the settings side's network calls through Volley: each static method builds a URL, wraps
 * a JsonObjectRequest, StringRequest or ImageRequest with listeners, and hands it to the
 * RequestManager singleton, so results arrive later in listeners rather than as return values.
 * fetchDefaultJson, fetchSizedJson and fetchVersionJson first pass any cached JSON to
 * onCacheLoaded before queueing the live request, so one callback can see a cached result and then
 * a fresh one. Response handlers mostly write flags and values into the DefaultProperties,
 * KeyboardProperties and StatsProperties preferences, or post system notifications. The two list
 * helpers change the caller's merged list in place and return it, and the two download helpers
 * prepare the target path before passing work to DownloadManager2.
 */
package com.melvalia.inputmethod.settings.data;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.AppInitializer;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.imecontrol.FrequencyUploader;
import com.melvalia.inputmethod.net.UrlBuilder;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.StatsProperties;
import com.melvalia.inputmethod.preferences.property.LongProperty;
import com.melvalia.inputmethod.settings.request.RequestManager;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.NotificationBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.bean.UpgradeResult;
import com.melvalia.inputmethod.settings.ui.listener.Refreshable;
import com.melvalia.inputmethod.stats2.NotificationStat;
import com.melvalia.inputmethod.update.UpdateManager;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.util.NotificationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.daldarel.adhub.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only through its static methods; the empty protected constructor allows subclasses but
 * rules out instantiation from other packages.
 */
public class ServerApi {
    /**
     * Passed as the first argument to every LogUtils call in this class.
     */
    public static final String TAG = "c";
    protected ServerApi() {
    }


    private static JSONObject cachedResponse;

    private static boolean initialized;

    /**
     * Requests notices matching the device locale and, when known, the SIM country, then passes a
     * non-empty parsed list and sinceTime on to showNotifications. A null response, an empty list
     * or a network error leaves nothing shown.
     */
    public static void fetchNotifications(final long sinceTime) {
        // LinkedHashMap keeps insertion order, so iterating it yields locallang before nation.
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        Locale defaultLocale = Locale.getDefault();

        final String nation = DeviceUtils.getSimCountryIso2(HitapApp.initConfig());

        // Language and country are joined with an underscore, e.g. a device set to English (United
        // States) sends locallang=en_US.
        paramsMap.put("locallang", defaultLocale.getLanguage() + "_" + defaultLocale.getCountry());
        // TextUtils.isEmpty treats null like an empty string, so an unknown SIM country omits the
        // nation parameter instead of sending an empty value.
        if (!TextUtils.isEmpty(nation)) {
            paramsMap.put("nation", nation);
        }

        final String url = UrlBuilder.build(ApiConfig.NOTIFICATION_URL, paramsMap);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    ArrayList<NotificationBean> noticeList = ResponseParser.parseNotificationList(jsonObject);
                    if (noticeList != null && noticeList.size() > 0) {
                        showNotifications(noticeList, sinceTime);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Errors are dropped; nothing retries the request here.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }
        );

        RequestManager.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Walks the list in order and posts one notification per bean that passes the time check and
     * yields a content intent. Beans with a picture URL are posted asynchronously after the image
     * request finishes, so several notices can appear in a different order than the list.
     */
    public static void showNotifications(final ArrayList<NotificationBean> noticeList, final long sinceTime) {
        final Context context = HitapApp.initConfig();
        for (int i = 0; i < noticeList.size(); i++) {
            NotificationBean bean = noticeList.get(i);
            String title = bean.title;

            // A bean qualifies only when DateUtils.millisSince, given updateTime and the
            // yyyy-MM-dd HH:mm:ss pattern, returns a value no greater than sinceTime.
            boolean shouldShowNotice = DateUtils.millisSince("yyyy-MM-dd HH:mm:ss", bean.updateTime) <= sinceTime;
            if (shouldShowNotice) {
                final String showPicUrl = bean.showPicUrl;
                // A title that is empty or the literal text "null" is replaced by the app_name
                // string.
                if (TextUtils.isEmpty(title) || title.equals("null")) {
                    title = HitapApp.initConfig().getString(R.string.app_name);
                }

                // title is reassigned above, so it cannot be captured by the anonymous listeners;
                // this final copy is what they read.
                final String notificationTitle = title;

                // The id comes from bean.code and is used both to post the notification and to
                // look up the stat type below.
                final int notificationId = NotificationUtil.getNotificationId(bean.code);
                final PendingIntent contentIntent = NotificationUtil.buildContentIntent(false, bean);
                final String content = TextUtils.isEmpty(bean.content) ? "" : bean.content;

                // When no content intent can be built, the bean is skipped entirely: no
                // notification is posted and no stat is recorded.
                if (contentIntent != null) {
                    if (!TextUtils.isEmpty(showPicUrl)) {
                        // maxWidth and maxHeight of 0 make Volley decode the image at full size,
                        // and RGB_565 stores two bytes per pixel. A null bitmap or a load error
                        // falls back to the text notification, so a broken picture URL still
                        // produces a notice.
                        ImageRequest imageRequest = new ImageRequest(showPicUrl, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                if (bitmap != null) {
                                    NotificationUtil.showBigPictureNotification(context, notificationId, notificationTitle, content, bitmap, contentIntent);
                                } else {
                                    NotificationUtil.showTextNotification(context, notificationId, notificationTitle, content, contentIntent);
                                }
                            }
                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                NotificationUtil.showTextNotification(context, notificationId, notificationTitle, content, contentIntent);
                            }
                        });

                        RequestManager.getInstance().addRequest(imageRequest);
                    } else {
                        NotificationUtil.showTextNotification(context, notificationId, notificationTitle, content, contentIntent);
                    }

                    // The stat is recorded right after queueing, so for picture notices it is
                    // written before the image arrives; an empty type records nothing.
                    String type = NotificationUtil.getNoticeType(notificationId);
                    if (!"".equals(type)) {
                        NotificationStat.getInstance().record(type, "0");
                    }
                }
            }
        }
    }

    /**
     * Asks UpdateManager for upgrade info and stores it only when the server offers a download URL
     * and a newer build. Example: installed version code 120 and server 121 stores the details;
     * server 120 or lower returns with nothing changed.
     */
    public static void checkUpgrade() {
        UpdateManager.getInstance().requestUpgradeInfo(HitapApp.initConfig(), new Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Context context = HitapApp.initConfig();
                    UpgradeResult upgradeResult = ResponseParser.parseUpgradeResult(jsonObject);
                    int currentVersionCode = AppUtils.getVersionCode(context);

                    if (upgradeResult == null || TextUtils.isEmpty(upgradeResult.fileDownloadUrl) || upgradeResult.versionCode <= currentVersionCode) {
                        return;
                    }

                    // Only the status is committed; the URL, version name and description use
                    // setValueAndNoCommit and depend on a later commit or apply to be persisted,
                    // and the has-new-version apply follows them.
                    DefaultProperties.pref_apk_status.setValueAndCommit(upgradeResult.status);
                    DefaultProperties.pref_apk_url.setValueAndNoCommit(upgradeResult.fileDownloadUrl);
                    DefaultProperties.pref_apk_version_name.setValueAndNoCommit(upgradeResult.versionName);
                    DefaultProperties.pref_apk_update_conetent.setValueAndNoCommit(upgradeResult.description);
                    DefaultProperties.pref_has_new_version.setValueAndApply(true);

                    // Raises the keyboard tip flag alongside the new-version flag so the keyboard
                    // side can show the upgrade hint.
                    KeyboardProperties.KeyboardNotifyTip.setValueAndApply(true);
                }
            }

            // Upgrade check failures are ignored; previously stored upgrade details stay as they
            // were.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Collects the abbreviations of languages not lacking a lexicon whose last successful upload
     * is older than three days, sends them comma-joined, and hands each abbreviation the server
     * returns in "data" to FrequencyUploader. Without a network connection nothing is sent.
     */
    public static void checkLexiconUpload() {
        if (!NetworkUtils.isNetworkAvailable()) return;

        HitapApp.initConfig();
        List<LanBean> lanBeanList = DbManager2.getInstance().getAllLanBeans();
        StringBuilder sb = new StringBuilder();
        for (LanBean lanBean : lanBeanList) {
            // Languages whose isLackLexicon() is true are not considered for upload.
            if (lanBean == null || !lanBean.isLackLexicon()) {
                LongProperty uploadSuccessDate = DefaultProperties.upload_success_date;
                // formatKey with the abbreviation comes before getValue, so the date read is the
                // one stored for this language.
                uploadSuccessDate.formatKey(lanBean.abbreviation);
                long lastUploadTime = uploadSuccessDate.getValue();
                long now = System.currentTimeMillis();
                // 259200000 ms is 3 × 24 × 3600 × 1000, so a language uploaded 80 hours ago is
                // included and one uploaded 70 hours ago is not.
                if (now - lastUploadTime > 259200000) {//3日缓存
                    // Joins without a leading comma, e.g. en then fr gives "en,fr".
                    if (sb.length() == 0) {
                        sb.append(lanBean.abbreviation);
                    } else {
                        sb.append("," + lanBean.abbreviation);
                    }
                }
            }
        }

        // Nothing is due, so no request is made.
        if (sb.length() == 0) return;

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("abbreviation", sb.toString());
        final String url = UrlBuilder.build(ApiConfig.UPLOAD_ABBREVIATION_URL, paramsMap);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.b(TAG, "checkUploadRequest-response:" + jsonObject.toString());

                // The connection is checked again because it may have dropped while waiting; if
                // gone, the returned abbreviations are not queued for upload.
                if (!NetworkUtils.isNetworkAvailable()) return;

                try {
                    // getJSONArray throws JSONException when "data" is missing or not an array;
                    // the catch below only prints it.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray == null || jsonArray.length() <= 0) return;

                    for (int i = 0 ; i < jsonArray.length(); i++) {
                        LogUtils.b(TAG, "checkUploadRequest-abbreviation:" + jsonArray.get(i).toString());
                        FrequencyUploader.getInstance().addAbbreviation(jsonArray.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.b(TAG, "checkUploadRequest-error");
                error.printStackTrace();
            }
        });

        RequestManager.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Appends the installed version code as clientVersion and lets CachedJsonRequest perform the
     * fetch and report to callback.
     */
    public static void fetchConfig(final Callback2<JSONObject> callback) {
        String cUrl = null;
        try {
            // If building the URL throws a NullPointerException, cUrl stays null and is still
            // handed to CachedJsonRequest.
            cUrl = ApiConfig.CONFIG_URL + "?clientVersion=" + String.valueOf(AppUtils.getVersionCode(HitapApp.initConfig()));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        new CachedJsonRequest(cUrl).fetch(callback);

    }

    /**
     * For each selected language found in merged by equals, removes the server copy from merged,
     * so the returned list (the same object) holds only unselected languages. Example: merged [A,
     * B, C] with selected [B] returns [A, C].
     */
    public static List<LanBean> mergeLanBeans(List<LanBean> selected, List<LanBean> merged) {
        if (selected != null && selected.size() > 0) {
            for (LanBean bean : selected) {
                int index = merged.indexOf(bean);
                if (index != -1) {
                    LanBean lanBean = merged.remove(index);
                    // ARM devices use wordlibFileUrl; any other CPU uses x86WordlibFileUrl.
                    String wordLibUrl = DeviceUtils.isArmCpu() ? bean.wordlibFileUrl : bean.x86WordlibFileUrl;
                    // All three conditions must hold; the copied URLs go onto the selected bean,
                    // which is then written to DbManager2.
                    if (bean.wordlibState == LanBean.FAILURE && bean.isLackLexicon() && TextUtils.isEmpty(wordLibUrl)) {
                        //已选语言缺少词库地址时，沿用服务端列表中的地址
                        bean.wordlibFileUrl = lanBean.wordlibFileUrl;
                        bean.x86WordlibFileUrl = lanBean.x86WordlibFileUrl;
                        bean.keyboardFileUrl = lanBean.keyboardFileUrl;
                        DbManager2.getInstance().updateLanBean(bean);

                    }
                }
            }
        }
        return merged;
    }


    /**
     * Delivers any cached copy of the default JSON first, then queues the network request whose
     * result goes to onSuccess or onError; callback may be null.
     */
    public static void fetchDefaultJson(final Callback2<JSONObject> callback) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiConfig.DEFAULT_JSON_URL, null, listener, errorListener);

        // onCacheLoaded runs inside this call, before the request is queued, so it precedes any
        // onSuccess or onError from that request.
        JSONObject cache = RequestManager.fetchCachedJson(jsonObjectRequest);
        if (callback != null && cache != null) {
            callback.onCacheLoaded(cache);
        }

        RequestManager.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Cancels with the same DEFAULT_JSON_URL that fetchDefaultJson requests.
     */
    public static void cancelDefaultJsonRequest() {
        RequestManager.getInstance().cancelAll(ApiConfig.DEFAULT_JSON_URL);
    }

    public static void cancelVersionJsonRequest() {
        RequestManager.getInstance().cancelAll(ApiConfig.VERSION_JSON_URL);
    }

    /**
     * For the "sound" and "skin" entries, acts only when the server date differs from the stored
     * one: raises the matching show-new flag if hasNew is set, then stores the date so the same
     * date never triggers again. Example: stored 100 and server 105 with hasNew sets the flag and
     * stores 105; a later 105 does nothing. The flags are only set here, never cleared.
     */
    public static void checkNewThemeAndSound() {

        String url = ApiConfig.HAS_NEW_URL;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.a(TAG, "checkHasNewThemeAndSound-response:" + jsonObject);

                List<HasNewBean> hasNewBeanList = ResponseParser.parseHasNewList(jsonObject);
                LogUtils.a(TAG, "checkHasNewThemeAndSound-hasNewBeanList:" + hasNewBeanList);
                if (hasNewBeanList.size() > 0) {
                    for (HasNewBean hasNewBean : hasNewBeanList) {
                        if ("sound".equals(hasNewBean.name)) {
                            LongProperty lServerSoundDate = StatsProperties.last_new_sound_server_date;
                            if (lServerSoundDate.getValue() != hasNewBean.date) {
                                if (hasNewBean.hasNew) {
                                    KeyboardProperties.ShowHasNewSound.setValueAndApply(true);
                                }
                                lServerSoundDate.setValueAndApply(hasNewBean.date);
                            }
                        } else if ("skin".equals(hasNewBean.name)) {
                            LongProperty lServerThemeDate = StatsProperties.last_new_theme_server_date;
                            if (lServerThemeDate.getValue() != hasNewBean.date) {
                                if (hasNewBean.hasNew) {
                                    KeyboardProperties.ShowHasNewTheme.setValueAndApply(true);
                                }
                                lServerThemeDate.setValueAndApply(hasNewBean.date);
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        RequestManager.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Sends the screen size, SIM country and page to the paged-items endpoint through
     * CachedJsonRequest.
     */
    public static void fetchPagedItems(int page, final Callback2<JSONObject> callback) {
        String cUrl = ApiConfig.PAGED_ITEMS_URL;
        Context context = HitapApp.initConfig();
        // The resolution string is split on an uppercase "X", e.g. "1920X1080" gives ["1920",
        // "1080"].
        String[] size = DeviceUtils.getScreenResolution(context).split("X");

        String width = null;
        String height = null;
        if (size.length == 2) {
            width = size[0];
            height = size[1];
        }

        int iWidth = Integer.parseInt(width);
        int iHeight = Integer.parseInt(height);
        String min = width;
        String max = height;
        // The smaller side is always sent as width and the larger as height, so portrait and
        // landscape send the same query; "1920X1080" sends width=1080, height=1920.
        if (iHeight < iWidth) {
            min = height;
            max = width;
        }

        String nation = DeviceUtils.getSimCountry(HitapApp.initConfig());
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("width", min);
        paramsMap.put("height", max);
        paramsMap.put("nation", nation);
        // The page number is sent as its decimal string.
        paramsMap.put("page", "" + page);

        cUrl = UrlBuilder.build(cUrl, paramsMap);

        new CachedJsonRequest(cUrl).fetch(callback);

    }


    /**
     * Same size and country query as fetchPagedItems without a page, but served through the
     * cache-then-network pattern of fetchDefaultJson.
     */
    public static void fetchSizedJson(final Callback2<JSONObject> callback) {
        String cUrl = ApiConfig.SIZED_JSON_URL;
        Context context = HitapApp.initConfig();
        String[] size = DeviceUtils.getScreenResolution(context).split("X");

        String width = null;
        String height = null;
        if (size.length == 2) {
            width = size[0];
            height = size[1];
        }

        int iWidth = Integer.parseInt(width);
        int iHeight = Integer.parseInt(height);
        String min = width;
        String max = height;
        if (iHeight < iWidth) {
            min = height;
            max = width;
        }

        String nation = DeviceUtils.getSimCountry(HitapApp.initConfig());
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("width", min);
        paramsMap.put("height", max);
        paramsMap.put("nation", nation);
        cUrl = UrlBuilder.build(cUrl, paramsMap);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(cUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onSuccess(jsonObject);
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

        // Cached JSON reaches onCacheLoaded before the live request is queued.
        JSONObject cache = RequestManager.fetchCachedJson(jsonObjectRequest);
        if (callback != null && cache != null) {
            callback.onCacheLoaded(cache);
        }

        RequestManager.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Removes from merged the first equal entry for each selected theme and returns the same list;
     * if merged holds a theme twice, one selected entry removes only one copy.
     */
    public static List<ThemeBean> removeThemes(List<ThemeBean> selected, List<ThemeBean> merged) {
        if (selected != null && selected.size() > 0) {
            for (ThemeBean bean : selected) {
                int index = merged.indexOf(bean);
                if (index != -1) {
                    merged.remove(index);
                }
            }
        }
        return merged;
    }

    /**
     * Wraps the caller's listeners so either may be null; unlike the fetch methods, no cached copy
     * is delivered.
     */
    public static void sendJsonRequest(final String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        Response.Listener<JSONObject> tListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (listener != null) {
                    listener.onResponse(jsonObject);
                }
            }
        };

        Response.ErrorListener eListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, tListener, eListener);
        RequestManager.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Prepares filePath for a fresh download and starts it through DownloadManager2. A null path,
     * or one with no parent such as a bare "emoji.zip", is logged and returns without notifying
     * baseCallBack.
     */
    public static void downloadEmojiOrThird(final String url, String filePath, final BaseCallBack<File> baseCallBack) {
        if (filePath == null) {
            LogUtils.b(TAG, "downloadEmojiOrThird() -> filePath is null");
            return;
        }

        DownloadManager2 downloadManager = DownloadManager2.getInstance();
        File file = new File(filePath);
        File folder = file.getParentFile();
        if (folder == null) {
            LogUtils.b(TAG, "downloadEmojiOrThird() -> folder is null");
            return;
        }

        // Creates all missing parent folders so the download has somewhere to write.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Any existing file is removed first, so an old copy is gone even if the new download then
        // fails.
        if (file.exists()) {
            file.delete();
        }

        downloadManager.download(url, filePath, baseCallBack);
    }

    /**
     * This follows the same rules as downloadEmojiOrThird. The callback is not notified on a null
     * path or a missing parent.
     */
    public static void downloadDiyBackground2(final String url, String filePath, BaseCallBack<File> baseCallBack) {
        // The log messages name downloadDiyBackground, so searches for this method's logs should
        // use that text.
        if (filePath == null) {
            LogUtils.b(TAG, "downloadDiyBackground() -> filePath is null");
            return;
        }

        DownloadManager2 downloadManager = DownloadManager2.getInstance();
        File file = new File(filePath);
        File folder = file.getParentFile();
        if (folder == null) {
            LogUtils.b(TAG, "downloadDiyBackground() -> folder is null");
            return;
        }

        if (!folder.exists()) {
            folder.mkdirs();
        }

        if (file.exists()) {
            file.delete();
        }

        downloadManager.download(url, filePath, baseCallBack);
    }

    /**
     * 服务端开启评论开关且超过间隔时间时回调 refreshable
     * @param intervalTime
     */
    public static void checkCommentDialog(final Refreshable refreshable, final long intervalTime) {
        // Once ClickedCommentButton is true no request is made; the handler below also sets it
        // when the server switch is off, which stops all later checks.
        if (KeyboardProperties.ClickedCommentButton.getValue()) return;

        String nation = DeviceUtils.getSimCountryIso2(HitapApp.initConfig());
        // The SIM country is formatted into COMMENT_URL_FORMAT as its placeholder.
        String url = String.format(ApiConfig.COMMENT_URL_FORMAT, nation);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // Only code "0" proceeds; a missing key or bad JSON throws and is swallowed by
                    // the broad catch.
                    if (code != null && code.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A commentSwitch of 1 means show; any other value turns the prompt off
                        // for good.
                        boolean show = data.getInt("commentSwitch") == 1;

                        if (!show) {
                            KeyboardProperties.ClickedCommentButton.setValueAndApply(true);
                            return;
                        }

                        // With no stored time (0), the interval is measured from the app start
                        // time. Example: interval 86400000 (one day) and lastTime 1000000 means
                        // refresh only once now exceeds 87400000.
                        long lastTime = KeyboardProperties.LastShowCommentDialogTime.getValue();
                        if (lastTime == 0L) {
                            lastTime = AppInitializer.getInstance().getStartTime();
                        }
                        long now = System.currentTimeMillis();
                        if (now > lastTime + intervalTime) {
                            if (refreshable != null) {
                                // This method never updates LastShowCommentDialogTime; the
                                // refreshable must record the show time, or every later check
                                // fires again.
                                refreshable.refresh();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        // Queued through addDownloadRequest, unlike the JSON requests above, which use addRequest.
        RequestManager.getInstance().addDownloadRequest(stringRequest);
    }

    /**
     * Fetches the same URL format with key as its argument and passes the raw response body to
     * listener, which is called without a null check. Errors are only logged, so listener is never
     * told of a failure.
     */
    public static void requestRawString(String key, final Response.Listener<String> listener) {
        String url = String.format(ApiConfig.COMMENT_URL_FORMAT, key);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtils.b(TAG, "response = " + response);
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.b(TAG, "error = " + volleyError);
            }
        });

        RequestManager.getInstance().addDownloadRequest(stringRequest);
    }

    /**
     * Adds the running version code as versionCode and follows the cache-then-network pattern of
     * fetchDefaultJson.
     */
    public static void fetchVersionJson(final Callback2<JSONObject> callback) {
        String url = ApiConfig.VERSION_JSON_URL;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("versionCode", String.valueOf(AppUtils.getCurrentVersionCode()));

        url = UrlBuilder.build(url, paramMap);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onSuccess(jsonObject);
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

        JSONObject cache = RequestManager.fetchCachedJson(jsonObjectRequest);
        if (callback != null && cache != null) {
            callback.onCacheLoaded(cache);
        }

        RequestManager.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status, such as services missing
     * or needing an update, or any exception from the check, returns false.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        int resultCode;
        try {
            resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        } catch (Exception ex) {
            return false;
        }

        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Queues the extra JSON request with null-tolerant forwarding; unlike fetchDefaultJson, no
     * cached copy is delivered first.
     */
    public static void fetchExtraJson(final Callback2<JSONObject> callback) {
        String url = ApiConfig.EXTRA_JSON_URL;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onSuccess(jsonObject);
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
        RequestManager.getInstance().addRequest(jsonObjectRequest);
    }
}
