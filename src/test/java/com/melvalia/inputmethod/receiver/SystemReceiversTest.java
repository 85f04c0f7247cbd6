/*
 * Robolectric tests that system broadcasts reach the app's receivers. A connectivity change posts
 * a FlagHolder on the default EventBus, which this test instance subscribes to itself. An
 * input-method change resolves to InputMethodChangeReceiver. A DownloadReceiver for "font" marks
 * the download complete only for the id saved under download_id_font, and is then no longer
 * registered.
 */
package com.melvalia.inputmethod.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melvalia.inputmethod.download.DownloadTracker;
import com.melvalia.inputmethod.event.FlagHolder;
import com.melvalia.inputmethod.keyboard.downloadslide.DownloadReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {

    /**
     * volatile because the poll loop reads it while the subscriber method writes it on whatever
     * thread posts the event, which need not be the test thread.
     */
    private volatile FlagHolder networkState;

    /**
     * EventBus's default thread mode calls this on the posting thread.
     */
    @Subscribe
    public void onNetworkState(FlagHolder state) {
        networkState = state;
    }

    @Test
    public void networkChangePostsWhichNetworksAreConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi connected and mobile disconnected; the posted holder's two flags are checked
        // against this mix.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // Registered before the broadcast so the event cannot be missed, and unregistered in
        // finally so the bus does not keep delivering to this instance after the test.
        EventBus.getDefault().register(this);
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Polls for up to 60 s, draining the main looper and sleeping 20 ms each round, so
            // posts from other threads get the chance to land.
            long deadline = System.currentTimeMillis() + 60000;
            while (networkState == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertNotNull(networkState);
        assertTrue(networkState.isDirty());
        assertFalse(networkState.isLocked());
    }

    @Test
    public void inputMethodChangeReachesItsReceiver() {
        Intent intent = new Intent(Intent.ACTION_INPUT_METHOD_CHANGED);
        boolean declared = false;
        // Checks that the receiver is resolved for this action, so the broadcast below is known to
        // reach it.
        for (android.content.BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            declared |= receiver instanceof InputMethodChangeReceiver;
        }
        assertTrue(declared);

        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Nothing is asserted after delivery; the test passes as long as handling the broadcast
        // raises nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishedDownloadIsTrackedOnceItsIdMatches() {
        Application app = RuntimeEnvironment.getApplication();
        // 42 is the id the "font" receiver must match; it is committed synchronously so the
        // receiver reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("download_id_font", 42L).commit();
        DownloadReceiver receiver = new DownloadReceiver("font");
        app.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Id 41 does not match, so the tracker must still report the download incomplete.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 41L));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DownloadTracker.getInstance().isDownloadComplete("font"));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 42L));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadTracker.getInstance().isDownloadComplete("font"));
        // After the matching id the receiver is gone, so no receiver remains for the completion
        // action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }
}
