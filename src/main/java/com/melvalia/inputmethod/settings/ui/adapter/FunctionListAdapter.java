/*
 * Backs the function settings list, where rows 0 and 1 are arrow entries that open other settings
 * screens and every later row is a switch tied to a keyboard preference. getView picks the holder
 * type from the row position, binds the FunctionBean and hands over one of two shared listeners.
 * switchListener writes the toggled value to the preference for that position and mirrors it into
 * the bean, and entryClickListener starts the screen for that position. The row order of the list
 * given to setItems must therefore match these fixed positions.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.activity.SettingMailListImportActivity;
import com.melvalia.inputmethod.settings.ui.activity.SettingPredictiveActivity;
import com.melvalia.inputmethod.settings.ui.bean.FunctionBean;
import com.melvalia.inputmethod.settings.ui.holder.BaseItemHolder;
import com.melvalia.inputmethod.settings.ui.holder.SettingArrowHolder;
import com.melvalia.inputmethod.settings.ui.holder.SettingSwitchHolder;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.view.Switch;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionListAdapter extends BaseAdapter {

    /**
     * Used to start activities and to override their transitions, so it has to be an Activity;
     * appContext is used only for toasts.
     */
    private Context context;
    private Context appContext;
    private List<FunctionBean> items;

    public FunctionListAdapter(Context context) {
        this.context = context;
        appContext = context.getApplicationContext();
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public Object getItem(int position) {
        return getFunction(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Positions 0 and 1 give type 1 (arrow rows) and all others give type 0 (switch rows);
     * getViewTypeCount returns 2 to cover exactly these values, so a recycled view is only ever
     * handed back to the same holder type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == 1) {
            return 1;
        }
        return 0;
    }

    public FunctionBean getFunction(int position) {
        return (items == null ? null : items.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItemHolder holder;
        View rootView = convertView;
        // A recycled view comes back only for its own type, so the tag cast always meets the
        // holder class created in the same branch.
        switch (getItemViewType(position)) {
            case 0:
                if (rootView == null) {
                    holder = new SettingSwitchHolder(context, parent);
                    rootView = holder.getRootView();
                    rootView.setTag(holder);
                } else {
                    holder = (BaseItemHolder) rootView.getTag();
                }
                holder.bind(getFunction(position), switchListener, position);
                break;
            case 1:
                if (rootView == null) {
                    holder = new SettingArrowHolder(context, parent);
                    rootView = holder.getRootView();
                    rootView.setTag(holder);
                } else {
                    holder = (BaseItemHolder) rootView.getTag();
                }
                holder.bind(getFunction(position), entryClickListener, position);
                break;
        }

        return rootView;
    }

    /**
     * Refills the existing list in place and then refreshes; the argument must be non-null.
     */
    public void setItems(List<FunctionBean> list) {
        if (items != null) {
            items.clear();
        }
        items.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Maps switch rows 2 to 10 to their preferences; any other position changes no preference but
     * still stores the new value in its bean.
     */
    private Switch.CheckListener switchListener = new Switch.CheckListener() {
        @Override
        public void onCheckChanged(Switch switchView, boolean isSelected) {
            int position = switchView.getPosition();
            switch (position) {
                case 2:
                    KeyboardProperties.CapacityError.setValueAndApply(isSelected);
                    break;
                case 3:
                    KeyboardProperties.HighlightInput.setValueAndApply(isSelected);
                    break;
                case 4:
                    KeyboardProperties.AutoUpperInput.setValueAndApply(isSelected);
                    break;
                case 5:
                    KeyboardProperties.AutoSpace.setValueAndApply(isSelected);
                    break;
                case 6:
                    KeyboardProperties.FullPointInput.setValueAndApply(isSelected);
                    break;
                case 7:
                    KeyboardProperties.AutoSymbolPairSetting.setValueAndApply(isSelected);
                    break;
                case 8:
                    // While PREF_GLIDE_TYPING_ENABLE is true, rows 8 and 9 never write their
                    // preference: the switch is forced unchecked, a toast is shown, and isSelected
                    // is cleared so the bean records false whatever was requested.
                    if (KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.getValue()) {
                        switchView.setChecked(false);
                        isSelected = false;
                        ToastUtils2.show(appContext, R.string.glide_close_other_gesture_tips);
                    } else {
                        KeyboardProperties.KeyGlideUpOpen.setValueAndApply(isSelected);
                    }
                    break;
                case 9:
                    if (KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.getValue()) {
                        switchView.setChecked(false);
                        isSelected = false;
                        ToastUtils2.show(appContext, R.string.glide_close_other_gesture_tips);
                    } else {
                        KeyboardProperties.KeyGlideDownOpen.setValueAndApply(isSelected);
                    }
                    break;
                case 10:
                    KeyboardProperties.ShowClipboard.setValueAndApply(isSelected);
                    break;
            }
            // Keeps the bean in step with what the switch now shows, including the forced-off
            // cases above.
            items.get(position).isSelected = isSelected;
        };
    };

    private View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's plain tag must hold the row position as an Integer; position 0
            // opens the mail list import screen, 1 opens the predictive screen, and other values
            // do nothing.
            int position = (int) v.getTag();
            Intent intent;
            switch (position) {
                case 0:
                    intent = new Intent(context, SettingMailListImportActivity.class);
                    intent.setPackage(context.getPackageName());
                    // FLAG_ACTIVITY_NEW_TASK lets the start work from any context, though the
                    // transition cast that follows still needs an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.activity_right_in,R.anim.alpha_anim);
                    break;
                case 1:
                    intent = new Intent(context, SettingPredictiveActivity.class);
                    intent.setPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.activity_right_in,R.anim.alpha_anim);
                    break;
            }
        }
    };
}
