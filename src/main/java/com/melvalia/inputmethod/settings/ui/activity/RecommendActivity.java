/*
 * Walks a user through enabling this input method and then making it the default, and routes
 * launches once that is done. onCreate picks one of two modes: a guided screen when the app is
 * uninitialized and the first-selection flag is set, or a pass-through that forwards to a settings
 * or store screen. In guided mode, onResume, the click handler and the Handler messages poll every
 * 500 ms until the IME is enabled and then selected, and handleChoose opens the next setup screen.
 * Statistics steps 1, 2 and 3 are each recorded at most once, guarded by preference flags. If the
 * activity is destroyed in guided mode before the IME is default, onDestroy posts a reminder
 * notification.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melvalia.inputmethod.AppInitializer;
import com.melvalia.inputmethod.TaskQueue;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.StatsProperties;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ProgressDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.stats2.ActiveStatistics;
import com.melvalia.inputmethod.stats2.NotificationStat;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.NotificationUtil;
import bolts.Continuation;
import bolts.Task;
import com.hitap.inputmethod.R;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RecommendActivity";

    private View activeButton;
    private View chooseButton;
    /**
     * True only in guided mode; onCreate clears it in the pass-through branch, so onResume just
     * finishes and onDestroy posts no notification.
     */
    private boolean keepOpen = true;

    private static final int scaled480 = KeyboardLayout.getInstance().scaleHeight(480);
    private static final int scaled45 = KeyboardLayout.getInstance().scaleHeight(45);
    private static final int scaled240 = KeyboardLayout.getInstance().scaleHeight(240);
    private static final int scaled90 = KeyboardLayout.getInstance().scaleHeight(90);

    // 0: wait until the IME is enabled, 1: IME enabled, 2: wait until the IME is selected
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case first drops pending messages of its own kind, so repeated sends (onResume
            // sends 1 on every resume while enabled) collapse into one polling chain instead of
            // stacking.
            switch (msg.what) {
                case 0:
                    removeMessages(0);
                    recheckActivation();
                    break;
                case 1:
                    removeMessages(1);
                    // The flag makes the step-2 statistic fire only the first time the IME is seen
                    // enabled, across all launches.
                    if (!StatsProperties.pref_launch_active.getValue()) {
                        StatsProperties.pref_launch_active.setValueAndApply(true);
                        ActiveStatistics.getInstance().setStep(2);
                    }
                    // After a 300 ms pause the picker is shown and handleChoose starts polling for
                    // selection; both calls do nothing useful once the IME is already default,
                    // since handleChoose then moves straight on.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInputMethodPicker2();
                            handleChoose();
                        }
                    }, 300);
                    break;
                case 2:
                    removeMessages(2);
                    handleChoose();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String noticeType = intent.getStringExtra("noticeType");
        // Launches from a notification carry noticeType, including the reminder built in
        // onDestroy, which sets it to "1".
        if (!TextUtils.isEmpty(noticeType)) {
            NotificationStat.getInstance().recordNotice(noticeType, "1");
        }
        // Guided mode needs both the app to be uninitialized and the first-selection flag to be
        // set; both branches clear that flag, so guided mode is reached at most once until
        // something sets it again.
        if (!AppInitializer.getInstance().isInitialized()
            && DefaultProperties.IS_FIRST_BE_SELECTED.getValue()) {
            setContentView(R.layout.activity_recommend_layout);
            // Returning here leaves the buttons unbound; onResume then takes its other branch,
            // which shows the blocking dialog and never touches the buttons.
            if (!AppUtils.isRunningInSettings()) {
                return;
            }
            DefaultProperties.IS_FIRST_BE_SELECTED.setValueAndApply(false);
            bindButtons();
            if (!StatsProperties.pref_launch.getValue()) {
                StatsProperties.pref_launch.setValueAndApply(true);
                ActiveStatistics.getInstance().setStep(1);
            }
        } else {
            // Pass-through mode: with keepOpen false, onResume finishes this activity 50 ms later
            // whichever screen was started.
            DefaultProperties.IS_FIRST_BE_SELECTED.setValueAndApply(false);

            keepOpen = false;
            // If the IME is already default, the extras are translated by buildTargetIntent;
            // otherwise they are forwarded unchanged to the main settings screen.
            if (InputMethodUtils.isDefaultIme(getApplicationContext())) {
                Intent targetIntent = buildTargetIntent(intent);
                startActivity(targetIntent);
                finish();
            } else {
                final Intent newIntent = new Intent(this, HitapSettingsActivity.class);
                newIntent.putExtra("noticeType", noticeType);
                newIntent.putExtra("theme_key", intent.getStringExtra("theme_key"));
                newIntent.putExtra("goWhere", intent.getStringExtra("goWhere"));
                newIntent.putExtra("downloadlexicon", intent.getStringExtra("downloadlexicon"));
                startActivity(newIntent);
            }
        }
    }

    /**
     * Maps launch extras to a destination. A non-null theme_key wins over goWhere: theme_key "x"
     * with goWhere "goToLan" still opens the theme store with "x". goToLocalThemeStore and
     * goToSetting are the two values onDestroy puts in its reminder, and a null or unknown goWhere
     * falls back to the plain settings screen.
     */
    private Intent buildTargetIntent(Intent intent) {
        String goWhere = intent.getStringExtra("goWhere");
        String theme_key = intent.getStringExtra("theme_key");
        Intent targetIntent = new Intent();
        if (theme_key != null) {
            targetIntent.setClass(this, HitapSettingsActivity.class);
            targetIntent.putExtra("goWhere", "justGoThemeStore");
            targetIntent.putExtra("tag", "store");
            targetIntent.putExtra("theme_key", theme_key);
        } else if ("goToLocalThemeStore".equals(goWhere)) {
            targetIntent.setClass(this, LocalThemeActivity.class);
        } else if ("goToSetting".equals(goWhere)) {
            targetIntent.setClass(this, HitapSettingsActivity.class);
        } else if ("goToLan".equals(goWhere)) {
            targetIntent.setClass(this, HitapSettingsActivity.class);
            targetIntent.putExtra("tag", "lan");
            targetIntent.putExtra("downloadlexicon", intent.getStringExtra("downloadlexicon"));
        } else if ("goSoundStore".equals(goWhere) || "goToFont".equals(goWhere) || "goToSticker".equals(goWhere) || "justGoThemeStore".equals(goWhere)) {
            targetIntent.setClass(this, HitapSettingsActivity.class);
            targetIntent.putExtra("goWhere", goWhere);
            targetIntent.putExtra("tag", "store");
        } else {
            targetIntent.setClass(this, HitapSettingsActivity.class);
        }
        return targetIntent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The failure branch builds a dialog that can't be cancelled; its only button kills this
        // process.
        if (!AppUtils.isRunningInSettings()) {
            new MessageDialog.MessageDialogBuilder(this)
                    .setMessage(R.string.space_not_enough_init)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new Runnable() {
                        @Override
                        public void run() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    })
                    .create();
        } else {
            if (!keepOpen) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 50);
            } else {
                // Button states follow the current IME state, so returning from system settings
                // with the IME enabled disables the enable button and immediately sends message 1.
                if (InputMethodUtils.isImeEnabled(getApplicationContext())) {
                    activeButton.setEnabled(false);
                    chooseButton.setEnabled(true);
                    handler.sendEmptyMessage(1);
                } else {
                    activeButton.setEnabled(true);
                    chooseButton.setEnabled(false);
                }
            }
        }
    }

    private void bindButtons() {
        activeButton = findViewById(R.id.bt_active);
        activeButton.setOnClickListener(this);
        chooseButton = findViewById(R.id.bt_choose);
        chooseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_active:
                openInputMethodSettings();
                break;
            case R.id.bt_choose:
                showInputMethodPicker2();
                handleChoose();
                break;
        }
    }

    /**
     * Shows the system IME picker and a hint toast, but only while this IME is not yet the
     * default.
     */
    private void showInputMethodPicker2() {
        if (!InputMethodUtils.isDefaultIme(getApplicationContext())) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
            ToastUtils2.showToast(getApplicationContext(), R.string.please_select_mobi);
        }
    }

    /**
     * Does nothing if the IME is already enabled. Otherwise it opens the system input-method
     * settings, starts polling with message 0 and lays a tips screen on top.
     */
    private void openInputMethodSettings() {
        if (!InputMethodUtils.isImeEnabled(getApplicationContext())) {
            final Intent intent = new Intent();
            intent.setAction("android.settings.INPUT_METHOD_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (AppUtils.startActivitySafely(this, intent, null)) {
                startActivity(intent);
                // The message 0 poll keeps running while system settings hides this activity;
                // onStop removes only message 2, so this chain survives until onDestroy.
                handler.sendEmptyMessageDelayed(0, 500);
                startActivity(new Intent(this, ChooseInputMethodTips.class));
            }
        }
    }

    /**
     * Once enabled, this activity is started again so that the user comes back to it; until then
     * the check repeats every 500 ms.
     */
    private void recheckActivation() {
        if (InputMethodUtils.isImeEnabled(getApplicationContext())) {
            startActivity(new Intent(this, RecommendActivity.class));
        } else {
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Runs only after the IME is default; otherwise it re-arms message 2 to check again in 500 ms.
     * Once default, it opens the theme store when the intent has a theme_key or goWhere is
     * justGoThemeStore, and otherwise shows a progress dialog and opens the language setup screen
     * through a TaskQueue continuation.
     */
    private void handleChoose() {
        if (InputMethodUtils.isDefaultIme(getApplicationContext())) {
            // Notification id 6 is the reminder that onDestroy posts, so it is withdrawn once
            // selection succeeds.
            NotificationUtil.cancelNotification(getApplicationContext(), 6);
            // Both buttons are disabled so that no further click can restart the flow while the
            // activity moves on.
            activeButton.setEnabled(false);
            chooseButton.setEnabled(false);
            final Intent intent = getIntent();
            final String goWhere = intent.getStringExtra("goWhere");
            final String theme_key = intent.getStringExtra("theme_key");
            if (theme_key == null) {
                if (!TextUtils.isEmpty(goWhere)) {
                    if ("justGoThemeStore".equals(goWhere)) {
                        final Intent cIntent = new Intent(RecommendActivity.this, HitapSettingsActivity.class);
                        cIntent.putExtra("tag", "store");
                        cIntent.putExtra("goWhere", "justGoThemeStore");
                        startActivity(cIntent);
                        finish();
                    } else {
                        final ProgressDialog dialog = new ProgressDialog.Builder(this).setMessage(R.string.switching_to_hitap_tips).setLoading(true).setCancelable(false).create();

                        // The continuation runs on the UI thread, so it can dismiss the dialog,
                        // start an activity and finish. The dialog is dismissed only while it is
                        // showing and the activity is not finishing.
                        TaskQueue.getInstance().enqueue(new Continuation() {

                            @Override
                            public Object then(Task task) throws Exception {
                                if (dialog.isShowing() && !isFinishing()) {
                                    dialog.dismiss();
                                }
                                final Intent cIntent = new Intent(getApplicationContext(), SettingLanActivity.class);
                                cIntent.setPackage(getPackageName());
                                cIntent.putExtra("lanSetting", true);
                                startActivity(cIntent);
                                if (!StatsProperties.pref_launch_choose.getValue()) {
                                    StatsProperties.pref_launch_choose.setValueAndApply(true);
                                    ActiveStatistics.getInstance().setStep(3);
                                }
                                finish();
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                } else {
                    final ProgressDialog dialog = new ProgressDialog.Builder(this).setMessage(R.string.switching_to_hitap_tips).setLoading(true).setCancelable(false).create();

                    TaskQueue.getInstance().enqueue(new Continuation() {

                        @Override
                        public Object then(Task task) throws Exception {
                            if (dialog.isShowing() && !isFinishing()) {
                                dialog.dismiss();
                            }
                            final Intent cIntent = new Intent(getApplicationContext(), SettingLanActivity.class);
                            cIntent.setPackage(getPackageName());
                            cIntent.putExtra("lanSetting", true);
                            startActivity(cIntent);
                            if (!StatsProperties.pref_launch_choose.getValue()) {
                                StatsProperties.pref_launch_choose.setValueAndApply(true);
                                ActiveStatistics.getInstance().setStep(3);
                            }
                            finish();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            } else {
                final Intent cIntent = new Intent(RecommendActivity.this, HitapSettingsActivity.class);
                cIntent.putExtra("theme_key", theme_key);
                cIntent.putExtra("tag", "store");
                cIntent.putExtra("goWhere", "justGoThemeStore");
                startActivity(cIntent);
                finish();
            }
        } else {
            handler.sendEmptyMessageDelayed(2, 500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only selection polling stops when the activity is no longer visible; the enable poll
        // (message 0) must keep running while system settings is in front.
        handler.removeMessages(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message and posted runnable, so no poll or delayed finish runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);

        // The reminder is posted only in guided mode and only while the IME is still not default.
        if (!InputMethodUtils.isDefaultIme(getApplicationContext())
            && keepOpen) {
            Intent oldIntent = getIntent();
            PendingIntent pendingintent = null;
            // The reminder reopens the app's launch intent with noticeType "1" and a goWhere that
            // buildTargetIntent understands: goToLocalThemeStore when a theme_key was present,
            // goToSetting otherwise. Request code 6 with FLAG_UPDATE_CURRENT reuses one
            // PendingIntent and replaces its extras each time.
            Intent newIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            newIntent.putExtra("noticeType", "1");
            if (oldIntent != null) {
                final String theme_key = oldIntent.getStringExtra("theme_key");
                if (theme_key != null) {
                    newIntent.putExtra("goWhere", "goToLocalThemeStore");
                    pendingintent = PendingIntent.getActivity(this, 6, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    newIntent.putExtra("goWhere", "goToSetting");
                    pendingintent = PendingIntent.getActivity(this, 6, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            } else {
                newIntent.putExtra("goWhere", "goToSetting");
                pendingintent = PendingIntent.getActivity(this, 6, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationUtil.showTextNotification(this,
                                                  6,
                                                  getString(com.daldarel.adhub.R.string.app_name),
                                                  getString(R.string.hitap_not_enalbe),
                                                  pendingintent);
            NotificationStat.getInstance().recordNotice("1", "0");
        }
    }
}
