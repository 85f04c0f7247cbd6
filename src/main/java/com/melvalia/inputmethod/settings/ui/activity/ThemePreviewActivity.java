/*
 * Preview screen for a keyboard theme. An EditText takes focus, and the soft keyboard is forced
 * open 200 ms after the window gains focus, through this class's own run method posted on
 * MainThreadHandler. While the activity is started, refreshHandler posts a ViewUpdateEvent every
 * 200 ms whenever the keyboard is visible. AppFlags.overridden is true from onStart to onPause.
 * The back key, the back button or any touch that no view consumes finishes the screen with the
 * dialog animations, and finish hides the keyboard.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melvalia.inputmethod.AppFlags;
import com.melvalia.inputmethod.event.ViewUpdateEvent;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.MainThreadHandler;
import com.hitap.inputmethod.R;

import org.greenrobot.eventbus.EventBus;

public class ThemePreviewActivity extends BaseActivity implements View.OnClickListener, Runnable {

    private final int REFRESH_MESSAGE = 1;
    private InputMethodManager inputMethodManager;
    private EditText inputField;

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_MESSAGE:
                    removeMessages(REFRESH_MESSAGE);
                    if (InputMethodUtils.isKeyboardVisible()) {
                        EventBus.getDefault().post(new ViewUpdateEvent(true, false));
                    }
                    sendEmptyMessageDelayed(REFRESH_MESSAGE, 200);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_theme_preview);
        View headView;
        // Right-to-left languages inflate their own header stub. Only one of the two stubs is ever
        // inflated.
        if (DeviceUtils.isRtlLanguage()) {
            headView = ((ViewStub) findViewById(R.id.headview_ar)).inflate();
        } else {
            headView = ((ViewStub) findViewById(R.id.headview)).inflate();
        }
        //头部
        headView.findViewById(R.id.iv_menu).setVisibility(View.INVISIBLE);

        View backBtn = headView.findViewById(R.id.mrl_back);

        backBtn.setOnClickListener(this);

        TextView title = (TextView) headView.findViewById(R.id.tv_title);
        title.setText(R.string.theme_pre_title);

        inputField = (EditText) findViewById(R.id.et);
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus schedules run for 200 ms later. Losing focus hides the keyboard straight
        // away.
        if (hasFocus) {
            MainThreadHandler.getInstance().postDelayed(this, 200);
        } else {
            inputMethodManager.hideSoftInputFromWindow(inputField.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppFlags.overridden = true;
        refreshHandler.sendEmptyMessage(REFRESH_MESSAGE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppFlags.overridden = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mrl_back:
            // The ripple layout passes its click listener on to the button it wraps.
            case R.id.bt_back:
                finish();
                overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any pending forced show, so the keyboard is not opened after the screen has
        // stopped. Also ends the refresh loop that onStart began.
        MainThreadHandler.getInstance().removeCallbacks(this);
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainThreadHandler.getInstance().removeCallbacks(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path in this class goes through finish, so the keyboard is hidden through the
        // field's window token on each of them.
        inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    @Override
    public void run() {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which finish and the
        // focus-loss branch both do.
        inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
    }
}
