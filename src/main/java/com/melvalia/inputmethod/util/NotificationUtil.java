/*
 * Posts system notifications and builds what happens when they are tapped. getNotificationId maps
 * a server notice code to a numeric id. That id serves as the notification id, the PendingIntent
 * request code and the key for getNoticeType or getNoticeSubtype, which give the stat type string
 * attached to the tap intent. buildContentIntent then either opens the app's own launch activity
 * with a destination extra, or wraps an outside intent in a broadcast. Each show method cancels
 * the id before notifying, so a new notice replaces the old one.
 */
package com.melvalia.inputmethod.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.ui.bean.NotificationBean;
import com.melvalia.inputmethod.stats2.NotificationStat;
import com.hitap.inputmethod.R;

public class NotificationUtil {
    public static void cancelNotification(Context context, int notifyId){
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.cancel(notifyId);
    }

    public static void showUpdateNotification(Context context, PendingIntent contentIntent) {
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 3 is used both here and in notify, so a repeated update notice replaces the
        // previous one.
        notificationMgr.cancel(3);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.has_new_hitap))
                .setContentText(context.getString(R.string.notify_update_description))
                .setTicker(context.getString(R.string.has_new_hitap))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.logo_s)
                .setContentIntent(contentIntent);
        Notification notification = builder.build();
        notificationMgr.notify(3, notification);
        // Records a stat event each time the update notice is shown.
        NotificationStat.getInstance().record("4", "0");
    }

    public static void showTextNotification(Context context, int notifyId, String title, String text, PendingIntent contentIntent){
        // BigTextStyle shows the whole text when the notification is expanded; the collapsed view
        // shows the single-line content text.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(text);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setSmallIcon(R.drawable.logo_s)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setStyle(style);

        // Id 6 gets sound and lights but no vibration; every other id uses all defaults: sound,
        // vibration and lights.
        if(notifyId == 6){
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }else{
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        Notification notification = builder.build();

        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.cancel(notifyId);
        notificationMgr.notify(notifyId, notification);
    }

    public static  void showBigPictureNotification(Context context, int notifyId,
                                                    String title, String text,
                                                    Bitmap bigPicture, PendingIntent contentIntent){

        // The summary text appears under the picture when the notification is expanded; the plain
        // content text is used when it is collapsed.
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigPicture(bigPicture);
        style.setBigContentTitle(title);
        style.setSummaryText(text);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.logo_s)
                .setWhen(System.currentTimeMillis())
                .setStyle(style)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first makes the notify below post a fresh notification rather than update the
        // one already under this id.
        notificationManager.cancel(notifyId);
        notificationManager.notify(notifyId, notification);
    }


    /**
     * Unknown codes yield -1; buildContentIntent then returns null, since its own switch has no
     * case for them.
     */
    public static int getNotificationId(String noticeCode) {
        int noticeId = -1;

        switch (noticeCode) {
            case "noUseForLongTime":
                noticeId = 4;
                break;
            case "audioNotification":
                noticeId = 10;
                break;
            case "fontNotification":
                noticeId = 11;
                break;
            case "fbNotification":
                noticeId = 7;
                break;
            case "googlePlayNotification":
                noticeId = 8;
                break;
            case "webNotification":
                noticeId = 9;
                break;
        }

        return noticeId;
    }

    /**
     * Builds the content intent of a notification, wrapped for stats where needed.
     * @param useSubtype 是否使用详细分类
     */
    public static PendingIntent buildContentIntent(boolean useSubtype, NotificationBean noticeBean) {
        // Returns null for a null bean or an unknown code. It also returns null when the chosen
        // target cannot be built, such as when there is no browser or no launch intent.
        if (noticeBean == null) {
            return null;
        }
        // Example: "fontNotification" gives id 11 and stat type "10", or "17" with useSubtype; the
        // id is also the request code.
        int id = getNotificationId(noticeBean.code);

        String noticeType;
        if (useSubtype) {
            noticeType = getNoticeSubtype(id);
        } else {
            noticeType = getNoticeType(id);
        }

        PendingIntent contentIntent = null;

        // Theme, sound and font notices open the app itself with a destination extra. Web,
        // Facebook and Play notices go through a broadcast that wraps an outside intent.
        switch (noticeBean.code) {

            case "noUseForLongTime":
                // Go to Theme store Page
                contentIntent = createActivityIntent("justGoThemeStore", noticeType, id);
                break;



            case "audioNotification":
                // Go to audio keys category
                contentIntent = createActivityIntent("goSoundStore", noticeType, id);
                break;



            case "fontNotification":
                // Go to font
                contentIntent = createActivityIntent("goToFont", noticeType, id);
                break;



            case "webNotification":
                // show web page
                if (AppUtils.hasBrowser(HitapApp.initConfig())) {
                    contentIntent = createBroadcastIntent(noticeType, id,
                            AppUtils.buildUrlViewIntent(
                                    HitapApp.initConfig(), noticeBean.resource));
                }
                break;


		case "fbNotification":
			// show FB page
			if (AppUtils.hasBrowser(HitapApp.initConfig())) {
				contentIntent = createBroadcastIntent(
						noticeType, id, AppUtils.buildFacebookIntent());
			}
			break;

		case "googlePlayNotification":
			// show GooglePlay page
			String pkg = null;
			// The package is the text after the first '='. For "details?id=com.example" that is
			// "com.example". A resource without '=' is kept whole, because indexOf gives -1 and
			// the start becomes 0.
			if (noticeBean.resource != null) {
				pkg = noticeBean.resource.substring(noticeBean.resource
						.indexOf('=') + 1);
			}
			// Prefers the store app for the package; otherwise it falls back to opening the full
			// resource URL in a browser.
			if (AppUtils.isGooglePlayInstalled(HitapApp.initConfig())) {
				contentIntent = createBroadcastIntent(
						noticeType, id, AppUtils.buildMarketIntent(
								HitapApp.initConfig(), pkg));

			} else if (AppUtils.hasBrowser(HitapApp.initConfig())) {
				contentIntent = createBroadcastIntent(
						noticeType, id, AppUtils.buildUrlViewIntent(
								HitapApp.initConfig(), noticeBean.resource));

			}
			break;

        default:
            break;
        }
        return contentIntent;
    }



    /**
     * Wraps the target intent instead of firing it: the broadcast carries the target under
     * "realIntent" and the stat type under "noticeType". A null target yields null.
     */
    private static PendingIntent createBroadcastIntent(
            String noticeType, int requestCode, Intent realIntent) {
        if (realIntent == null) {
            return null;
        }
        HitapApp app = HitapApp.initConfig();
        Intent intent = new Intent("notification_receiver_action");
        intent.putExtra("realIntent", realIntent);
        intent.putExtra("noticeType", noticeType);
        // FLAG_UPDATE_CURRENT, with the notice id as request code, means a later notice of the
        // same kind reuses this PendingIntent with its extras replaced.
        PendingIntent pi = PendingIntent.getBroadcast(app, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        return pi;
    }

    /**
     * Starts from the package's own launch intent and adds the destination under "goWhere" along
     * with the stat type. Returns null when the package has no launch activity.
     */
    public static PendingIntent createActivityIntent(String action, String noticeType, int requestCode) {
        Context context = HitapApp.initConfig();
        Intent intent = null;
        PendingIntent pi = null;

        String pkg = context.getPackageName();

        intent = context.getPackageManager().getLaunchIntentForPackage(pkg);

        if (intent != null) {
            intent.putExtra("goWhere", action);
            intent.putExtra("noticeType", noticeType);
            pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pi;
    }

    /**
     * Maps a notification id to its stat type string. Ids 5 and 6 share "1", and any id outside 1
     * to 11, including -1, gives an empty string.
     */
    public static String getNoticeType(int noticeType) {
        switch (noticeType) {
            case 1:
                return "2";
            case 2:
                return "3";
            case 3:
                return "4";
            case 4:
                return "5";
            case 5:
            case 6:
                return "1";
            case 7:
                return "6";
            case 8:
                return "7";
            case 9:
                return "8";
            case 10:
                return "9";
            case 11:
                return "10";

            default:
                break;
        }

        return "";
    }

    /**
     * Finer stat types exist only for the ids that notice codes map to, 4 and 7 to 11; all other
     * ids give an empty string.
     */
    public static String getNoticeSubtype(int noticeType) {
        switch (noticeType) {
            case 4:
                return "12";
            case 7:
                return "13";
            case 8:
                return "14";
            case 9:
                return "15";
            case 10:
                return "16";
            case 11:
                return "17";
            default:
                break;
        }

        return "";
    }
}
