/*
 * First-run theme picker. It gathers the built-in default theme, the currently applied theme and
 * the usable themes from the database, and sorts them with ThemeOrderComparator using ranks from
 * the theme_order.config asset. At most two of them are kept and shown in a grid. Tapping a
 * downloaded theme moves the highlight. The enter button installs the chosen theme when it differs
 * from the stored theme id, then finishes and opens the settings activity. selectedTheme and
 * selectedPosition are shared by loadThemes, the click listener and onClick.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.ThemeDao;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.adapter.ThemeListAdapter;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.theme2.DefaultThemeHelper;
import com.hitap.inputmethod.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class ThemeChooseActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ThemeChooseActivity";

    /**
     * Widths scaled through KeyboardLayout's shared instance, computed once when the class is
     * initialised.
     */
    private static final int scaledDimen210 = KeyboardLayout.getInstance().scaleWidth(210);
    private static final int scaledDimen60 = KeyboardLayout.getInstance().scaleWidth(60);
    private static final int scaledDimen360 = KeyboardLayout.getInstance().scaleWidth(360);
    private static final int scaledDimen159 = KeyboardLayout.getInstance().scaleWidth(159);

    private static final int scaledDimen1036 = KeyboardLayout.getInstance().scaleWidth(1036);

    private Context context;
    private Properties themeOrder;

    private GridView themeGrid;
    private TextView agreementView;

    private List<ThemeBean> themeList;
    private ThemeListAdapter themeAdapter;
    private ThemeBean selectedTheme;
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle state) {
        // The fullscreen flag is added to the window attributes before super.onCreate and
        // setContentView run.
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        super.onCreate(state);
        context = this;
        setContentView(R.layout.activity_choose_theme_layout);
        initViews();
        loadThemes();
    }

    private void initViews() {
        Button enterBtn = (Button) findViewById(R.id.bt_enter);
        enterBtn.setOnClickListener(this);

        themeGrid = (GridView) findViewById(R.id.gv);
        themeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        agreementView = (TextView) findViewById(R.id.user_agreement);
        agreementView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        agreementView.setText(Html.fromHtml("<font color=\"#ffffff\">By using Hitap,you agree to the</font> <font color=\"#fceecb\" ><a href='http://www.keyboard.example/page/UserAgreement.html'>User Agreement</a></font>"));
        agreementView.setMovementMethod(LinkMovementMethod.getInstance()); // 使其生效
    }

    /**
     * Builds the list in this order: the default theme, then the current theme when it is not the
     * default, then the database themes not already present. contains relies on ThemeBean equality
     * to drop duplicates. selectedPosition becomes 0 whenever a current theme was found, which is
     * where the comparator places any bean for which DefaultThemeHelper.isCurrentTheme is true.
     */
    private void loadThemes() {
        if (themeList == null) {
            themeList = new ArrayList<ThemeBean>();
        }
        ThemeDao manager = DbManager2.getThemeDao();
        List<ThemeBean> themes = manager.findUsableThemes();
        ThemeBean newDefaultTheme = DefaultThemeHelper.createDefaultTheme();
        themeList.add(newDefaultTheme);
        //将当前选择的皮肤也装进去 (将默认皮肤作为当前选中按钮)
        if (DefaultThemeHelper.isCurrentTheme(newDefaultTheme)) {
            selectedTheme = newDefaultTheme;
            selectedPosition = 0;
        } else {
            ThemeBean theme = manager.findThemeById(KeyboardProperties.ThemeId.getValue());
            if (theme != null) {
                selectedTheme = theme;
                selectedPosition = 0;
                themeList.add(selectedTheme);
            }
        }
        for (ThemeBean theme : themes) {
            if (!themeList.contains(theme)) {
                themeList.add(theme);
            }
        }
        // If the asset cannot be opened, the IOException is swallowed and themeOrder stays an
        // empty Properties, so the sort only lifts the current theme. Try-with-resources closes
        // the stream after loading.
        try {
            themeOrder = new Properties();
            try (InputStream orderInputSteam = getAssets().open("theme_order.config")) {
                themeOrder.load(orderInputSteam);
            }
        } catch (IOException e) {
        }
        Collections.sort(themeList, new ThemeOrderComparator());
        // For example, five sorted themes are cut to the first two, while one or two themes are
        // kept whole. subList returns a view backed by the sorted list. An empty list is left
        // unchanged.
        if (themeList.size() > 2) {
            themeList = themeList.subList(0, 2);
        } else if (themeList.size() > 0) {
            themeList = themeList.subList(0, themeList.size());
        }
        // The first call creates the adapter, wires it up and passes the initial selection. Later
        // calls only notify the existing adapter.
        if (themeAdapter == null) {
            themeAdapter = new ThemeListAdapter(this, themeList);
            themeGrid.setAdapter(themeAdapter);
            themeGrid.setOnItemClickListener(itemClickListener);
            themeAdapter.setSelectedPosition(selectedPosition);
        } else {
            themeAdapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Tapping the highlighted item does nothing. The highlight moves only to themes whose
            // state is DOWNLOADED.
            if (selectedPosition == position) {
                return;
            }

            selectedTheme = themeAdapter.getItem(position);
            if (selectedTheme.state == ThemeBean.DOWNLOADED) {
                selectedPosition = position;
                themeAdapter.setSelectedPosition(selectedPosition);
            }
        }
    };

    public class ThemeOrderComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareThemes((ThemeBean) o1, (ThemeBean) o2);
        }

        /**
         * A bean for which isCurrentTheme is true sorts first. After that, themes listed in
         * themeOrder come before unlisted ones. Two listed themes compare their order values as
         * strings, so "1" precedes "2", but "10" also precedes "9". Any other pair returns 0, and
         * because Collections.sort is stable, those themes keep their insertion order.
         */
        public int compareThemes(ThemeBean bean1, ThemeBean bean2) {
            if (DefaultThemeHelper.isCurrentTheme(bean1)) {
                return -1;
            }

            if (DefaultThemeHelper.isCurrentTheme(bean2)) {
                return 1;
            }

            if (!themeOrder.isEmpty()) {
                if (themeOrder.containsKey(bean1.themeId) && !themeOrder.containsKey(bean2.themeId)) {
                    return -1;
                }
                if (!themeOrder.containsKey(bean1.themeId) && themeOrder.containsKey(bean2.themeId)) {
                    return 1;
                }
                if (themeOrder.containsKey(bean1.themeId) && themeOrder.containsKey(bean2.themeId)) {
                    return ((String) themeOrder.get(bean1.themeId)).compareTo((String) themeOrder.get(bean2.themeId));
                }
            }

            return 0;
        }

    }

    /**
     * Every enter path finishes this screen and then opens the settings activity with call_from
     * 1005. installTheme runs only when a theme is selected and its id differs from the stored
     * ThemeId, so picking the theme already applied installs nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_enter:
                DailyStatistics.getInstance().recordPv(10000);
                if (selectedTheme != null) {
                    //和当前选择的皮肤不同
                    if (!KeyboardProperties.ThemeId.getValue().equals(selectedTheme.themeId)) {
                        ThemeManager2.getInstance().installTheme(selectedTheme.themeId);
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                Intent intent = new Intent(this, HitapSettingsActivity.class);
                intent.putExtra("call_from", 1005);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void applyStatusBarStyle() {
        //覆盖实现,不着色
    }
}
