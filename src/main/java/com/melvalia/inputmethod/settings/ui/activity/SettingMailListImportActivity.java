/*
 * Settings page for the contact-name list used by the input engine. The layout and back arrow
 * follow the text direction. One button clears the stored contacts after a confirmation dialog.
 * The other opens the import dialog activity, first asking for READ_CONTACTS when it is missing.
 * Leaving by the back control or by the back key plays the same left-out animation.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.engine.IMECoreInterface;
import com.melvalia.inputmethod.imecontrol.permissions.PermissionRequestManager;
import com.melvalia.inputmethod.imecontrol.permissions.PermissionUtils;
import com.melvalia.inputmethod.settings.ui.widget.FullScreenDialog;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

public class SettingMailListImportActivity extends BaseActivity {

    private boolean isArabic;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initViews, which reads it to pick the back-arrow drawable; the layout
        // choice uses it as well.
        isArabic = DeviceUtils.isRtlLanguage();
        if (isArabic) {
            setContentView(R.layout.setting_mail_list_import_ar);
        } else {
            setContentView(R.layout.setting_mail_list_import);
        }
        initViews();
    }

    private void initViews() {
        RelativeLayout headview = (RelativeLayout) findViewById(R.id.headview);
        titleView = (TextView) headview.findViewById(R.id.tv_title);

        titleView.setText(R.string.setting_name_mail_list);
        // In right-to-left layouts the back arrow points right, matching the mirrored direction.
        if (isArabic) {
            ((Button) headview.findViewById(R.id.bt_back)).setBackgroundResource(R.drawable.icon_arrow_right);
        } else {
            ((Button) headview.findViewById(R.id.bt_back)).setBackgroundResource(R.drawable.icon_arrow_left);
        }
        headview.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.activity_left_out);
            }
        });

        findViewById(R.id.import_name).setOnClickListener(clickListener);
        findViewById(R.id.clear_name).setOnClickListener(clickListener);
    }

    /**
     * A field initializer, so it already exists when onCreate calls initViews, even though it is
     * declared below that method.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.clear_name:
                    // Clearing is two-step: a confirmation dialog whose positive button performs
                    // the clear, followed by a second dialog that only reports success.
                    new FullScreenDialog.AlertDialogBuilder(SettingMailListImportActivity.this)
                                        .setTitle(R.string.clear_mail_list_select)
                                        .setPositiveButton(R.string.clear, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Empties the contact list held by the native
                                                // engine; nothing else on this screen changes.
                                                IMECoreInterface.getInstance().nativeEmptyContacts();
                                                new FullScreenDialog.AlertDialogBuilder(SettingMailListImportActivity.this)
                                                        .setTitle(R.string.has_clear)
                                                        .setNegativeButton(R.string.ok, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                            }
                                                        })
                                                        .create();
                                            }
                                        })
                                        .setNegativeButton(com.daldarel.adhub.R.string.cancel, new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        })
                                        .create();
                    break;
                case R.id.import_name:
                    // With the permission already held, the import screen opens directly;
                    // otherwise it opens only from the request callback, and only when access is
                    // granted.
                    if (!PermissionUtils.hasAllPermissions(getApplicationContext(),
                                                             Manifest.permission.READ_CONTACTS)) {
                        PermissionRequestManager.getInstance(getApplicationContext())
                                                .requestPermissions(new PermissionRequestManager.PermissionCallback2() {
                                                                       @Override
                                                                       public void onResult(boolean granted) {
                                                                           // A denial leaves the user on this page with no
                                                                           // message.
                                                                           if (granted) {
                                                                               Intent intent = new Intent();
                                                                               intent.setClass(SettingMailListImportActivity.this, MailListImportActivityDialog.class);
                                                                               startActivity(intent);
                                                                           }
                                                                       }
                                                                   },
                                                                   null,
                                                                   Manifest.permission.READ_CONTACTS);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SettingMailListImportActivity.this, MailListImportActivityDialog.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_left_out);
    }
}
