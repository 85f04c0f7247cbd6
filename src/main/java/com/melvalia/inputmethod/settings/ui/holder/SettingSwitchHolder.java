/*
 * A settings row with a name, an optional description and a custom Switch. createView() picks the
 * RTL or LTR layout and caches the views. bind() passes the position and listener to the switch
 * and syncs its checked state with the item.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.ui.bean.FunctionBean;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.view.Switch;
import com.hitap.inputmethod.R;

public class SettingSwitchHolder extends BaseItemHolder {
    /** 名称 */
    public TextView  nameView;
    /** 描述 */
    public TextView  descriptionView;
    public Switch toggleSwitch;

    private int layoutRes;

    public SettingSwitchHolder(Context c, ViewGroup p) {
        super(c,p);
    }

    @Override
    protected View createView() {
        if (DeviceUtils.isRtlLanguage()) {
            layoutRes = R.layout.setting_function_item_ar;
        } else {
            layoutRes = R.layout.setting_function_item;
        }

        View root = inflater.inflate(layoutRes, parent, false);
        nameView = root.findViewById(R.id.name);
        descriptionView = root.findViewById(R.id.description);
        toggleSwitch = root.findViewById(R.id.cb);
        toggleSwitch.setFocusable(false);
        return root;
    }

    @Override
    public void bind(Object... params) {
        // params must hold, in order, a FunctionBean (which may be null), a Switch.CheckListener
        // and an Integer position.
        FunctionBean item = (FunctionBean)params[0];
        Switch.CheckListener listener = (Switch.CheckListener)params[1];
        int position = (Integer)params[2];
        // The position and listener are set before the checked state is synced, so the switch
        // already holds this row's values when setChecked runs.
        toggleSwitch.setPosition(position);
        toggleSwitch.setOncheckListener(listener);

        if (item != null) {
            nameView.setText(item.nameResId);

            // A descpResId of R.string.empty hides the description.
            if (R.string.empty == item.descpResId) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(item.descpResId);
            }
            // setChecked is called only when the state differs, so rebinding an unchanged row
            // leaves the switch alone.
            if (toggleSwitch.isChecked() != item.isSelected) {
                toggleSwitch.setChecked(item.isSelected);
            }
        }

    }

}
