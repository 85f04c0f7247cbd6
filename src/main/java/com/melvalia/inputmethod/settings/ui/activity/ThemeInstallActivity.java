/*
 * Screen without a layout that routes a theme-install launch. It records a launch statistic at
 * most once per calendar day. It then forwards its own intent, extras included, to the theme store
 * in the settings activity when the input method is both enabled and the default, or to the
 * recommend screen otherwise, and finishes.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melvalia.inputmethod.preferences.StatsProperties;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.stats2.LaunchStatistics;
import com.melvalia.inputmethod.util.DateUtils;

public class ThemeInstallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //安装皮肤 每天上传一次
        String checkDateStr = StatsProperties.pref_install_skin_upload_check.getValue();
        String todayString = DateUtils.today();
        // Today is stored before the statistic is recorded, so a second launch on the same day
        // finds no change of day and skips it.
        if (DateUtils.isDifferentDay(todayString, checkDateStr)) {
            StatsProperties.pref_install_skin_upload_check.setValueAndApply(todayString);
            LaunchStatistics.getInstance().recordLaunch(2, 1);
        }

        if (InputMethodUtils.isImeEnabled(getApplicationContext()) && InputMethodUtils.isDefaultIme(getApplicationContext())) {
            //全开了,就去皮肤商店
            launchThemeStore();
            finish();
        } else {
            //去引导页面
            launchRecommend();
            finish();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    private void launchThemeStore() {
        // The launching intent is reused and retargeted with setClass, so its original extras
        // travel along with the added store tag and goWhere.
        Intent intent = getIntent();
        intent.putExtra("tag", "store");
        intent.putExtra("goWhere", "justGoThemeStore");
        intent.setClass(getApplicationContext(), HitapSettingsActivity.class);
        startActivity(intent);
    }

    private void launchRecommend() {
        Intent intent = getIntent();
        intent.setClass(getApplicationContext(), RecommendActivity.class);
        startActivity(intent);
    }
}
