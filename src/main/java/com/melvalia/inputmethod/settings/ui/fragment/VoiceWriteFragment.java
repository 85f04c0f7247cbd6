/*
 * Shows the voice-write setting as a one-row list in a ListView driven by FunctionAdapter.
 * onCreate keeps the application context and an inflater built from it. onCreateView inflates the
 * settings layout, finds the list and binds the adapter. onViewCreated then fills the adapter, so
 * the adapter exists before loadItems uses it. GestureInputAlertDialogFragment is a separate
 * dialog that shows an inflated layout with two buttons whose handlers are empty, so either button
 * only closes the dialog as AlertDialog does by default.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;
import com.melvalia.inputmethod.settings.ui.adapter.FunctionAdapter;
import com.melvalia.inputmethod.settings.ui.bean.FunctionBean;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to display a list of input method setting options
 */
public class VoiceWriteFragment extends BaseManagerFragment {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<FunctionBean> functionBeans;

    private ListView listView;
    private FunctionAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the hosting activity in onCreate, so the fragment must be attached before
        // this runs.
        context = getActivity().getApplicationContext();
        layoutInflater = LayoutInflater.from(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through the application-context inflater instead of the one passed in, with no
        // parent, so the root's layout parameters from the XML are not applied.
        View rootView = layoutInflater.inflate(R.layout.settings, null, false);
        findListView(rootView);
        initAdapter();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadItems();
    }

    private void loadItems() {
        // The list is built once per fragment instance; when the view is recreated the same beans
        // are passed again, and isSelected keeps the switch value read the first time.
        if (functionBeans == null) {
            functionBeans = new ArrayList<>();
            FunctionBean item = new FunctionBean();
            item.nameResId = R.string.setting_name_voice_write;
            item.descpResId = R.string.empty;
            // The row's checked state comes from KeyboardProperties.VoiceInputSwitch when the list
            // is built.
            item.isSelected = KeyboardProperties.VoiceInputSwitch.getValue();
            item.type = 0;
            functionBeans.add(item);

        }
        adapter.setItems(functionBeans);
    }

    private void findListView(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
    }

    private void initAdapter() {
        // The adapter survives view recreation: the first pass creates it, later passes attach it
        // to the new ListView and ask it to redraw.
        if (adapter == null) {
            adapter = new FunctionAdapter(getActivity());
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the beans so a later onCreateView on this instance would pass an empty list to
        // the adapter.
        if (functionBeans != null) {
            functionBeans.clear();
        }
        super.onDestroy();
    }


    public static class GestureInputAlertDialogFragment extends DialogFragment {

        public static GestureInputAlertDialogFragment newInstance() {
            return new GestureInputAlertDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View rootView = View.inflate(getActivity(), R.layout.layout_gesture_input_recognition_speed, null);
            // Both button handlers are empty, so pressing either one just dismisses the dialog
            // with no other effect.
            return new AlertDialog.Builder(getActivity())
                    .setView(rootView)
                    .setPositiveButton(R.string.diy_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setNegativeButton(com.daldarel.adhub.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
        }
    }
}
