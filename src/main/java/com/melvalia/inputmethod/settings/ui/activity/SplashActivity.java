/*
 * Shows a splash layout and makes sure write access to external storage is granted. It then opens
 * the recommend screen 1100 ms later, passing on the launching intent's extras, and finishes. If
 * the permission is refused, the splash finishes without navigating, and onDestroy drops any
 * delayed open still pending.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melvalia.inputmethod.imecontrol.permissions.PermissionRequestManager;
import com.melvalia.inputmethod.imecontrol.permissions.PermissionUtils;
import com.hitap.inputmethod.R;
import com.noahgame.gamesdk.c;

public class SplashActivity extends BaseActivity {
    private Handler delayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        c.a(this);

        // Shared by the granted callback and the already-granted path. The 1100 ms delay is posted
        // only once the permission is known to be held.
        Runnable navigate = new Runnable() {
            @Override
            public void run() {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openRecommend();
                    }
                }, 1100);
            }
        };

        if (!PermissionUtils.hasAllPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionRequestManager.getInstance(getApplicationContext()).requestPermissions(new PermissionRequestManager.PermissionCallback2() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        navigate.run();
                    } else {
                        finish();
                    }
                }
            }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            navigate.run();
        }
    }

    /**
     * The empty body means the base class's layout factory setup does not run for this screen.
     */
    @Override
    protected void installLayoutFactory() {

    }

    private void openRecommend() {
        Intent intent = new Intent(this, RecommendActivity.class);
        // putExtras(Intent) copies every extra from the launching intent, so routing data reaches
        // the recommend screen.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.splash_anim_in, R.anim.splash_anim_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        delayHandler.removeCallbacksAndMessages(null);
    }
}
