/*
 * A settings row with a name, an optional description and an arrow. createView() picks the RTL or
 * LTR layout and caches the views; bind() attaches the click listener and fills the texts.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.ui.bean.FunctionBean;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

public class SettingArrowHolder extends BaseItemHolder {
    /** 名称 */
    public TextView  nameView;
    /** 描述 */
    public TextView  descriptionView;
    public ImageView arrowView;
    public RelativeLayout itemLayout;
    private int layoutRes;

    public SettingArrowHolder(Context c, ViewGroup p) {
        super(c,p);
    }

    @Override
    protected View createView() {
        if (DeviceUtils.isRtlLanguage()) {
            layoutRes = R.layout.settings_arrow_item_ar;
        } else {
            layoutRes = R.layout.settings_arrow_item;
        }

        // Inflated with attachToRoot false, so the row is not added to parent here; parent only
        // supplies the layout params.
        View root = inflater.inflate(layoutRes, parent, false);
        nameView = root.findViewById(R.id.name);
        descriptionView = root.findViewById(R.id.description);
        arrowView = root.findViewById(R.id.more_arrow);
        itemLayout = root.findViewById(R.id.setting_function_item_rl);
        return root;
    }

    @Override
    public void bind(Object... params) {
        // params must hold, in order, a FunctionBean (which may be null), an OnClickListener and
        // an Integer position; a missing entry or a wrong type throws.
        FunctionBean item = (FunctionBean)params[0];
        View.OnClickListener listener = (View.OnClickListener)params[1];
        int position = (Integer)params[2];
        // The position goes into the row's tag, so the listener can read which row was clicked
        // from the clicked view.
        itemLayout.setTag(position);
        itemLayout.setOnClickListener(listener);

        if (item != null) {
            nameView.setText(item.nameResId);

            // A descpResId of R.string.empty means no description, so the line is hidden rather
            // than shown blank.
            if (R.string.empty == item.descpResId) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(item.descpResId);
            }
        }

    }

}
