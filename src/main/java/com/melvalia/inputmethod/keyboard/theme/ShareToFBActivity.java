/*
 * Turns a theme's package name and logo URL, passed as intent extras, into a Facebook link share
 * that points at the theme's Play Store page. onCreate reads the extras and creates the share
 * dialog. onResume triggers the share. onActivityResult forwards results to the Facebook callback
 * manager. The activity finishes itself at the end of every share attempt, whether or not a dialog
 * was shown.
 */
package com.melvalia.inputmethod.keyboard.theme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.util.AppUtils;
import com.daldarel.adhub.R;

public class ShareToFBActivity extends BaseActivity {
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private ShareToFBActivity activity;
    private String themePackage;
    private String logoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = ShareToFBActivity.this;
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        themePackage = getIntent().getStringExtra("themePackageName");
        logoUrl = getIntent().getStringExtra("themeLogoUrl");
        // An empty or missing logo extra falls back to a fixed default image URL, so the link
        // preview always has an image.
        if (TextUtils.isEmpty(logoUrl)) {
            logoUrl = "http://res.themeshare.example/img/logo.png";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume. Because shareToFacebook ends with finish(), the activity
        // closes after the first attempt.
        shareToFacebook();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void shareToFacebook() {
        // The literal string "null" is rejected the same way as an empty or missing package name,
        // and only a toast is shown.
        if (TextUtils.isEmpty(themePackage) || themePackage.equalsIgnoreCase("null")) {
            ToastUtils2.showToast(activity, com.hitap.inputmethod.R.string.my_theme_can_not_share);
        } else {
            String storeUrl = "https://play.google.com/store/apps/details?id=" + themePackage;
            String appName = activity.getResources().getString(R.string.app_name);
            // Sharing is attempted only when the Facebook app package is installed. If canShow
            // returns false, no dialog and no toast appear.
            if (AppUtils.isAppInstalled(activity, "com.facebook.katana")) {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(appName)
                            .setContentDescription(" " + getString(com.hitap.inputmethod.R.string.share_facebook_appdes))
                            .setContentUrl(Uri.parse(storeUrl))
                            .setImageUrl(Uri.parse(logoUrl))
                            .build();

                    shareDialog.show(linkContent);
                }
            } else {
                ToastUtils2.showToast(activity, com.hitap.inputmethod.R.string.no_facebook_app);
            }

        }
        finish();
    }
}
