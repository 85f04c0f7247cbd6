/*
 * Sends a ThemeBanner tap on to its destination and then closes. onCreate reads the banner extra;
 * when showAd is set it finds the loading view and posts openTarget to the handler, and otherwise
 * it calls openTarget directly. openTarget stops the loading animation and opens
 * ThemeSpecialActivity when descUrl differs from the text "null"; otherwise it picks an opener by
 * goUrlType, then finishes. onResume runs openTarget once when pendingLaunch is set, and onDestroy
 * drops any runnable still posted.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.melvalia.inputmethod.settings.ui.bean.ThemeBanner;
import com.melvalia.inputmethod.settings.ui.widget.ThemeSpecialActivity;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.BackgroundExecutor2;
import com.hitap.inputmethod.R;

public class AdLoadingActivity extends BaseActivity {

    private static final String TAG = "AdLoadingActivity";

    private Context context;
    private Handler handler;
    private ThemeBanner banner;
    private View loadingView;
    /**
     * Cleared in onResume before openTarget runs, so each time the flag is set it triggers one
     * launch.
     */
    private boolean pendingLaunch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_layout);

        context = getApplicationContext();
        handler = new Handler();

        banner = (ThemeBanner) getIntent().getSerializableExtra("banner");
        if (banner == null) {
            finish();
            return;
        }
        if (banner.showAd) {
            // Only the ad path looks up this view; on the direct path it stays null and
            // hideLoadingView does nothing.
            loadingView = findViewById(R.id.iv_loding);
            openAfterAd();
        } else {
            openTarget();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLaunch) {
            pendingLaunch = false;
            openTarget();
        }
    }

    private void openTarget() {
        hideLoadingView();
        if (banner == null) {
            finish();
            return;
        }
        // The test is against the literal text "null", so a real Java null also passes and is
        // forwarded as the extra.
        if (!"null".equals(banner.descUrl)) {
            Intent i = new Intent(AdLoadingActivity.this, ThemeSpecialActivity.class);
            i.putExtra("themespeciallist", banner.descUrl);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            switch (banner.goUrlType) {
                case 1:
                    AppUtils.openFacebookPage(context, banner.goUrl);
                    break;
                case 2:
                    // This case returns without reaching finish when goUrl is null, leaving this
                    // activity open.
                    if (banner == null || banner.goUrl == null) {
                        return;
                    }
                    if (AppUtils.isGooglePlayInstalled(context)) {
                        String packageName = null;
                        if (banner.goUrl != null) {
                            // Everything after the first '=' is taken as the package name, e.g.
                            // "details?id=com.example.app" gives "com.example.app"; with no '=',
                            // indexOf returns -1 and the whole URL is used.
                            packageName = banner.goUrl.substring(banner.goUrl.indexOf('=') + 1);
                        }
                        AppUtils.openGooglePlay(AdLoadingActivity.this, packageName);
                    } else {
                        AppUtils.openUrl(context, banner.goUrl);
                    }
                    break;
                default:
                    AppUtils.openUrl(context, banner.goUrl);
                    break;
            }
        }
        // Reached by every branch except the null-goUrl return in case 2, so the activity does not
        // remain behind the opened target.
        finish();
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            AnimationDrawable backgroud = (AnimationDrawable) loadingView.getBackground();
            if (backgroud != null) {
                backgroud.stop();
            }

            loadingView.setVisibility(View.GONE);
        }
    }

    private void openAfterAd() {
        // Posting defers openTarget until after onCreate has returned instead of running it inside
        // onCreate.
        handler.post(new Runnable() {
            @Override
            public void run() {
                openTarget();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback and message, so a posted openTarget
            // can't run after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        cleanup();
        super.onDestroy();
    }

    private void cleanup() {
    }
}
