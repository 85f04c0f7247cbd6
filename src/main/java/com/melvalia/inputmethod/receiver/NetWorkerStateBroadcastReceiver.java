/*
 * On a connectivity broadcast, reads mobile and Wi-Fi connection state off the main thread. It
 * packs the two states into a FlagHolder and posts it through EventBus on the main thread. Mobile
 * state goes into locked and Wi-Fi state into dirty; a network type the device lacks leaves its
 * flag at FlagHolder's default.
 */
package com.melvalia.inputmethod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvalia.inputmethod.event.FlagHolder;
import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;

public class NetWorkerStateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The ConnectivityManager queries run in doInBackground on a worker thread, and
        // onPostExecute runs on the main thread.
        new AsyncTask<Void, Void, FlagHolder>() {
            @Override
            protected FlagHolder doInBackground(Void... voids) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                FlagHolder holder = new FlagHolder();
                // getNetworkInfo returns null for a network type the device does not have, so the
                // flag is left unset.
                if (mobile != null) {
                    holder.setLocked(mobile.isConnected());
                }
                if (wifi != null) {
                    holder.setDirty(wifi.isConnected());
                }
                return holder;
            }

            @Override
            protected void onPostExecute(FlagHolder flagHolder) {
                // Posted on the main thread, so subscribers without a thread mode see it there.
                EventBus.getDefault().post(flagHolder);
            }
        }.execute();
    }
}
