/*
 * Lets the user pick one keyboard variant for a language from a single-choice list, and reports
 * confirmation through an optional Callback2 instead of refreshing a list row. The constructor
 * stores the language code and the variant names and reads the current 1-based choice from
 * ThemeManager2. onCreateView builds a 40dp-per-row list. Row taps only move selectedIndex and
 * redraw the ticks. The OK button saves the choice, calls onConfirm if setCallback was used, and
 * cancels the dialog. List position p corresponds to SparseArray key p + 1 and to selectedIndex p
 * + 1.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.lang.ref.WeakReference;

@SuppressLint("ValidFragment")
public class MoreKeyboardFragmentDialog2 extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * This value is computed once, when the class loads, from the keyboard size at that moment.
     */
    private static final int contentWidth = KeyboardLayout.getInstance().getKeyboardHeight();

    private String languageCode;
    private int selectedIndex;
    private LanguageListAdapter listAdapter;
    private SparseArray<String> languages;
    private LanBean lanBean;
    private Callback2 callback;

    public MoreKeyboardFragmentDialog2(LanBean lanBean, SparseArray<String> languages) {
        languageCode = lanBean.abbreviation;
        this.lanBean = lanBean;
        // The saved choice is 1-based, matching the SparseArray keys, so a stored 1 ticks the
        // first row.
        selectedIndex = ThemeManager2.getInstance().getSelectedKeyboard(languageCode);
        this.languages = languages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before the dialog's content is added, which has not happened yet inside
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        listAdapter = new LanguageListAdapter(getActivity());
        listAdapter.setLanguages(languages);
        View root = inflater.inflate(DeviceUtils.isRtlLanguage() ? R.layout.more_keyboard_fragment_dialog_arab : R.layout.more_keyboard_fragment_dialog,
                container, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                contentWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        root.setLayoutParams(params);

        // The OK button is sized from KeyboardLayout's getKeyGap() and getKeyPadding() values, in
        // pixels.
        View tvOk = root.findViewById(R.id.tv_ok);
        tvOk.getLayoutParams().width = KeyboardLayout.getInstance().getKeyGap();
        tvOk.getLayoutParams().height = KeyboardLayout.getInstance().getKeyPadding();
        tvOk.setOnClickListener(this);
        ListView moreKeyboard = (ListView) root.findViewById(R.id.more_keyboard);
        moreKeyboard.setAdapter(listAdapter);
        moreKeyboard.setOnItemClickListener(this);

        // The list is sized to show every row at once: 40dp times the adapter's count, so 4
        // variants give a 160dp list.
        int rowCount = moreKeyboard.getCount();
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) moreKeyboard.getLayoutParams();
        listParams.height = rowCount * DisplayUtils.dpToPx(getActivity(), 40f);
        moreKeyboard.setLayoutParams(listParams);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the already ticked row is ignored. For example, with selectedIndex 1, position
        // 0 returns here.
        if (position == selectedIndex - 1) {
            return;
        }
        // Only the field changes here. Nothing is saved until OK, so cancelling the dialog leaves
        // the stored choice as it was.
        selectedIndex = position + 1;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // The choice is saved before the callback runs, so onConfirm can read the new value
            // back from ThemeManager2.
            ThemeManager2.getInstance().setSelectedKeyboard(languageCode, selectedIndex);
            if (callback != null) {
                callback.onConfirm();
            }
            getDialog().cancel();
        }
    }


    private class ViewHolder {
        ImageView selectedIconView;
        TextView nameView;
    }



    /**
     * Reads row p from SparseArray key p + 1 and keeps the context behind a WeakReference.
     */
    private class LanguageListAdapter extends BaseAdapter {
        private WeakReference<Context> contextRef;
        private SparseArray<String> languages;

        public LanguageListAdapter(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        public void setLanguages(SparseArray<String> languages) {
            this.languages = languages;
        }

        @Override
        public int getCount() {
            return languages == null ? 0 : languages.size();
        }

        @Override
        public Object getItem(int position) {
            if (languages == null) {
                return null;
            }
            return languages.get(position + 1);
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A cleared weak context makes LayoutInflater.from throw NullPointerException,
                // which is caught and logged.
                try {
                    ViewHolder holder = new ViewHolder();
                    convertView = LayoutInflater.from(contextRef.get())
                            .inflate(DeviceUtils.isRtlLanguage() ? R.layout.more_keyboard_fragment_dialog_item_arab : R.layout.more_keyboard_fragment_dialog_item, parent, false);

                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 40f)));
                    holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                    holder.selectedIconView = (ImageView) convertView.findViewById(R.id.selected_icon);
                    convertView.setTag(holder);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return convertView;
                }
            }

            try {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                // The row shows the text after the first dash in the stored value, so "x-Name"
                // shows "Name". A missing key throws NullPointerException, which the catch below
                // logs. A value with no dash throws ArrayIndexOutOfBoundsException, which is not
                // caught here.
                holder.nameView.setText(languages.get(position + 1).split("-")[1]);
                // Each bind sets the icon either way, so a recycled row never keeps a stale tick.
                if (selectedIndex - 1 == position) {
                    holder.selectedIconView.setBackgroundResource(R.drawable.cb_choose);
                } else {
                    holder.selectedIconView.setBackgroundResource(R.drawable.cb_unchoose);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * This is optional. Without a callback, OK still saves the choice and closes the dialog.
     */
    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public interface  Callback2 {
        void onConfirm();
    }
}
