/*
 * Checks a server for a newer build of the app and downloads the package. requestUpgradeInfo sends
 * a Volley GET and hands the raw JSON to a callback. checkUpgrade parses that JSON, saves the
 * result to preferences, may post an update notification, and tells an UpdateListener the outcome.
 * download uses the system DownloadManager when the downloads provider is enabled and falls back
 * to the in-app DownloadManager2 otherwise. The in-app handle is kept in request so that cancel
 * can stop it.
 */
package com.melvalia.inputmethod.update;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.download.DownloadCallback;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.net.UrlBuilder;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.request.RequestManager;
import com.melvalia.inputmethod.settings.data.Callback2;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.settings.ui.bean.UpgradeResult;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.util.NotificationUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class UpdateManager {

    /**
     * Created lazily by the synchronized getInstance. The protected constructor still allows
     * subclasses.
     */
    private static UpdateManager instance;

    public static synchronized UpdateManager getInstance() {
        if(instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    protected UpdateManager() {
    }

    /**
     * Holds only the in-app download started by startDownload, and each new start replaces it. A
     * download queued in the system DownloadManager is never stored here.
     */
    private Callback.Cancelable request;


    public interface UpdateListener {
        void onUpgradeFound(UpgradeResult upgradeResult);

        void onUpgradeFailed(Throwable error);
    }


    /**
     * Builds the query from three values: the channel id, the current language (falling back to
     * "en" when empty), and the caller's package name. Passing null as the request body makes the
     * JsonObjectRequest a GET. Either outcome goes to the callback, and a null callback is
     * allowed.
     */
    public void requestUpgradeInfo(Context context, final Callback2<JSONObject> callback) {
        String url = ApiConfig.UPGRADE_URL;
        Map<String, String> params = new HashMap<>();
        String curLanguage = KeyboardProperties.CurLanguage.getValue();
        if (TextUtils.isEmpty(curLanguage)) {
            curLanguage = "en";
        }
        params.put("channelId", AppUtils.getChannelId(HitapApp.initConfig()));
        params.put("abbreviation",curLanguage);
        params.put("packageName", context.getPackageName());
        String reqUrl = UrlBuilder.build(url, params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
        RequestManager.getInstance().addRequest(jsonRequest);
    }

    /**
     * When the server returns a null body, the listener is never called.
     */
    public void checkUpgrade(final UpdateListener listener) {
        requestUpgradeInfo(HitapApp.initConfig(), new Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if(result!=null) {
                    HitapApp app = HitapApp.initConfig();
                    UpgradeResult upgradeResult = ResponseParser.parseUpgradeResult(result);
                    int versionCode = AppUtils.getVersionCode(app);
                    // A result counts as no upgrade unless it parsed, has a download URL and a
                    // higher versionCode than the installed one. For example, an installed 120
                    // against a served 121 goes on, while 120 against 120 stops here.
                    if (upgradeResult == null || TextUtils.isEmpty(upgradeResult.fileDownloadUrl) || upgradeResult.versionCode <= versionCode) {
                        DefaultProperties.pref_has_new_version.setValueAndApply(false);
                        if (listener != null) {
                            listener.onUpgradeFailed(new Throwable("no new version"));
                        }
                        return;
                    }
                    // The status is committed at once, the URL, name and description are set
                    // without committing, and has_new_version is then applied.
                    DefaultProperties.pref_apk_status.setValueAndCommit(upgradeResult.status);
                    DefaultProperties.pref_apk_url.setValueAndNoCommit(upgradeResult.fileDownloadUrl);
                    DefaultProperties.pref_apk_version_name.setValueAndNoCommit(upgradeResult.versionName);
                    DefaultProperties.pref_apk_update_conetent.setValueAndNoCommit(upgradeResult.description);
                    DefaultProperties.pref_has_new_version.setValueAndApply(true);
                    int apkVersion = upgradeResult.versionCode;
                    // lastApkVersion is read before it is overwritten below, so the comparison
                    // with the listener check uses the version announced previously.
                    int lastApkVersion = DefaultProperties.pref_last_apk_version.getValue();
                    String lastTipDate = DefaultProperties.pref_last_tip_date.getValue();
                    String today = DateUtils.today();
                    // Notifies when more than 3 days have passed since the last notice or the
                    // version is newer than the last one announced. For example, a last notice 4
                    // days ago always notifies, while one 2 days ago notifies only for a newer
                    // version. Either way both the version and today's date are saved.
                    if (DateUtils.daysBetween(lastTipDate, today) > 3 || apkVersion > lastApkVersion) {
                        DefaultProperties.pref_last_apk_version.setValueAndNoCommit(apkVersion);
                        DefaultProperties.pref_last_tip_date.setValueAndApply(today);
                        Intent intent = new Intent(app, HitapSettingsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putInt("update_channel", upgradeResult.status);
                        bundle.putString("update_url", upgradeResult.fileDownloadUrl);
                        intent.putExtras(bundle);
                        // setFlags replaces the flags set by addFlags above, so the intent ends up
                        // with only FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The fixed request code 3 with FLAG_UPDATE_CURRENT keeps a single pending
                        // intent for update notices, so each new notice updates its extras in
                        // place.
                        PendingIntent pendingIntent = PendingIntent.getActivity(app, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationUtil.showUpdateNotification(app, pendingIntent);
                    }
                    // Only a version newer than the last one announced counts as found. A version
                    // already announced before, even if newer than the installed build, is
                    // reported through onUpgradeFailed.
                    if(apkVersion > lastApkVersion && listener != null) {
                        listener.onUpgradeFound(upgradeResult);
                        return;
                    }
                    if (listener != null) {
                        listener.onUpgradeFailed(new Throwable("no new version"));
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onUpgradeFailed(error);
                }
            }
        });
    }



    /**
     * Returns the system DownloadManager id when the request is queued there. It returns -1 when
     * network or storage is unavailable, when the URL is empty, and whenever the in-app fallback
     * is used.
     */
    public long download(Context context, String url, String saveFileName, BaseCallBack<File> callback) {
        long downloadId = -1;
        if (!NetworkUtils.isNetworkAvailable()) {
            // Builds the network message dialog with create() and returns -1 without starting
            // anything.
            MessageDialog.MessageDialogBuilder builder=new MessageDialog.MessageDialogBuilder(context)
                    .setMessage(com.hitap.inputmethod.R.string.network_disable_tips)
                    .setCancelable(true);
            builder.setPositiveButton(com.hitap.inputmethod.R.string.cancel,new Runnable(){
                @Override
                public void run() {
                }
            });
            builder.create();
            return downloadId;
        }

        // Stops with -1 when external storage isn't mounted, after building a dialog in the same
        // way.
        if (!AppUtils.isExternalStorageMounted()) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context)
                    .setTitle(com.hitap.inputmethod.R.string.soft_update)
                    .setMessage(com.hitap.inputmethod.R.string.can_not_update)
                    .setPositiveButton(com.hitap.inputmethod.R.string.ok,new Runnable(){
                        @Override
                        public void run() {
                        }
                    });
            builder.create();
            return downloadId;
        }

        if (url == null || "".equals(url)) {
            return downloadId;
        }else{
            // Trims the URL and escapes inner spaces, so " a b.apk" becomes "a%20b.apk".
            url = url.trim().replaceAll(" ", "%20");
        }
        PackageManager pkManager = context.getPackageManager();
        // Reads the enabled state of the system downloads provider. Only the default and enabled
        // states allow the system path.
        int state = pkManager.getApplicationEnabledSetting("com.android.providers.downloads");
        // the system download provider is not usable, download in-app instead
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            startDownload(url, saveFileName, callback);
            // callback is dereferenced on this path, so a null callback fails here.
            callback.addTempFileSize();
        }else {
            try {
                // Deletes any earlier file with the same name in the public Downloads directory.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), saveFileName);
                if (file.exists()) {
                    file.delete();
                }
                Uri uri=Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // Allows mobile and Wi-Fi networks but blocks downloads while roaming.
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(false);

                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                // Derives the MIME type from the URL's extension, so a URL with no known extension
                // yields a null type.
                String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(url));
                request.setMimeType(mimeString);
                request.setShowRunningNotification(true);
                request.setVisibleInDownloadsUi(true);

                request.setDestinationInExternalPublicDir(AppConfig.DownloadPaths.downloadsDirName, saveFileName);
                DownloadManager manager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue is the last step in the try, so if anything before it throws, downloadId
                // stays -1 and the in-app download below takes over.
                downloadId = manager.enqueue(request);
            } catch (Exception e) {
                startDownload(url, saveFileName, callback);
                callback.addTempFileSize();
            }

        }
        return downloadId;
    }

    /**
     * AppConfig.DownloadPaths.downloadsPath is joined to the file name with no separator, so it
     * must end with one. For example, "/d/" plus "x.apk" gives "/d/x.apk". The directory is
     * created if missing, and a file already at that path is deleted first.
     */
    private void startDownload(String url, String saveFileName, DownloadCallback<File> callback) {
        DownloadManager2 manager = DownloadManager2.getInstance();
        String downloadPath = AppConfig.DownloadPaths.downloadsPath;
        File downloadDirFile = new File(downloadPath);
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        }
        File saveFile = new File(downloadPath +  saveFileName);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        // Overwrites any earlier handle, so cancel afterwards stops only this latest download.
        request = manager.download(url, saveFile.getAbsolutePath(), callback);
    }

    /**
     * Does nothing until an in-app download has started, and cancels only the most recent one.
     */
    public void cancel() {
        if(request!=null) {
            request.cancel();
        }
    }
}
