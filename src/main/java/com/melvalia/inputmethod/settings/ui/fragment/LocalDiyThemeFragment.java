/*
 * Lists the user's custom themes behind a leading "create" entry and opens the theme creator with
 * the lowest free slot number. getThemes supplies the sorted custom themes with the entrance item
 * prepended. The click listener sends the entrance item to createDiyTheme only in mode 0, while
 * other items are deleted in mode 1 and then passed to selectAction. createDiyTheme reads the
 * digits of each stored theme id that begins with "c" as used numbers and allows five at most.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.diyTheme.NewDiyThemeActivity;
import com.melvalia.inputmethod.settings.ui.sort.ThemeComparator;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalDiyThemeFragment extends LocalThemeBaseFragment {

    private BaseRecyclerAdapter.OnItemClickListener diyClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int index) {
            ThemeBean themeBean = (ThemeBean) adapter.getItem(index);
            if (themeBean == null) {
                return;
            }

            // The entrance item sits at index 0, placed there by getThemes.
            if (themeBean.themeType == ThemeBean.THEME_ENTRANCE_TYPE) {
                // 仅在普通模式下进入制作界面
                if (mode == 0) {
                    createDiyTheme();
                }

            } else {
                switch (mode) {
                    case 1:
                        deleteTheme(themeBean, index);
                        break;
                }

                // Runs in every mode, including right after a delete in mode 1.
                selectAction.onThemeSelected(fragment, view, index, themeBean);

            }
        }
    };

    @Override
    protected BaseRecyclerAdapter.OnItemClickListener getItemClickListener() {
        return diyClickListener;
    }

    private void createDiyTheme() {
        // Returns early when detached, since getActivity and resources are used below.
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent();
        DailyStatistics.getInstance().recordPv(3);

        List<ThemeBean> themeBeanList = DbManager2.getInstance().getAllThemes();
        List<Integer> usedNumbers = new ArrayList<Integer>();
        for (ThemeBean themeBean : themeBeanList) {
            String themeId = themeBean.themeId;
            if (themeId.startsWith("c")) {
                Pattern pattern = Pattern.compile("[^0-9]");
                Matcher matcher = pattern.matcher(themeId);
                // Strips every non-digit, so all digits in an id are joined into one number.
                String num = matcher.replaceAll("").trim();
                if (!TextUtils.isEmpty(num)) {
                    usedNumbers.add(Integer.parseInt(num));
                }
            }
        }

        if (usedNumbers.size() > 0) {
            // Five or more used numbers leave no free slot, so a toast is shown instead of the
            // creator.
            if (usedNumbers.size() < 5) {
                // Slot i stands for number i+1; -1 means free and 0 means taken. Example: used
                // numbers 1 and 3 give {0,-1,0,-1,-1}, and the first free slot yields index 2.
                int[] slots = new int[]{-1, -1, -1, -1, -1};
                for (int i = 0; i < usedNumbers.size(); i++) {
                    slots[usedNumbers.get(i) - 1] = 0;
                }
                // Stays 1 if the loop finds no free slot.
                int index = 1;
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] == -1) {
                        index = 1 + i;
                        break;
                    }
                }
                intent.setClass(getAppContext(), NewDiyThemeActivity.class);
                intent.putExtra("diy_theme_show_name", index);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.alpha_anim);

            } else {
                Toast.makeText(context, getResources().getText(R.string.diy_number_has_limited), Toast.LENGTH_SHORT).show();
            }

        } else {
            // With no numbered themes yet, the first one gets number 1.
            intent.setClass(getAppContext(), NewDiyThemeActivity.class);
            intent.putExtra("diy_theme_show_name", 1);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.alpha_anim);
        }

    }

    /**
     * 创建主题的集合
     */
    @Override
    protected List<ThemeBean> getThemes() {

        List<ThemeBean> themeBeans = new ArrayList<ThemeBean>();
        themeBeans.addAll(DbManager2.getInstance().getDiyThemes());

        ThemeComparator.sort(themeBeans);

        // 首项为新建主题的入口
        ThemeBean addTheme = new ThemeBean();
        addTheme.themeType = ThemeBean.THEME_ENTRANCE_TYPE;
        // Inserted after sorting so the entrance item stays first.
        themeBeans.add(0, addTheme);

        return themeBeans;
    }

}
