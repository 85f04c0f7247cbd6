/*
 * Lets the user pick one keyboard variant for a language from a single-choice list. The
 * constructor takes the language's LanBean, the variant names and the row in the calling
 * LanListAdapter, and reads the current choice from ThemeManager2. Tapping a row only changes the
 * in-memory selectedIndex and redraws the ticks. Only the OK button saves the choice with
 * setSelectedKeyboard, refreshes the caller's row and closes the dialog. selectedIndex and the
 * SparseArray keys start at 1, while list positions start at 0, so position p maps to key p + 1.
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
import com.melvalia.inputmethod.settings.ui.adapter.LanListAdapter;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.lang.ref.WeakReference;

@SuppressLint("ValidFragment")
public class MoreKeyboardFragmentDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * This static field is evaluated once, when the class is first loaded. Later changes to the
     * keyboard size do not change the dialog width.
     */
    private static final int contentWidth = KeyboardLayout.getInstance().getKeyboardHeight();

    private String languageCode;
    private int selectedIndex;
    private LanguageListAdapter listAdapter;
    private SparseArray<String> languages;
    private LanListAdapter languageAdapter;
    private LanBean lanBean;
    private LanListAdapter.ViewHolder itemHolder;

    public MoreKeyboardFragmentDialog(LanBean lanBean, LanListAdapter.ViewHolder holder,
                                      LanListAdapter languageAdapter, SparseArray<String> languages) {
        languageCode = lanBean.abbreviation;
        this.lanBean = lanBean;
        this.languageAdapter = languageAdapter;
        this.itemHolder = holder;
        // The stored choice is kept as a 1-based index: a value of 2 ticks list position 1.
        selectedIndex = ThemeManager2.getInstance().getSelectedKeyboard(languageCode);
        this.languages = languages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requesting the no-title feature has to happen before the dialog's content is added.
        // onCreateView runs before that point, so it is called here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        listAdapter = new LanguageListAdapter(getActivity());
        listAdapter.setLanguages(languages);
        View root = inflater.inflate(DeviceUtils.isRtlLanguage() ? R.layout.more_keyboard_fragment_dialog_arab : R.layout.more_keyboard_fragment_dialog,
                container, false);
        // The inflated root gets a fixed width and a height that wraps its content, replacing
        // whatever size the layout file declares.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                contentWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        root.setLayoutParams(params);

        View tvOk = root.findViewById(R.id.tv_ok);
        // The OK button's width and height are set from KeyboardLayout's getKeyGap() and
        // getKeyPadding() values, in pixels.
        tvOk.getLayoutParams().width = KeyboardLayout.getInstance().getKeyGap();
        tvOk.getLayoutParams().height = KeyboardLayout.getInstance().getKeyPadding();
        tvOk.setOnClickListener(this);
        ListView moreKeyboard = (ListView) root.findViewById(R.id.more_keyboard);
        moreKeyboard.setAdapter(listAdapter);
        moreKeyboard.setOnItemClickListener(this);

        // The list height is fixed at 40dp per row so that every row shows without scrolling. For
        // example, 3 variants give a 120dp list. The count comes from the adapter, which has just
        // been set.
        int rowCount = moreKeyboard.getCount();
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) moreKeyboard.getLayoutParams();
        listParams.height = rowCount * DisplayUtils.dpToPx(getActivity(), 40f);
        moreKeyboard.setLayoutParams(listParams);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already ticked changes nothing. With selectedIndex 3, a tap on
        // position 2 returns early.
        if (position == selectedIndex - 1) {
            return;
        }
        // The choice stays in memory only until OK is pressed. Cancelling the dialog keeps
        // ThemeManager2's stored value.
        selectedIndex = position + 1;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // The choice is saved first, so that refreshItemViews on the caller's adapter can draw
            // the new state. Only then is the dialog cancelled.
            ThemeManager2.getInstance().setSelectedKeyboard(languageCode, selectedIndex);
            if (languageAdapter != null) {
                languageAdapter.refreshItemViews(lanBean, itemHolder);
            }
            getDialog().cancel();
        }
    }


    private class ViewHolder {
        ImageView selectedIconView;
        TextView nameView;
    }



    /**
     * Supplies one row per SparseArray entry, reading key position + 1 for each row. It holds the
     * context weakly, so the adapter does not keep the activity alive.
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
            // A key missing from the SparseArray yields null.
            return languages.get(position + 1);
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // If the weakly held context has been cleared, LayoutInflater.from throws
                // NullPointerException. That exception is caught and logged here.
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
                // The row shows the second dash-separated segment of the stored value, so "x-Name"
                // displays "Name". A null entry throws NullPointerException, which is caught
                // below. A value with no dash throws ArrayIndexOutOfBoundsException, which this
                // catch does not handle.
                holder.nameView.setText(languages.get(position + 1).split("-")[1]);
                // Only the row whose position equals selectedIndex - 1 gets the chosen drawable.
                // Every other row is reset to unchosen, which matters because row views are
                // recycled.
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
}
