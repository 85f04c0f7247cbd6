/*
 * Turns incoming FCM data messages into system notifications. Two independent data keys are
 * handled, each holding a JSON string. "content" yields a plain text notification that opens a
 * news page URL. "hitap" is parsed into a NotificationBean, given a title fallback and a content
 * intent, then shown as a picture notification when an image downloads or as text otherwise. A
 * show is also recorded in NotificationStat. A notification payload, if present, is only logged.
 */
package com.melvalia.inputmethod.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.request.RequestManager;
import com.melvalia.inputmethod.settings.ui.bean.NotificationBean;
import com.melvalia.inputmethod.stats2.NotificationStat;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.NotificationUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hitap.inputmethod.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only data payloads drive notifications; a message with an empty data map falls straight
        // through to the notification-payload log.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.d(TAG, "Message data payload: hitap==" + remoteMessage.getData().get("hitap"));
            LogUtils.d(TAG, "Message data payload: version==" + remoteMessage.getData().get("version"));
            LogUtils.d(TAG, "Message data payload: content==" + remoteMessage.getData().get("content"));
            String params = remoteMessage.getData().get("content");
            String hitap = remoteMessage.getData().get("hitap");
            // Each key has its own try block, so a malformed "content" JSON is printed and the
            // "hitap" branch below still runs.
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    final String picUrl = jsonObject.optString("picUrl");
                    // getString throws JSONException when "title" or "url" is missing, which
                    // abandons this branch before any notification is built.
                    String title = jsonObject.getString("title");
                    String url = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                        Context context = HitapApp.initConfig();
                        // The id comes from a fixed key, so every web notification asks
                        // NotificationUtil for the same lookup.
                        int notificationId = NotificationUtil.getNotificationId("webNotification");
                        Intent intent = new Intent(context, VcNewsActivity.class);
                        intent.putExtra("vc_news_url", url);
                        intent.putExtra("noticeType", NotificationUtil.getNoticeSubtype(notificationId));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Using notificationId as the request code together with
                        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new
                        // extras, so the latest URL is opened.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationUtil.showTextNotification(context, notificationId, title, url, contentIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Independent of the "content" branch, so a message carrying both keys can post two
            // notifications.
            if (!TextUtils.isEmpty(hitap)) {
                try {
                    final Context context = HitapApp.initConfig();
                    JSONObject jsonObject = new JSONObject(hitap);
                    NotificationBean notificationBean = new NotificationBean();
                    // All five fields are read with getString, so a missing one aborts the branch
                    // before anything is shown or recorded.
                    notificationBean.code = jsonObject.getString("code");
                    notificationBean.content = jsonObject.getString("content");
                    notificationBean.resource = jsonObject.getString("resource");
                    notificationBean.showPicUrl = jsonObject.getString("showPicUrl");
                    notificationBean.title = jsonObject.getString("title");
                    String titlestr = notificationBean.title;
                    // org.json returns the text "null" for a JSON null, so both an empty title and
                    // a JSON null title fall back to the app name resource.
                    if (TextUtils.isEmpty(titlestr) || titlestr.equals("null")) {
                        titlestr = HitapApp.initConfig().getString(R.string.app_name);
                    }
                    final String showPicUrl = notificationBean.showPicUrl;
                    final String title = TextUtils.isEmpty(titlestr) || titlestr.equals("null") ? HitapApp.initConfig().getString(R.string.app_name) : titlestr;
                    final int notificationId = NotificationUtil.getNotificationId(notificationBean.code);
                    // When no content intent can be built, the method returns at the null check
                    // below, so neither a notification nor a show statistic is produced.
                    PendingIntent pendingIntent = NotificationUtil.buildContentIntent(true, notificationBean);
                    // Normalises an empty content to "", so the notification body is never null.
                    final String messageBody = TextUtils.isEmpty(notificationBean.content) ? "" : notificationBean.content;
                    final PendingIntent contentIntent = pendingIntent;
                    if (pendingIntent == null) {
                        return;
                    }
                    // With a picture URL, the notification is posted later from the Volley
                    // callbacks: a decoded bitmap gives the big-picture style, while a null bitmap
                    // or a request error falls back to text.
                    if (!TextUtils.isEmpty(showPicUrl)) {
                        // Width and height of 0 ask Volley not to scale the image, and RGB_565
                        // decodes it at two bytes per pixel.
                        ImageRequest imageRequest = new ImageRequest(showPicUrl,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap bitmap) {
                                        if (bitmap != null) {
                                            NotificationUtil.showBigPictureNotification(context, notificationId, title, messageBody, bitmap, contentIntent);
                                        } else {
                                            NotificationUtil.showTextNotification(context, notificationId, title, messageBody, contentIntent);
                                        }
                                    }
                                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                NotificationUtil.showTextNotification(context, notificationId, title, messageBody, contentIntent);
                            }
                        });
                        // Only enqueues the download, so in the picture case the statistic below
                        // is recorded before the notification actually appears.
                        RequestManager.getInstance().addRequest(imageRequest);
                    } else {
                        NotificationUtil.showTextNotification(context, notificationId, title, messageBody, contentIntent);
                    }
                    // A show is counted with "0" only when the id maps to a non-empty subtype;
                    // NotificationClickReceiver records the matching click with "1".
                    String noticeType = NotificationUtil.getNoticeSubtype(notificationId);
                    if (!"".equals(noticeType)) {
                        NotificationStat.getInstance().recordNotice(noticeType, "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification payload is logged but not otherwise handled.
            LogUtils.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private String newsPackage = "com.vc.vcnews";
    private String browserPackage = "com.vc.browser";


}
