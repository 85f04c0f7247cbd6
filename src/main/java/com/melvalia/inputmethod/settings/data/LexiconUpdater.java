/*
 * Checks the server for newer facemap, keyboard and wordlib files for each language
 * DbManager2.getLanguages returns, and downloads them. checkLexiconUpdates queues one Volley
 * request per language. A reply for the matching language runs the three check methods, which
 * compare versions with the LanBean, save the new URL and version, and start a DownloadManager2
 * download with a nested callback. A callback registered per URL stops a later round from starting
 * the same download twice. Off WiFi, a wordlib update shows a notification instead of downloading.
 */
package com.melvalia.inputmethod.settings.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.event.DownloadedLanEvent;
import com.melvalia.inputmethod.net.UrlBuilder;
import com.melvalia.inputmethod.settings.request.RequestManager;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.stats2.NotificationStat;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.JsonUtil;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.util.NotificationUtil;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.daldarel.adhub.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Task;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class LexiconUpdater {
    /**
     * Log tag shared by this class and its nested callbacks.
     */
    private static final String TAG = "b";
    // 非WiFi时每轮检查只提示一次新词库
    private static boolean notificationShown = false;

    /**
     * Resets the notification flag, then queues one request per language carrying its
     * abbreviation, the app's version code and the device language. It returns at once, and all
     * further work happens in the response listeners.
     */
    public static void checkLexiconUpdates() {
        notificationShown = false;
        HitapApp app = HitapApp.initConfig();
        List<LanBean> enabledLists = DbManager2.getInstance().getLanguages();
        // Compared against each *ClientMinVersion in the reply: a file is taken only when this
        // code is at least that minimum.
        int vcode = AppUtils.getVersionCode(app);
        String locallang = Locale.getDefault().getLanguage();

        for (LanBean lanBean : enabledLists) {
            // Null entries in the list are skipped.
            if (null == lanBean) {
                continue;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("abbreviation", lanBean.abbreviation);
            params.put("clientVersion", vcode + "");
            params.put("locallang", locallang);

            String urlWithParams = UrlBuilder.build(
                    ApiConfig.LEXICON_UPDATE_URL, params);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    urlWithParams, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.d(TAG, "checkLexicon:" + response.toString());
                            try {
                                String code = response.optString("code");
                                // Only code "0" counts as success; any other code, or none, leaves
                                // the bean untouched.
                                if (!TextUtils.isEmpty(code) && code.equals("0")) {
                                    JSONObject dataJson = response.getJSONObject("data");
                                    if (dataJson == null) return;
                                    // The reply must name the same language as the request or it
                                    // is ignored. The three checks are independent: each returns
                                    // only from itself, so a skipped facemap does not stop the
                                    // keyboard or wordlib check.
                                    if (lanBean.abbreviation.equals(dataJson.getString("abbreviation"))) {
                                        checkFacemapUpdate(lanBean, dataJson, vcode);
                                        checkKeyboardUpdate(lanBean, dataJson, vcode);
                                        checkWordLibUpdate(lanBean, dataJson, vcode);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // A failed request is dropped; the language is checked again on the next
                // checkLexiconUpdates call.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // addRequest applies RequestManager's short timeout and three retries before queuing.
            RequestManager.getInstance().addRequest(jsonRequest);
        }
    }

    /**
     * Starts a facemap download when the app meets facemapClientMinVersion, the reply's
     * facemapFileVersion is above the bean's, and no download for that URL is active. Example:
     * bean version 3, reply version 4, min 100, app 105 gives a download to
     * libsDir/<abbreviation>.fm.
     */
    private static void checkFacemapUpdate(final LanBean lanBean, JSONObject jsonObject, int vcode) {
        // The space threshold is 5 + (1 << 20) = 1048581; when checkInternalSpace rejects it,
        // nothing else is checked.
        if (!StorageSpaceUtils.checkInternalSpace(5 + (1 << 20))) {
            return;
        }
        Log.i("checkFacemapUpdate", "--------------" + lanBean.abbreviation + "facemapClientMinVersion"
                + lanBean.facemapClientMinVersion + "------");
        Log.i("checkFacemapUpdate", "--------------" + jsonObject.toString() + "------");
        // -1 is the default passed for a missing key, so a reply without the key, or with -1,
        // skips the facemap.
        int facemapClientMinVersion = JsonUtil.getInt(jsonObject,
                "facemapClientMinVersion", -1);
        if (-1 == facemapClientMinVersion) {
            return;
        }
        if (vcode >= facemapClientMinVersion) {
            int newVersion = JsonUtil.getInt(jsonObject,
                    "facemapFileVersion", -1);
            if (-1 == newVersion) {
                return;
            }
            Log.i("checkFacemapUpdate", "--------------online_facemapFileVersion" + newVersion + "------");
            Log.i("checkFacemapUpdate", "--------------facemapFileVersion" + lanBean.facemapFileVersion + "------");
            if (lanBean.facemapFileVersion < newVersion) {

                String faceMapUrl = JsonUtil.getString(jsonObject,
                        "facemapFileUrl", null);
                DownloadManager2 downloader = DownloadManager2.getInstance();
                BaseCallBack downloadCallBack = downloader.getCallback(faceMapUrl);
                // A registered callback holding a Cancelable marks a download of this URL as
                // running, so nothing new starts; a callback whose Cancelable is null does not
                // block.
                Callback.Cancelable cancelable = downloadCallBack == null ? null : downloadCallBack.getCancelable();
                if (cancelable == null) {
                    // URL and target version are saved before downloading so
                    // EmojiDownloadCallBack.onSuccess can copy facemapNewVersion into
                    // facemapFileVersion and unregister by facemapFileUrl.
                    lanBean.facemapFileUrl = faceMapUrl;
                    lanBean.facemapNewVersion = newVersion;
                    lanBean.facemapClientMinVersion = facemapClientMinVersion;
                    DbManager2.getInstance().updateLanguage(lanBean);
                    EmojiDownloadCallBack emojiDownloadCallBack = new EmojiDownloadCallBack(BaseCallBack.FACEMAP, true);
                    // The callback reads the bean back from this user tag in onStarted.
                    emojiDownloadCallBack.setUserTag(lanBean);

                    cancelable = downloader
                            .download(
                                    faceMapUrl,
                                    ThemeManager2.getInstance().getLibsDir()
                                            + "/" + lanBean.abbreviation + ".fm",
                                    emojiDownloadCallBack);
                    // The Cancelable exists only after download returns, so it is set afterwards.
                    // The callback is registered only when one came back, which is what the lookup
                    // above finds in the next round.
                    emojiDownloadCallBack.setCancelable(cancelable);
                    emojiDownloadCallBack.addTempFileSize();
                    if (cancelable != null) {
                        downloader.addCallback(faceMapUrl, emojiDownloadCallBack);
                    }
                }
            }
        }
    }

    /**
     * Same flow as checkFacemapUpdate for the keyboard file, with threshold 4 + (1 << 20) =
     * 1048580, and it also stops on an empty keyboardFileUrl.
     */
    private static void checkKeyboardUpdate(LanBean lanBean, JSONObject jsonObject, int vcode) {
        if (!StorageSpaceUtils.checkInternalSpace(4 + (1 << 20))) {
            return;
        }
        int keyboardClientMinVersion = -1;
        keyboardClientMinVersion = JsonUtil.getInt(
                jsonObject, "keyboardClientMinVersion", -1);
        if (-1 == keyboardClientMinVersion) {
            return;
        }
        Log.i("checkKeyboardUpdate", "--------------" + "keyboardClientMinVersion" + String.valueOf(keyboardClientMinVersion) + "------");
        if (vcode >= keyboardClientMinVersion) {
            int keyboardNewVersion = JsonUtil.getInt(jsonObject,
                    "keyboardFileVersion", -1);
            if (-1 == keyboardNewVersion) {
                return;
            }
            Log.i("checkKeyboardUpdate", "--------------" + "keyboardFileNewVersion" + keyboardNewVersion + "------");
            Log.i("checkKeyboardUpdate", "--------------" + "keyboardFileVersion" + lanBean.keyboardFileVersion + "------");
            // Strictly newer only: equal versions do nothing.
            if (keyboardNewVersion > lanBean.keyboardFileVersion) {
                String keyboardUrl = JsonUtil.getString(jsonObject,
                        "keyboardFileUrl", null);
                if (TextUtils.isEmpty(keyboardUrl))
                    return;
                DownloadManager2 downloader = DownloadManager2.getInstance();
                BaseCallBack downloadCallBack = downloader.getCallback(keyboardUrl);
                Callback.Cancelable cancelable = downloadCallBack == null ? null : downloadCallBack.getCancelable();
                if (cancelable == null) {
                    lanBean.keyboardFileUrl = keyboardUrl;
                    lanBean.keyboardFileNewVersion = keyboardNewVersion;
                    lanBean.keyboardClientMinVersion = keyboardClientMinVersion;
                    DbManager2.getInstance().updateLanguage(lanBean);
                    // getDataDir() is joined to the file name with no separator added.
                    String localFilePath = ThemeManager2.getInstance().getDataDir() + lanBean.abbreviation + "_theme.q";
                    KeyboardDownloadCallBack keyboardDownloadCallBack = new KeyboardDownloadCallBack(BaseCallBack.KEYBOARD, true);
                    keyboardDownloadCallBack.setUserTag(lanBean);
                    cancelable = downloader.download(keyboardUrl, localFilePath, keyboardDownloadCallBack);
                    keyboardDownloadCallBack.setCancelable(cancelable);
                    keyboardDownloadCallBack.addTempFileSize();
                    if (cancelable != null) {
                        downloader.addCallback(keyboardUrl, keyboardDownloadCallBack);
                    }
                }
            }
        }
    }

    /**
     * Handles the wordlib. On WiFi it downloads directly; otherwise it saves the pending version
     * and shows at most one notification per round.
     */
    private static void checkWordLibUpdate(LanBean lanBean, JSONObject jsonObject, int vcode) {
        final Context context = HitapApp.initConfig();
        // The space threshold is 5 * (1 << 20) + 3 = 5242883.
        if (!StorageSpaceUtils.checkInternalSpace(5 * (1 << 20) + 3)) {
            return;
        }
        int wordlibClientMinVersion = JsonUtil
                .getInt(jsonObject, "wordlibClientMinVersion", -1);
        if (-1 == wordlibClientMinVersion) {
            return;
        }

        if (vcode >= wordlibClientMinVersion) {
            int wordlibNewVersion = -1;
            wordlibNewVersion = JsonUtil.getInt(jsonObject,
                    "wordlibFileVersion", -1);
            Log.i("checkWordLibUpdate", "--------------" + lanBean.abbreviation + "===" + "wordlibFileNewVersion==" + wordlibNewVersion + "------");
            Log.i("checkWordLibUpdate", "--------------" + "wordlibFileVersion==" + lanBean.wordlibFileVersion + "------");
            if (-1 == wordlibNewVersion) {
                return;
            }
            // These fields change in memory even when no update follows; they reach the database
            // only if the update branch below saves the bean.
            lanBean.x86WordlibFileUrl = JsonUtil.getString(jsonObject, "x86WordlibFileUrl", null);
            String wordLibLink = JsonUtil.getString(jsonObject, "wordlibFileUrl", null);
            lanBean.wordlibFileUrl = wordLibLink;
            // Three conditions must hold: a non-empty link, a strictly newer version and a state
            // other than DOWNLOADING. Example: stored 3, reply 4, state FAILURE gives an update;
            // state DOWNLOADING skips.
            if (!TextUtils.isEmpty(wordLibLink)
                    && wordlibNewVersion > lanBean.wordlibFileVersion && lanBean.wordlibState != LanBean.DOWNLOADING) {
                lanBean.isSelfNoLexicon = false;
                lanBean.wordlibClientMinVersion = wordlibClientMinVersion;
                // WordLibDownloadCallBack.onSuccess later compares newWordLibVersion with
                // wordlibFileVersion.
                lanBean.newWordLibVersion = wordlibNewVersion;
                lanBean.showName = JsonUtil.getString(jsonObject,
                        "showName", "");
                // Saved before the WiFi branch, so the off-WiFi path still records the pending
                // version.
                DbManager2.getInstance().updateLanguage(lanBean);
                if (NetworkUtils.isWifiConnected()) {
                    DownloadManager2 downloader = DownloadManager2.getInstance();
                    BaseCallBack downloadCallBack = downloader.getCallback(wordLibLink);
                    Callback.Cancelable cancelable = downloadCallBack == null ? null : downloadCallBack.getCancelable();
                    if (cancelable == null) {
                        // INQUEUE does not stop the version check in a later round, because that
                        // check skips only DOWNLOADING. The callback lookup above is what prevents
                        // a second download.
                        lanBean.wordlibState = LanBean.INQUEUE;
                        DbManager2.getInstance().updateLanguage(lanBean);
                        // The ".exe" suffix marks a temporary file.
                        // WordLibDownloadCallBack.onSuccess strips ".exe" from the path to get the
                        // final name and moves the file there.
                        String tempFilePath = ThemeManager2.getInstance().getLibsDir() + File.separator
                                + ThemeManager2.getLayoutFileKey(lanBean.abbreviation, ".exe");
                        // The Context constructor sets type WORDLIB and the context that onSuccess
                        // needs for its notification.
                        WordLibDownloadCallBack wordLibDownloadCallBack = new WordLibDownloadCallBack(context, true);
                        wordLibDownloadCallBack.setUserTag(lanBean);
                        cancelable = downloader
                                .download(wordLibLink, tempFilePath,
                                        wordLibDownloadCallBack);
                        wordLibDownloadCallBack.setCancelable(cancelable);
                        wordLibDownloadCallBack.addTempFileSize();
                        if (cancelable != null) {
                            downloader.addCallback(wordLibLink, wordLibDownloadCallBack);
                        }
                    }

                } else {
                    // Only the first language in a round that needs a new wordlib off WiFi gets a
                    // notification. Later ones return here with their pending version already
                    // saved.
                    if (notificationShown) {
                        return;
                    }
                    notificationShown = true;
                    Intent notificationIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());
                    // The launch intent carries the extras goWhere, downloadlexicon and noticeType
                    // for the launched activity to read.
                    notificationIntent.putExtra("goWhere", "goToLan");
                    notificationIntent.putExtra("downloadlexicon", lanBean.abbreviation);
                    notificationIntent.putExtra("noticeType", "3");
                    // With request code 2 and FLAG_UPDATE_CURRENT, an existing matching
                    // PendingIntent is reused and its extras are replaced by these.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Passes 2 and the same PendingIntent setup as the download-finished
                    // notification in WordLibDownloadCallBack.
                    NotificationUtil.showTextNotification(context, 2, context.getString(R.string.app_name),
                            context.getString(com.hitap.inputmethod.R.string.has_new_lexicon, lanBean.showName), contentIntent);
                    NotificationStat.getInstance().recordNotification("3", "0");
                }

            }
        }

    }

    /**
     * Completion handler for facemap downloads; the bean comes from the user tag set before the
     * download started.
     */
    private static class EmojiDownloadCallBack extends BaseCallBack<File> {

        private LanBean lanBean;


        public EmojiDownloadCallBack(int taskType, boolean inner) {
            super(taskType, inner);
        }


        @Override
        public void onStarted() {
            super.onStarted();
            // Read here rather than in the constructor, because setUserTag is called after
            // construction. onSuccess and onError rely on onStarted having set it.
            lanBean = (LanBean) getUserTag();
        }


        @Override
        public void onSuccess(File result) {
            super.onSuccess(result);
            // Unregistering by URL lets a later round start a new download of this URL.
            DownloadManager2.getInstance().removeCallback(lanBean.facemapFileUrl);
            lanBean.facemapFileVersion = lanBean.facemapNewVersion;
            DbManager2.getInstance().updateLanguage(lanBean);
            DownloadedLanEvent event = new DownloadedLanEvent();
            event.lan = lanBean.abbreviation;
            event.updateWordLib = true;
            event.tag = "emoji";
            // Sticky, so a subscriber that registers later still receives the latest
            // DownloadedLanEvent.
            EventBus.getDefault().postSticky(event);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            LogUtils.d(TAG, "Emojidown failed");
            // Only unregisters the callback. facemapFileVersion stays below the server's, so the
            // next round tries again.
            DownloadManager2.getInstance().removeCallback(lanBean.facemapFileUrl);

        }
    }

    /**
     * Completion handler for keyboard downloads. It guards against a missing bean and passes the
     * file to ThemeManager2.installLanguageFromFile on a background task.
     */
    private static class KeyboardDownloadCallBack extends BaseCallBack<File> {

        private LanBean lanBean;

        public KeyboardDownloadCallBack(int taskType, boolean inner) {
            super(taskType, inner);
        }

        @Override
        public void onStarted() {
            super.onStarted();
            lanBean = (LanBean) getUserTag();
        }


        @Override
        public void onSuccess(File file) {
            super.onSuccess(file);
            // If onStarted did not set the bean, the handler ends here and the callback stays
            // registered.
            if (lanBean == null) {
                return;
            }
            DownloadManager2.getInstance().removeCallback(lanBean.keyboardFileUrl);
            final String path = file.getAbsolutePath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // The layout check and database update run inside the Callable handed to Task.callInBackground, not
            // inline in this callback.
            Task.callInBackground(new java.util.concurrent.Callable<Object>() {

                @Override
                public Object call() throws Exception {

                    // The version advances only when installLanguageFromFile accepts the file. A rejected file
                    // is kept and the old version stays.
                    if (ThemeManager2.getInstance().installLanguageFromFile(path, lanBean.abbreviation)) {
                        LogUtils.d(TAG, "down success");
                        // The downloaded file is deleted only after installLanguageFromFile
                        // accepts it.
                        new File(path).delete();
                        // Promotion happens on the background thread, so the save and the sticky
                        // event post also run there.
                        lanBean.keyboardFileVersion = lanBean.keyboardFileNewVersion;
                        DbManager2.getInstance().updateLanguage(lanBean);
                        DownloadedLanEvent event = new DownloadedLanEvent();
                        event.lan = lanBean.abbreviation;
                        event.updateKeyboard = true;
                        event.tag = "keyboard";
                        EventBus.getDefault().postSticky(event);
                    } else {
                        LogUtils.d(TAG, "down addLanguage failed");
                    }
                    return null;
                }
            });
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            LogUtils.d(TAG, "down failed");
            // Same null guard as onSuccess; without a bean there is no URL to unregister.
            if (lanBean == null) {
                return;
            }
            DownloadManager2.getInstance().removeCallback(lanBean.keyboardFileUrl);

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            super.onCancelled(cex);
        }
    }

    /**
     * Handles wordlib downloads. On success it moves the temporary file into place, reconciles the
     * version fields, saves the bean, posts a sticky event and shows a notification; on error it
     * marks the bean FAILURE.
     */
    public static class WordLibDownloadCallBack extends BaseCallBack<File> {

        /**
         * onSuccess dereferences this for the notification, and only the Context constructor sets
         * it.
         */
        private Context context;
        private LanBean lanBean;

        public WordLibDownloadCallBack(Context context, boolean inner) {
            // This constructor always uses type WORDLIB. context is set only here.
            this(BaseCallBack.WORDLIB, inner);
            this.context = context;
        }

        public WordLibDownloadCallBack(int taskType, boolean inner) {
            super(taskType, inner);
        }

        @Override
        public void onStarted() {
            super.onStarted();
            // onSuccess and onError both depend on this bean having been read back.
            lanBean = (LanBean) getUserTag();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            super.onLoading(total, current, isDownloading);
        }

        @Override
        public void onSuccess(File file) {
            super.onSuccess(file);
            DownloadManager2.getInstance().removeCallback(lanBean.wordlibFileUrl);
            final String filePath = file.getPath();
            // Example: ".../libs/key.exe" becomes ".../libs/key"; replace removes every ".exe" in
            // the path, not only the one at the end.
            String destinationPath = filePath.replace(".exe", "");
            ThemeManager2.getInstance().replaceFile(filePath, destinationPath);
            lanBean.wordlibState = LanBean.DOWNLOADED;
            // Reconciles versions. If new is below stored, new is raised to match (stored 6, new 5
            // gives new 6). If new is above stored, it is promoted and downloadWordlibSuccess is
            // set (stored 3, new 5 gives stored 5). Equal values leave both alone.
            if (lanBean.newWordLibVersion < lanBean.wordlibFileVersion) {
                lanBean.newWordLibVersion = lanBean.wordlibFileVersion;
            } else if (lanBean.newWordLibVersion > lanBean.wordlibFileVersion) {
                lanBean.downloadWordlibSuccess = true;
                lanBean.wordlibFileVersion = lanBean.newWordLibVersion;
            }
            // Progress is cleared on both success and error, so no stale values are saved.
            lanBean.max = 0;
            lanBean.progress = 0;
            DbManager2.getInstance().updateLanguage(lanBean);
            DownloadedLanEvent event = new DownloadedLanEvent();
            event.lan = lanBean.abbreviation;
            event.updateWordLib = true;
            event.tag = "wordlib";
            EventBus.getDefault().postSticky(event);
            // Of the two wordlib paths in checkWordLibUpdate, only the WiFi one starts these
            // downloads, so the text used is new_lexicon_in_wifi.
            Intent notificationIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            notificationIntent.putExtra("goWhere", "goToLan");
            notificationIntent.putExtra("noticeType", "3");
            PendingIntent contentIntent = PendingIntent.getActivity(context, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = context.getString(R.string.app_name);
            String content = context.getString(com.hitap.inputmethod.R.string.new_lexicon_in_wifi, lanBean.showName);
            NotificationUtil.showTextNotification(context, 2, title, content, contentIntent);
            NotificationStat.getInstance().recordNotification("3", "0");

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            LogUtils.d(TAG, "WordLibDown failed");
            DownloadManager2.getInstance().removeCallback(lanBean.wordlibFileUrl);
            // FAILURE differs from DOWNLOADING, so the next round's version check can start the
            // download again.
            lanBean.wordlibState = LanBean.FAILURE;
            lanBean.max = 0;
            lanBean.progress = 0;
            DbManager2.getInstance().updateLanguage(lanBean);

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            super.onCancelled(cex);
        }

    }
}
