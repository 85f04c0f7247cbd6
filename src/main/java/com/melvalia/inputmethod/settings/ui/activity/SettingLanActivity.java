/*
 * Language-setup step shown after the IME has been chosen, with a header that matches the text
 * direction. The back control is hidden, and the only way forward is the "next" action, which
 * opens theme selection and finishes this screen.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

public class SettingLanActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_lan_activity);

        View headView;
        // Right-to-left locales inflate their own header stub; both stubs must contain mrl_back,
        // tv_complete and tv_title.
        if (DeviceUtils.isRtlLanguage()) {
            headView = ((ViewStub) findViewById(R.id.headview_ar)).inflate();
        } else {
            headView = ((ViewStub) findViewById(R.id.headview)).inflate();
        }
        headView.findViewById(R.id.mrl_back).setVisibility(View.GONE);
        TextView tv_complete = (TextView) headView.findViewById(R.id.tv_complete);
        tv_complete.setVisibility(View.VISIBLE);
        tv_complete.setText(R.string.next);
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingLanActivity.this, ThemeChooseActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView tv_title = (TextView) headView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.setting_name_choose_lan);
    }
}
