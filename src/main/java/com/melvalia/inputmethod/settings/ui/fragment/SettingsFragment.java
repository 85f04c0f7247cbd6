/*
 * Settings screen showing a list of keyboard feature switches. onCreate caches the application
 * context, an inflater built from it, and the number of features. onCreateView inflates the layout
 * and attaches the adapter. refreshFunctions then runs from onViewCreated and from every later
 * resume: it builds the FunctionBean list once from two parallel resource arrays and sets each
 * item's selected state from KeyboardProperties. nameResIds, descResIds and the funPrefs array are
 * matched by index, so a new feature needs an entry in all three at the same position.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;
import com.melvalia.inputmethod.settings.ui.adapter.FunctionListAdapter;
import com.melvalia.inputmethod.settings.ui.bean.FunctionBean;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseManagerFragment {
    private ListView listView;
    private FunctionListAdapter adapter;
    private int functionCount;
    private List<FunctionBean> functions;
    private LayoutInflater inflater;
    /**
     * Index i here matches index i in descResIds and in funPrefs. functionCount is taken from this
     * array's length, which is 11.
     */
    private int[] nameResIds = {
            R.string.setting_mail_list,
            R.string.setting_function_name_relevance,
            R.string.setting_function_name_correct,
            R.string.setting_function_name_highlight,
            R.string.setting_function_name_auto_upper_sentence_initial,
            R.string.setting_function_name_auto_space,
            R.string.setting_function_name_shortcut,
            R.string.setting_function_name_auto_symbol_pair,
            R.string.key_slide_up_title,
            R.string.key_slide_down_title,
            R.string.setting_show_clipboard_title

    };
    private int[] descResIds = {
            R.string.setting_mail_list_describe,
            R.string.setting_function_descp_relevance,
            R.string.setting_function_descp_correct,
            R.string.setting_function_descp_highlight,
            R.string.setting_function_descp_auto_upper_sentence_initial,
            R.string.setting_function_descp_auto_space,
            R.string.setting_function_descp_shortcut,
            R.string.setting_function_descp_auto_symbol_pair,
            R.string.key_slide_up_des,
            R.string.key_slide_down_des,
            R.string.setting_show_clipboard_des
    };
    private Context appContext;
    private boolean initialized = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        // This inflater, built from the application context, is the one onCreateView uses instead
        // of the one passed in.
        inflater = LayoutInflater.from(appContext);
        functionCount = nameResIds.length;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = this.inflater.inflate(R.layout.settings, container, false);
        bindListView(view);
        setupAdapter();

        initialized = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshFunctions();
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // Skips the refresh until onCreateView has built the list and its adapter.
        if (initialized) {
            refreshFunctions();
        }

    }

    /**
     * 刷新功能开关
     */
    private void refreshFunctions() {
        // FunctionBean objects are created only once; later refreshes reuse them and only update
        // isSelected.
        if (this.functions == null) {
            this.functions = new ArrayList<>();
            for (int i = 0; i < functionCount; i++) {
                FunctionBean function = new FunctionBean();
                function.nameResId = nameResIds[i];
                function.descpResId = descResIds[i];
                this.functions.add(i, function);
            }
        }

        // The first two entries are always true and are not read from any preference. The other
        // nine follow the order of nameResIds, making 11 values.
        boolean[] funPrefs = new boolean[]{true, true,

                KeyboardProperties.CapacityError.getValue(),
                KeyboardProperties.HighlightInput.getValue(),
                KeyboardProperties.AutoUpperInput.getValue(),
                KeyboardProperties.AutoSpace.getValue(),
                KeyboardProperties.FullPointInput.getValue(),
                KeyboardProperties.AutoSymbolPairSetting.getValue(),
                KeyboardProperties.KeyGlideUpOpen.getValue(),
                KeyboardProperties.KeyGlideDownOpen.getValue(),
                KeyboardProperties.ShowClipboard.getValue()
        };
        // Assumes funPrefs and functions each hold at least functionCount items; with 11 names, 11
        // descriptions and 11 values, they line up.
        for (int i = 0; i < functionCount; i++) {
            functions.get(i).isSelected = funPrefs[i];
        }
        adapter.setItems(functions);
    }

    /**
     * 绑定控件视图
     */
    private void bindListView(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        // Creates the adapter only once. Later calls bind it to the newly inflated list and
        // notify it of data changes.
        if (adapter == null) {
            adapter = new FunctionListAdapter(getActivity());
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Marks the fragment as not initialized and empties the list. The list itself is kept, not
        // set to null.
        initialized = false;
        if (this.functions != null) {
            this.functions.clear();
        }
        super.onDestroy();
    }
}
