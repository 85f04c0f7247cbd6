package com.melvalia.inputmethod.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.AppUtils;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class AdjustHelper {

    /**
     * Starts Adjust in production with a token chosen per build. Any failure is only printed, so
     * the app runs on without tracking.
     */
    public static void init() {
        try {
            Context context = HitapApp.initConfig();
            String token = context.getString(R.string.base_app_token);
            // The Indic check wins if both build checks are true; otherwise the base token stays.
            if (AppUtils.isIndicBuild()) {
                token = context.getString(R.string.india_app_token);
            } else if (AppUtils.isMiBuild()) {
                token = context.getString(R.string.mi_app_token);
            }
            AdjustConfig config = new AdjustConfig(context, token, AdjustConfig.ENVIRONMENT_PRODUCTION);
            String defaultTracker = getDefaultTracker();
            // An empty tracker is not passed on, so Adjust keeps its own default.
            if (!TextUtils.isEmpty(defaultTracker)) {
                config.setDefaultTracker(defaultTracker);
            }
            config.setLogLevel(LogLevel.DEBUG);
            Adjust.onCreate(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the tracker remembered in a marker file named "adjust_pre_tracker-<tracker>". The
     * first call writes that file from the build's resource, so later calls keep the same tracker
     * even if the build checks change.
     */
    public static String getDefaultTracker() {
        Context context = HitapApp.initConfig();
        String[] names = context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String fileName) {
                return fileName.startsWith("adjust_pre_tracker");
            }
        });
        String name = null;
        if (names != null) {
            for (String n : names) {
                if (!TextUtils.isEmpty(n)) {
                    name = n;
                    break;
                }
            }
        }
        String tracker = null;
        if (!TextUtils.isEmpty(name)) {
            // For "adjust_pre_tracker-abc" this gives "abc". A tracker containing a dash splits
            // into more than two parts and yields null.
            String[] parts = name.split("-");
            if (parts.length == 2) {
                tracker = parts[1];
            }
        } else {
            tracker = context.getString(R.string.base_app_tracker);
            if (AppUtils.isIndicBuild()) {
                tracker = context.getString(R.string.india_app_tracker);
            } else if (AppUtils.isMiBuild()) {
                tracker = context.getString(R.string.mi_app_tracker);
            }
            // If creating the file fails, the next call falls back to the resources again.
            try {
                new File(context.getFilesDir(), "adjust_pre_tracker-" + tracker).createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tracker;
    }

    public static void onResume() {
        try {
            Adjust.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause() {
        try {
            Adjust.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
