/*
 * Shows a progress dialog while contacts are imported by a service, and closes itself once the
 * import finishes. onCreate binds to the import service with BIND_AUTO_CREATE and registers a
 * receiver for the import-change broadcast. That broadcast's "count" extra replaces the message
 * with the imported total, stops the loading animation, and finishes the activity one second
 * later. Back presses and touches are swallowed, so the user cannot dismiss the dialog before
 * then. onDestroy unbinds the service and unregisters the receiver.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.IntentFactory;
import com.melvalia.inputmethod.service.ImportServiceConnection;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

public class MailListImportActivityDialog extends BaseActivity {
    private static final String TAG = "MailListImportActivityDialog";
    private TextView messageView;
    private AnimationDrawable loadingAnimation;
    private Handler handler;
    private ImportServiceConnection importConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DeviceUtils.isRtlLanguage() ? R.layout.common_progress_dialog_ar : R.layout.common_progress_dialog);

        // A handler on the main looper, so the receiver's posted work runs on the UI thread.
        handler = new Handler(getMainLooper());

        messageView = (TextView) findViewById(R.id.dialog_message);
        ViewGroup.LayoutParams dialogParams = findViewById(R.id.dialog_content).getLayoutParams();
        // The dialog's width and height are both taken from KeyboardLayout metrics: the keyboard
        // height and the key height.
        dialogParams.width = KeyboardLayout.getInstance().getKeyboardHeight();
        dialogParams.height = KeyboardLayout.getInstance().getKeyHeight();
        messageView.setText(R.string.mail_list_importing);
        View loadingContainer = findViewById(R.id.loading);
        loadingContainer.setVisibility(View.VISIBLE);
        // The loading image's background must be an AnimationDrawable; the cast fails otherwise.
        loadingAnimation = (AnimationDrawable) loadingContainer.findViewById(R.id.iv_loding).getBackground();
        loadingAnimation.start();

        importConnection = new ImportServiceConnection();
        bindService(IntentFactory.createPackageIntent("android.funny.action.MAILLIST_IMPORT_SERVICE"), importConnection, BIND_AUTO_CREATE);
        registerReceiver(importReceiver, new IntentFilter("hitap.config_service.maillist_change_event"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(importConnection);
        try {
            // Any exception thrown while unregistering is printed and does not stop destruction.
            unregisterReceiver(importReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StringFormatMatches")
    private void showImportedCount(int count) {
        // Formats the import-count string with the number of imported entries.
        final String text = getResources().getString(R.string.import_mail_list_num, count);
        messageView.setText(text);
        loadingAnimation.stop();
    }

    private final BroadcastReceiver importReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // When the broadcast has no "count" extra, 0 is shown.
                final int count = intent.getIntExtra("count", 0);
                LogUtils.info(TAG, "onSuccess");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showImportedCount(count);
                    }
                });
                // The activity finishes 1000 ms after the result arrives, which leaves the count
                // visible for about a second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            } catch (Exception ignored) { }
        }
    };


    /**
     * do nothing
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * consume all touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the activity are swallowed, so tapping does not close the dialog.
        return true;
    }
}
