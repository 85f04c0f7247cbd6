/*
 * Sets up the remote-config SDK and the ad hub with an activity, then registers a listener on the
 * shared interstitial fetcher so an ad is shown the moment it finishes loading. A lazily created
 * singleton keeps the chosen application id and the fetcher between these two calls.
 */
package com.melvalia.inputmethod;

import android.app.Activity;
import android.text.TextUtils;

import com.hitap.inputmethod.R;
import com.daldarel.Sdk;
import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.AdLoadListener;
import com.daldarel.adhub.InterstitialAdFetcher;

public class InterstitialAdManager {

    private static InterstitialAdManager instance;
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    private String unityAppId;
    private InterstitialAdFetcher fetcher;

    private InterstitialAdManager() {}

    public void init(Activity activity) {
        Sdk.init(activity, R.xml.remote_config,false);
        // The application id depends on the running package name: the main package gets one id and
        // any other package gets the alternate id.
        if (TextUtils.equals("com.hitap.inputmethod", activity.getPackageName())) {
            unityAppId = "YOUR_UNITY_APP_ID";
        } else {
            unityAppId = "YOUR_UNITY_APP_ID_ALT";
        }

        //initialize AdHub
        AdHub.UnityInitConfig initConfig = new AdHub.UnityInitConfig();
        initConfig.activity = activity;
        initConfig.test = false;
        initConfig.unityApplicationId = unityAppId;
        String interstitialUrl = "http://adx.daldarel.com/apidomain/apiStaticUrl/VideoAdForGame";
        // Both the ad hub's own source and the video ad source use the same interstitial endpoint,
        // and test mode is off in the config built above.
        AdHub.getSingletonBuilder(activity).
                setUnityConfig(initConfig).
                setDaldaRelAdSource(interstitialUrl).
                setVideoAdSource(interstitialUrl).
                build();
    }

    public void loadInterstitial() {
        fetcher = InterstitialAdFetcher.get();
        fetcher.setAdLoadListener(new AdLoadListener() {
            @Override
            public void onLoaded() {
                // The ad is shown as soon as it loads; onError is empty, so a failed load shows
                // nothing and is not retried here.
                fetcher.showImmediately();
            }

            @Override
            public void onError() {
            }
        });
    }
}
