/*
 * Settings screen for the fly word feature, with a master switch plus Wi-Fi, mobile-data and
 * all-networks options, each stored as a boolean in the default SharedPreferences under a key
 * taken from string resources. loadSettings reads the stored values and applies the enablement
 * rules, and onCheckedChanged applies the same rules as the user toggles and commits each change
 * at once. The rules: the master switch off disables the other three, and all-networks on checks
 * and locks Wi-Fi and mobile data.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hitap.inputmethod.R;

public class SettingFlyWordActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private SharedPreferences prefs;

    private CheckBox enableCheckBox;
    private CheckBox wifiCheckBox;
    private CheckBox mobileDataCheckBox;
    private CheckBox allNetworksCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_fly_word_activity);

        prefs= PreferenceManager.getDefaultSharedPreferences(this);

        initViews();

        loadSettings();
    }

    private void initViews() {
        LinearLayout.LayoutParams layoutParams;

        layoutParams = (LinearLayout.LayoutParams) ((ImageView) findViewById(R.id.iv_fly_word_preview)).getLayoutParams();

        RelativeLayout headView = (RelativeLayout) findViewById(R.id.headview);
        TextView titleView = (TextView) headView.findViewById(R.id.tv_title);
        titleView.setText(R.string.setting_name_fly_word);
        headView.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        enableCheckBox = (CheckBox) findViewById(R.id.cb_enable);
        wifiCheckBox = (CheckBox) findViewById(R.id.cb_enable_wifi);
        mobileDataCheckBox = (CheckBox) findViewById(R.id.cb_enable_3g4g);
        allNetworksCheckBox = (CheckBox) findViewById(R.id.cb_enable_all);

        // Listeners are attached before loadSettings, so any setChecked there that changes a box's
        // state also runs onCheckedChanged and writes the value back.
        enableCheckBox.setOnCheckedChangeListener(this);
        wifiCheckBox.setOnCheckedChangeListener(this);
        mobileDataCheckBox.setOnCheckedChangeListener(this);
        allNetworksCheckBox.setOnCheckedChangeListener(this);
    }

    private void loadSettings() {
        // Defaults when nothing is stored: enabled and Wi-Fi on, mobile data and all-networks off.
        boolean enableSetting =  prefs.getBoolean(getString(R.string.is_fly_word_enable), true);
        boolean wifiSetting = prefs.getBoolean(getString(R.string.is_fly_word_on_wifi_available), true);
        boolean  mobileDataSetting = prefs.getBoolean(getString(R.string.is_fly_word_on_3g4g_available), false);
        boolean allSetting =  prefs.getBoolean(getString(R.string.is_fly_word_on_all_available), false);

        enableCheckBox.setChecked(enableSetting);
        wifiCheckBox.setChecked(wifiSetting);
        mobileDataCheckBox.setChecked(mobileDataSetting);
        allNetworksCheckBox.setChecked(allSetting);

        // With all networks on, the two single-network boxes stay locked; the master check below
        // can additionally lock all-networks.
        if(allSetting){
            wifiCheckBox.setEnabled(false);
            mobileDataCheckBox.setEnabled(false);
        }

        if(!enableSetting){
            wifiCheckBox.setEnabled(false);
            mobileDataCheckBox.setEnabled(false);
            allNetworksCheckBox.setEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_enable:
                // Turning the master switch off disables the others but keeps their checked
                // states; turning it back on re-locks Wi-Fi and mobile data if all-networks is
                // still checked.
                if(!isChecked){
                    wifiCheckBox.setEnabled(false);
                    mobileDataCheckBox.setEnabled(false);
                    allNetworksCheckBox.setEnabled(false);
                }
                else{
                    if(allNetworksCheckBox.isChecked()){
                        wifiCheckBox.setEnabled(false);
                        mobileDataCheckBox.setEnabled(false);
                        allNetworksCheckBox.setEnabled(true);
                    }
                    else{
                        wifiCheckBox.setEnabled(true);
                        mobileDataCheckBox.setEnabled(true);
                        allNetworksCheckBox.setEnabled(true);
                    }
                }

                prefs.edit().putBoolean(getString(R.string.is_fly_word_enable), isChecked).commit();
                break;
            case R.id.cb_enable_wifi: // Wifi
                prefs.edit().putBoolean(getString(R.string.is_fly_word_on_wifi_available), isChecked).commit();
                break;
            case R.id.cb_enable_3g4g: // 3G/4G
                prefs.edit().putBoolean(getString(R.string.is_fly_word_on_3g4g_available), isChecked).commit();
                break;
            case R.id.cb_enable_all: // All networks
                if(isChecked){
                    // Checking these boxes fires their own listener cases, so Wi-Fi and mobile
                    // data are saved as true too; unchecking all-networks only unlocks them and
                    // leaves them checked.
                    wifiCheckBox.setChecked(true);
                    wifiCheckBox.setEnabled(false);
                    mobileDataCheckBox.setChecked(true);
                    mobileDataCheckBox.setEnabled(false);
                }
                else{
                    wifiCheckBox.setEnabled(true);
                    mobileDataCheckBox.setEnabled(true);
                }
                prefs.edit().putBoolean(getString(R.string.is_fly_word_on_all_available), isChecked).commit();
                break;

        }
    }
}
