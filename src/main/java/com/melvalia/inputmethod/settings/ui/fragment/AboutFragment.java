/*
 * Settings page with feedback, update and share entries, a statistics opt-in switch, the app's
 * version name, and a badge shown when the stored preferences flag a newer version. The view is
 * inflated from a right-to-left or left-to-right layout depending on the device language, wired in
 * initViews, and then the badge is set. Every tap goes through the single onClick, which branches
 * on the clicked view's id. The update entry asks the hosting settings activity for an upgrade
 * check only when the new-version flag is set; otherwise it shows a toast.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.StatsProperties;
import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.test.TestDialogActivity;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.view.Switch;
import com.hitap.inputmethod.R;

public class AboutFragment extends BaseManagerFragment  implements View.OnClickListener {
    private Context appContext;
    private TextView feedbackView;
    private TextView shareView;
    private LinearLayout updateView;
    private ImageView newFeatureBadge;
    /**
     * Plain-text body that the share entry sends with ACTION_SEND.
     */
    private String shareText = "I like HITAP  Keyboard，It makes typing fun. Try it together！https://play.google.com/store/apps/details?id=com.hitap.inputmethod";

    private Switch statsSwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the application context rather than the activity, and uses it for strings, toasts
        // and the version-name lookup.
        this.appContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(DeviceUtils.isRtlLanguage() ? R.layout.hitap_settings_about_item_ar : R.layout.hitap_settings_about_item, container, false);
        this.initViews(view);
        this.updateNewFeatureBadge();
        return view;
    }

    private void initViews(View view) {
        feedbackView = (TextView) view.findViewById(R.id.about_feedback);
        updateView = (LinearLayout) view.findViewById(R.id.about_update);
        shareView = (TextView) view.findViewById(R.id.about_share);
        newFeatureBadge = (ImageView) view.findViewById(R.id.new_feature);
        feedbackView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        String versionName = AppUtils.getVersionName(appContext);
        ((TextView) (view.findViewById(R.id.version_code))).setText(appContext.getString(R.string.setting_descp_update, versionName));

        view.findViewById(R.id.setting_function_item_rl).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.name)).setText(R.string.statistics_title);
        ((TextView)view.findViewById(R.id.description)).setText(R.string.statistics_des);
        statsSwitch = (Switch) view.findViewById(R.id.cb);
        statsSwitch.setChecked(StatsProperties.pref_send_statistics.getValue());
        // The switch itself ignores taps. The enclosing row receives the click, and onClick flips
        // both the switch and the stored preference so they stay in step.
        statsSwitch.setClickable(false);

    }


    private void updateNewFeatureBadge() {
        // Reads the flag only when the view is created, so the badge does not change while this
        // view stays on screen.
        hasNewVersion = DefaultProperties.pref_has_new_version.getValue();
        if (hasNewVersion) {
            newFeatureBadge.setVisibility(View.VISIBLE);
        } else {
            newFeatureBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the flag as of the last badge update, while onClick reads the preference directly
     * instead of using this copy.
     */
    private boolean hasNewVersion;

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.about_feedback:
                AppUtils.sendFeedbackEmail(getActivity());
                break;
            case R.id.about_update:
                // The cast requires the host to be HitapSettingsActivity; any other host throws
                // ClassCastException here.
                if(DefaultProperties.pref_has_new_version.getValue()) {
                    ((HitapSettingsActivity)getActivity()).checkUpgrade();
                } else{
                    ToastUtils2.showText(appContext, getString(R.string.setting_update_no));
                }
                break;
            case R.id.about_share:
                Intent textIntent = new Intent();
                textIntent.setAction(Intent.ACTION_SEND);
                textIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                textIntent.setType("text/plain");
                startActivity(textIntent);
                break;
            case R.id.setting_function_item_rl:
                // isOn is read after setChecked, so the new state is saved: a switch that was on
                // becomes off and false is stored.
                statsSwitch.setChecked(!statsSwitch.isOn());
                StatsProperties.pref_send_statistics.setValueAndApply(statsSwitch.isOn());
                break;
            case R.id.test_dialog:
                startActivity(new Intent(getContext(), TestDialogActivity.class));
                break;
        }
    }
}
