/*
 * Backs a settings list of FunctionBean rows with two row kinds: type 0 rows get a switch holder
 * and type 1 rows an arrow holder. Each holder is kept as its row view's tag so recycled rows
 * reuse it. setItems replaces the list contents and redraws. Switch toggles go through
 * switchListener, which posts a ClearEvent on EventBus for every toggle, saves the voice input
 * preference only for row 0, and writes the new state back into the bean. Arrow clicks go through
 * clickListener, which acts only on row 2 by showing the gesture input dialog.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvalia.inputmethod.event.ClearEvent;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.FunctionBean;
import com.melvalia.inputmethod.settings.ui.fragment.VoiceWriteFragment;
import com.melvalia.inputmethod.settings.ui.holder.BaseItemHolder;
import com.melvalia.inputmethod.settings.ui.holder.SettingArrowHolder;
import com.melvalia.inputmethod.settings.ui.holder.SettingSwitchHolder;
import com.melvalia.inputmethod.view.Switch;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FunctionAdapter extends BaseAdapter {

    private List<FunctionBean> items;
    private Context context;
    private Context appContext;

    public FunctionAdapter(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public FunctionBean getItemAt(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must equal the number of distinct values getItemViewType can return, 0 and 1, so the list
     * recycles each row kind separately.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The bean's type field picks the row kind, and getView builds rows only for 0 and 1.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        BaseItemHolder holder;
        // A fresh row stores its holder as the view tag, and a recycled convertView of the same
        // type hands it back, so binding reuses the existing widgets.
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    holder = new SettingSwitchHolder(context, null);
                    view = holder.getRootView();
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (BaseItemHolder)view.getTag();
                }
                holder.bind(getItemAt(position), switchListener, position);
                break;
            case 1:
                if (convertView == null) {
                    holder = new SettingArrowHolder(context, null);
                    view = holder.getRootView();
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (BaseItemHolder)view.getTag();
                }
                holder.bind(getItemAt(position), clickListener, position);
                break;
            // Any other type returns convertView unchanged, which is null when no view is being
            // recycled.
            default:
                view = convertView;
                break;
        }
        return view;
    }

    /**
     * Copies the given elements into the adapter's own list instead of keeping the caller's list,
     * then asks the list view to redraw.
     */
    public void setItems(List<FunctionBean> items) {
        if (this.items != null) this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private Switch.CheckListener switchListener = new Switch.CheckListener() {

        @Override
        public void onCheckChanged(Switch switchWidget, boolean isSelected) {
            // The widget's position tells which row was toggled; row 0 is the voice input switch.
            int position = switchWidget.getPosition();
            ClearEvent event = new ClearEvent();
            if (position == 0) {
                KeyboardProperties.VoiceInputSwitch.setValueAndApply(isSelected);
                event.tag = "VoiceInput";
                event.clearAll = true;
            }
            // Posted on every toggle; only row 0 fills in the tag and sets clearAll, so other rows
            // post an event with its default fields.
            EventBus.getDefault().post(event);
            // Keeping the bean in step means a later getView rebind shows the new state instead of
            // the old one.
            items.get(position).isSelected = isSelected;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag is read as an Integer row position; a missing or non-Integer
            // tag makes this cast throw.
            int position = (Integer) v.getTag();
            switch (position) {
                case 2:
                    // The dialog needs a FragmentActivity's fragment manager, so any other context
                    // shows nothing.
                    if (context != null && context instanceof FragmentActivity) {
                        VoiceWriteFragment.GestureInputAlertDialogFragment.newInstance()
                                .show(((FragmentActivity) context).getFragmentManager(), "GestureInputAlertDialogFragment");
                    }
                    break;
            }
        }
    };
}
