package com.melvalia.inputmethod.keyboard.expression;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvalia.inputmethod.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the package names offered as share targets, in the order listed.
 */
public class ShareTargetManager {
    private List<String> shareTargets = new ArrayList<>();
    private static ShareTargetManager instance;

    private ShareTargetManager() {
        shareTargets.add("com.tencent.mobileqq");
        shareTargets.add("com.tencent.mm");
        shareTargets.add("jp.naver.line.android");
        shareTargets.add("com.facebook.orca");
        shareTargets.add("com.whatsapp");
        shareTargets.add("com.snapchat.android");
        shareTargets.add("com.android.mms");
        shareTargets.add("com.google.android.apps.messaging");
    }

    public static ShareTargetManager getInstance() {
        if (instance == null) {
            synchronized (ShareTargetManager.class) {
                if (instance == null) {
                    instance = new ShareTargetManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live list, so a change by any caller is seen by all.
     */
    public List<String> getShareTargets() {
        return shareTargets;
    }

    public void shareImage(Context context, String pkg , File sharedFile) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage(pkg);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
        // Needed when the context is not an Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (AppUtils.startActivitySafely(context, shareIntent, null)) {
            context.startActivity(shareIntent);
        }
    }
}
