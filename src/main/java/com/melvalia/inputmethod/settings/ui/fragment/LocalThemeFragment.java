/*
 * Lists the built-in default theme together with stored normal themes, sorted as one list. In mode
 * 1 it tries to delete a clicked theme before reporting the click to selectAction.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.view.View;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.settings.ui.sort.ThemeComparator;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.theme2.DefaultThemeHelper;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocalThemeFragment extends LocalThemeBaseFragment {
    private BaseRecyclerAdapter.OnItemClickListener clickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int index) {
            ThemeBean themeBean = (ThemeBean) adapter.getItem(index);
            if (themeBean == null) {
                return;
            }
            switch (mode) {
                case 1:
                    deleteTheme(themeBean, index);
                    break;
            }

            // Reported in every mode, including after a delete attempt in mode 1.
            selectAction.onThemeSelected(fragment, view, index, themeBean);
        }
    };

    @Override
    protected BaseRecyclerAdapter.OnItemClickListener getItemClickListener() {
        return clickListener;
    }


    /**
     * 创建主题的集合
     */
    @Override
    protected List<ThemeBean> getThemes() {

        List<ThemeBean> themeBeans = new ArrayList<ThemeBean>();
        // Added before sorting, so ThemeComparator decides where the default theme appears.
        themeBeans.add(DefaultThemeHelper.createDefaultTheme());
        themeBeans.addAll(DbManager2.getInstance().getNormalThemes());

        ThemeComparator.sort(themeBeans);
        return themeBeans;
    }

}
