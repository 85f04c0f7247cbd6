/*
 * Walks the user through the two setup steps for this input method: first enabling it in the
 * system settings, then choosing it as the default in the system picker. onCreate reads the
 * routing extras and sets the title and buttons to match the current state, and the two buttons
 * start each step. Progress is found by polling through the shared handler. checkAndProceed
 * retries every 500 ms until the method is enabled. checkIsDefaultInputMethod retries every 300 ms
 * until it is the default, then opens the page chosen by goWhere and themeKey and finishes.
 * onDestroy clears every pending message, which ends both polling loops.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.melvalia.inputmethod.TaskQueue;
import com.melvalia.inputmethod.stats2.NotificationStat;
import com.melvalia.inputmethod.settings.ui.widget.ProgressDialog;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.NotificationUtil;
import bolts.Continuation;
import bolts.Task;
import com.hitap.inputmethod.R;

public class SettingSelectActivity extends BaseActivity implements View.OnClickListener {

    private Button firstButton, secondButton;
    private TextView titleView;

    /**
     * Routing extras read once in onCreate. Any of them is null when the launching intent lacks
     * it. They are copied onto the reorder intent in checkAndProceed and used by
     * openTargetActivity once setup is complete.
     */
    private String goWhere;
    private String noticeType;
    private String themeKey;
    private String downloadLexicon;

    /**
     * Message codes for the handler below. MSG_RELAUNCH reruns the enable check, MSG_UPDATE_TITLE
     * moves the screen to step two, and MSG_CHECK_DEFAULT reruns the default check.
     */
    private final int MSG_RELAUNCH = 0;
    private final int MSG_UPDATE_TITLE = 1;
    private final int MSG_CHECK_DEFAULT = 2;
    private ProgressDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RELAUNCH:
                    checkAndProceed();
                    break;
                // Arrives 100 ms after checkAndProceed asked for this page to come back to the
                // front. It sets up step two and opens the picker, which in turn starts the
                // default-check polling.
                case MSG_UPDATE_TITLE:
                    titleView.setText(R.string.select_inputmethod_title);
                    firstButton.setEnabled(false);
                    secondButton.setEnabled(true);
                    //打开输入法选择
                    chooseInputMethod();
                    break;
                case MSG_CHECK_DEFAULT:
                    checkIsDefaultInputMethod();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_select_activity);
        LogUtils.log("SettingSelectActivity", "onCreate");
        Intent intent = getIntent();
        goWhere = intent.getStringExtra("goWhere");
        noticeType = intent.getStringExtra("noticeType");
        themeKey = intent.getStringExtra("theme_key");
        downloadLexicon = intent.getStringExtra("downloadlexicon");

        titleView = (TextView) findViewById(R.id.setting_select_title_tv);

        firstButton = (Button) findViewById(R.id.setting_select_btn1);
        firstButton.setOnClickListener(this);
        secondButton = (Button) findViewById(R.id.setting_select_btn2);
        secondButton.setOnClickListener(this);

        // There are three states. If the method is not enabled, only step one is offered. If it is
        // enabled but not the default, step two is offered and the picker opens at once. If it is
        // already the default, both buttons are disabled. Only the middle case starts a polling
        // loop here, through chooseInputMethod.
        if (!InputMethodUtils.isImeEnabled(getApplicationContext())) {
            firstButton.setEnabled(true);
            secondButton.setEnabled(false);
            titleView.setText(R.string.active_inputmethod_title);
        } else if (InputMethodUtils.isImeEnabled(getApplicationContext()) && !InputMethodUtils.isDefaultIme(getApplicationContext())) {
            firstButton.setEnabled(false);
            secondButton.setEnabled(true);
            titleView.setText(R.string.select_inputmethod_title);
            //打开输入法选择
            chooseInputMethod();
        } else if (InputMethodUtils.isDefaultIme(getApplicationContext())) {
            //激活和选择全部完成
            firstButton.setEnabled(false);
            secondButton.setEnabled(false);
        }
    }

    /**
     * Starts the activity named by the caller extra when that name resolves to an Activity
     * subclass; otherwise it starts the settings activity. A name that resolves to a class that is
     * not an Activity falls back to settings. A name that does not resolve makes Class.forName
     * throw before startActivity, so nothing is started and only the stack trace is printed.
     */
    private void startCallerActivity() {
        try {
            String caller = getIntent().getStringExtra("caller");
            Class<?> launchedClass = HitapSettingsActivity.class;
            if (!TextUtils.isEmpty(caller) && Activity.class.isAssignableFrom(Class.forName(caller))) {
                launchedClass = Class.forName(caller);
            }
            startActivity(new Intent(this, launchedClass));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_select_btn1:
                openInputMethodSettings();
                break;
            case R.id.setting_select_btn2:
                chooseInputMethod();
                break;
        }
    }

    /**
     * 选择输入法，选中本输入法之后离开页面
     */
    private void chooseInputMethod() {
        LogUtils.log("SettingSelectActivity", "chooseInputmethod");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showInputMethodPicker();

        // Dropping any queued check before starting a new one keeps a single MSG_CHECK_DEFAULT
        // chain alive when the picker is opened several times, for example when the second button
        // is tapped twice.
        handler.removeMessages(MSG_CHECK_DEFAULT);
        checkIsDefaultInputMethod();
    }

    /**
     * 打开系统输入法管理页面，用于激活本输入法
     */
    private void openInputMethodSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (AppUtils.startActivitySafely(this, intent, null)) {
            startActivity(intent);
            // Starts the 500 ms enable polling as soon as the system page is opened, so this page
            // is brought back once the user enables the method there. The tips page is started
            // after it and opens over the system page.
            checkAndProceed();
            startActivity(new Intent(this, ChooseInputMethodTips.class));
        }
    }

    /**
     * Once the input method is enabled, this records step 2 for notification stats, opens the caller
     * and brings this page back in front of it, with an intent that carries noticeType, goWhere,
     * themeKey and downloadLexicon. About 100 ms later the screen moves to step two. If the input
     * method is not enabled yet, the check runs again in 500 ms.
     */
    private void checkAndProceed() {
        if (InputMethodUtils.isImeEnabled(getApplicationContext())) {
            if (!TextUtils.isEmpty(noticeType)) {
                LogUtils.log("SettingSelectActivity", "onClick.setting_select_btn2.goWhere:" + goWhere);
                LogUtils.log("SettingSelectActivity", "onClick.setting_select_btn2.noticeType:" + noticeType);
                LogUtils.log("SettingSelectActivity", "onClick.setting_select_btn2.step:2");
                LogUtils.log("SettingSelectActivity", "----------------------------------------------");
                NotificationStat.getInstance().putEvent(noticeType, "2");
            }
            //切换页面
            startCallerActivity();
            //刷新本页面
            // This page comes back in front of the caller; no second page starts its own picker.
            Intent intent = new Intent(this, SettingSelectActivity.class);
            // Extras are copied only when they are non-empty, so any new instance created by this
            // intent reads the same routing values in its onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (!TextUtils.isEmpty(noticeType)) {
                intent.putExtra("noticeType", noticeType);
            }
            if (!TextUtils.isEmpty(goWhere)) {
                intent.putExtra("goWhere", goWhere);
            }
            if (!TextUtils.isEmpty(themeKey)) {
                intent.putExtra("theme_key", themeKey);
            }
            if (!TextUtils.isEmpty(downloadLexicon)) {
                intent.putExtra("downloadlexicon", downloadLexicon);
            }
            startActivity(intent);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_TITLE, 100);
        } else {
            // The method is not enabled yet. Each retry calls this method again, so the loop lasts
            // until enabling succeeds or onDestroy clears the handler.
            handler.sendEmptyMessageDelayed(MSG_RELAUNCH, 500);
        }
    }

    /**
     * Checks on the UI thread whether this method is now the default. If it is not,
     * MSG_CHECK_DEFAULT is posted again for 300 ms later, so the check repeats until it passes or
     * the handler is cleared. If it is, step 3 is logged when noticeType is set. The closing work
     * is then handed to TaskQueue on the UI executor: open the target page, cancel two
     * notifications, return RESULT_OK and finish.
     */
    private void checkIsDefaultInputMethod() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.log("SettingSelectActivity", "checkIsDefaultInputMethod");
                if (InputMethodUtils.isDefaultIme(getApplicationContext())) {
                    //都已设置好,则直接跳转下一步
                    //激活和选择全部完成的统计
                    LogUtils.log("SettingSelectActivity", "noticeType = " + noticeType);
                    if (!TextUtils.isEmpty(noticeType)) {
                        LogUtils.log("SettingSelectActivity", "onClick.setting_select_btn2.goWhere:" + goWhere);
                        LogUtils.log("SettingSelectActivity", "onClick.setting_select_btn2.noticeType:" + noticeType);
                        LogUtils.log("SettingSelectActivity", "onClick.setting_select_btn2.step:3");
                        NotificationStat.getInstance().putEvent(noticeType, "3");
                    }
                    // The dialog is built only on the first successful check. A later success
                    // dismisses the existing dialog instead of building another.
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog.Builder(SettingSelectActivity.this).setMessage(R.string.base_resource_init_tips).setLoading(true).create();
                    } else {
                        loadingDialog.dismiss();
                    }
                    TaskQueue.getInstance().enqueue(new Continuation<Void, Object>() {
                        @Override
                        public Object then(Task<Void> task) throws Exception {
                            // The isFinishing check only guards the dismiss. Navigation, the
                            // notification cancels and finish still run when the activity is
                            // already finishing.
                            if (!isFinishing()) {
                                loadingDialog.dismiss();
                            }
                            openTargetActivity(goWhere, themeKey);
                            NotificationUtil.cancelNotification(getApplicationContext(), 4);
                            NotificationUtil.cancelNotification(getApplicationContext(), 6);
                            setResult(RESULT_OK, null);
                            finish();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_CHECK_DEFAULT, 300);
                }
            }
        });
    }

    /**
     * A non-empty themeKey takes priority over goWhere and always leads to the store tab, carrying
     * that key. Otherwise goWhere picks the page. For example, goToLan opens the settings activity
     * on the lan tab and passes downloadLexicon, which may be null. A null or unrecognised goWhere
     * leaves intent null, so no page is started and the caller simply finishes.
     */
    private void openTargetActivity(String goWhere, String themeKey) {
        Intent intent = null;
        //只要启动的时候带有themekey,肯定是跳转到商店所以单独处理
        if (!TextUtils.isEmpty(themeKey)) {
            intent = new Intent(this, HitapSettingsActivity.class);
            intent.putExtra("goWhere", "justGoThemeStore");
            intent.putExtra("tag", "store");
            intent.putExtra("theme_key", themeKey);
        } else if ("justGoThemeStore".equals(goWhere)) {
            //皮肤商店的显示
            intent = new Intent(this, HitapSettingsActivity.class);
            intent.putExtra("goWhere", goWhere);
            intent.putExtra("tag", "store");
        } else if ("goToLocalThemeStore".equals(goWhere)) {
            intent = new Intent(this, LocalThemeActivity.class);
        } else if ("goToLan".equals(goWhere)) {
            intent = new Intent(this, HitapSettingsActivity.class);
            intent.putExtra("tag", "lan");
            intent.putExtra("downloadlexicon", downloadLexicon);
        } else if ("goToSetting".equals(goWhere)) {
            intent = new Intent(this, HitapSettingsActivity.class);
        }

        //打开相应页面
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing every message stops the 500 ms and 300 ms polling loops and any pending
        // step-two update, so none of them runs against the destroyed views.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        handler.removeCallbacksAndMessages(null);
    }
}
