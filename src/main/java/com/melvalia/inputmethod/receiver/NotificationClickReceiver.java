/*
 * Handles clicks routed through a broadcast. It unwraps the wrapped activity intent, records the
 * click with "1" (MyFirebaseMessagingService records shows with "0"), and starts the activity.
 */
package com.melvalia.inputmethod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvalia.inputmethod.stats2.NotificationStat;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intent or context is ignored.
        if (intent == null || context == null) {
            return;
        }
        // Only this custom action is handled; other actions are ignored.
        if ("notification_receiver_action".equals(intent.getAction())) {
            Intent realIntent = (Intent) intent.getParcelableExtra("realIntent");
            String noticeType = intent.getStringExtra("noticeType");
            // Nothing is recorded or launched when no wrapped intent is present.
            if (realIntent != null) {
                NotificationStat.getInstance().recordNotice(noticeType, "1");
                // Required because the activity is started from a receiver context, which has no
                // activity task of its own.
                realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(realIntent);
            }

        }
    }


}
