/*
 * Shows input-method tips, choosing an RTL or LTR layout from the device language, and sizes the
 * tips container and confirm button from KeyboardLayout values. The confirm button closes the
 * screen, back presses are ignored, and the status bar tint is skipped.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

/**
 * 选择输入法的提示页面
 */
public class ChooseInputMethodTips extends BaseActivity {

    private LinearLayout tipsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isRtlLanguage()) {
            setContentView(R.layout.choose_inputmethod_tips_arab);
        } else {
            setContentView(R.layout.choose_inputmethod_tips);
        }

        tipsLayout = (LinearLayout) findViewById(R.id.choose_tips_ly);
        // The container's width comes from getKeyboardHeight, and the button's width and height
        // come from getKeyGap and getKeyPadding; they are set on the layout params before the
        // first layout pass, so no extra layout request is needed.
        tipsLayout.getLayoutParams().width = KeyboardLayout.getInstance().getKeyboardHeight();
        // setSize for confirm button
        View confirmBtn = findViewById(R.id.confirm);
        confirmBtn.getLayoutParams().width = KeyboardLayout.getInstance().getKeyGap();
        confirmBtn.getLayoutParams().height = KeyboardLayout.getInstance().getKeyPadding();

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void applyStatusBarStyle() {
        // Overridden as a no-op so this screen leaves the status bar as it is.
        return;
    }

    /**
     * The empty body swallows back presses, so the confirm button's finish is the way to leave.
     */
    @Override
    public void onBackPressed() {

    }
}
