/*
 * Common base for the settings screens. It installs a font-applying layout factory, tints the
 * status bar whenever content is set, and runs analytics and statistics hooks on resume and pause;
 * subclasses can override installLayoutFactory or applyStatusBarStyle to change those steps.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melvalia.inputmethod.analytics.AdjustHelper;
import com.melvalia.inputmethod.stats2.LaunchStatistics;
import com.melvalia.inputmethod.stats3.StatsScheduler;
import com.melvalia.inputmethod.stats.DailyStatsChecker;
import com.melvalia.inputmethod.ui.FontLayoutFactroy;
import com.melvalia.inputmethod.util.StatusBarUtils;
import com.hitap.inputmethod.R;

@SuppressLint("SdCardPath")
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the AppCompat delegate installs its own factory
        // there and a LayoutInflater accepts only one factory.
        installLayoutFactory();
        super.onCreate(savedInstanceState);
    }

    protected void installLayoutFactory() {
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new FontLayoutFactroy(getDelegate()));
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // Runs after the content is set, so every subclass gets the tint without calling it;
        // ChooseInputMethodTips overrides it as a no-op.
        applyStatusBarStyle();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyStatusBarStyle();
    }

    protected void applyStatusBarStyle() {
        int mAlpha = getResources().getInteger(R.integer.status_bar_alpha);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary),mAlpha);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdjustHelper.onResume();

        // Called on every resume of any subclass; StatsScheduler itself decides whether work is
        // due.
        StatsScheduler.runIfDue();

        // A call_source of 1 records recordLaunch(1, 1); any other value, including a missing
        // extra, which defaults to 0, records recordLaunch(1, 0). Each record is gated by its
        // DailyStatsChecker check.
        if (1 == getIntent().getIntExtra("call_source", 0)) {
            if (DailyStatsChecker.checkSettingsOpenedBySkinToday()) {
                LaunchStatistics.getInstance().recordLaunch(1, 1);
            }
        } else {
            if (DailyStatsChecker.checkSettingsOpenedByOtherToday()) {
                LaunchStatistics.getInstance().recordLaunch(1, 0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdjustHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
