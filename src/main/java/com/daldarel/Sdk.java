package com.daldarel;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daldarel.util.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start of the ad code: loads the remote config defaults, fetches the remote values and tells the
 * registered listeners after each successful fetch.
 */
public class Sdk {
    private static final String TAG = "Sdk";

    /**
     * Client for the DaldaRel ad server. Nothing sets it, so that network stays out of the chain.
     */
    public static Object okHttpClient;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final List<RemoteFetchSuccess> fetchListeners = new ArrayList<>();

    public interface RemoteFetchSuccess {
        void fetch(FirebaseRemoteConfig mFirebaseRemoteConfig);
    }

    /**
     * @param xmlRes defaults file in the remote config format (defaultsMap of entry key/value)
     * @param debug  writes the plain log messages of the ad code
     */
    public static void init(Context context, int xmlRes, boolean debug) {
        Logger.debug = debug;
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(readDefaults(context, xmlRes));
        remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    Logger.log(Log.VERBOSE, TAG, "remote config fetch failed, defaults stay");
                    return;
                }
                remoteConfig.activateFetched();
                for (RemoteFetchSuccess listener : new ArrayList<>(fetchListeners)) {
                    listener.fetch(remoteConfig);
                }
            }
        });
    }

    public static void register(RemoteFetchSuccess listener) {
        fetchListeners.add(listener);
    }

    private static Map<String, Object> readDefaults(Context context, int xmlRes) {
        Map<String, Object> defaults = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText());
                    key = null;
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "cannot read remote config defaults: " + e);
        } finally {
            parser.close();
        }
        return defaults;
    }
}
