/*
 * Per-language switches for word prediction, covering only languages that are downloaded and have
 * a lexicon of their own. onCreate builds the header before the adapter, because initHeader
 * assigns the ListView that initAdapter fills. onStart reloads the language list on every start,
 * so returning from a lexicon download shows fresh data. Each switch flips a preference keyed by
 * the language abbreviation, or offers a lexicon download when prediction can't be enabled yet.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.property.AbstractProperty;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.widget.FullScreenDialog;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.ForecastingUtils;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.melvalia.inputmethod.view.Switch;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class SettingPredictiveActivity extends BaseActivity {

    private ListView listView;
    private PredictiveAdapter adapter;
    private List<LanBean> lanBeans = new ArrayList<LanBean>();
    private boolean isArabic;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_predictive_activity);
        context = this;
        isArabic = DeviceUtils.isRtlLanguage();
        initHeader();
        initAdapter();
    }

    /**
     * The description's margin goes on the leading side: 10 dp on the left for left-to-right
     * locales and on the right for right-to-left ones, with gravity and arrow direction mirrored
     * to match.
     */
    private void initHeader() {
        TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_desc.getLayoutParams();
        tv_desc.setVisibility(View.VISIBLE);
        tv_desc.setBackgroundResource(R.color.page_bg);
        tv_desc.setText(R.string.forecasting_tips);

        RelativeLayout headview = null;
        if (isArabic) {
            headview = (RelativeLayout) ((ViewStub) findViewById(R.id.headview_ar)).inflate();
            Button bt_back = (Button) headview.findViewById(R.id.bt_back);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = DisplayUtils.dpToPx(this, 10.0F);
            tv_desc.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            bt_back.setBackgroundResource(R.drawable.icon_arrow_right);
        } else {
            headview = (RelativeLayout) ((ViewStub) findViewById(R.id.headview)).inflate();
            Button bt_back = (Button) headview.findViewById(R.id.bt_back);
            layoutParams.leftMargin = DisplayUtils.dpToPx(this, 10.0F);
            layoutParams.rightMargin = 0;
            tv_desc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            bt_back.setBackgroundResource(R.drawable.icon_arrow_left);
        }

        TextView tv_title = (TextView) headview.findViewById(R.id.tv_title);
        tv_title.setText(R.string.setting_function_name_relevance);
        headview.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.activity_left_out);
            }
        });
        listView = (ListView) findViewById(R.id.listview);
    }

    private void initAdapter() {
        // Starts with no data; onStart supplies the list.
        adapter = new PredictiveAdapter(this, null);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is rebuilt from the database on every start. It keeps a language only if it is
        // not marked isSelfNoLexicon and its keyboardState is DOWNLOADED; a null query result
        // leaves the list empty.
        lanBeans.clear();
        final List<LanBean> beans = DbManager2.getInstance().queryLanBeans();
        if (beans != null) {
            for (LanBean bean : beans) {
                if (!bean.isSelfNoLexicon && bean.keyboardState == LanBean.DOWNLOADED) {
                    lanBeans.add(bean);
                }
            }
        }
        adapter.updateDatas(lanBeans);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_left_out);
    }

    /**
     * Binds each language to a row with a switch. The adapter itself listens to every switch and
     * finds the language through the position stored on the switch.
     */
    private class PredictiveAdapter extends BaseListAdapter<LanBean> implements Switch.CheckListener {

        private int itemLayout;

        public PredictiveAdapter(Context context, List<LanBean> list) {
            super(context, list);
            if (DeviceUtils.isRtlLanguage()) {
                itemLayout = R.layout.setting_predictive_item_ar;
            } else {
                itemLayout = R.layout.setting_predictive_item;
            }
        }

        @Override
        public ListItemHolder onCreateViewHolder(int requestLayoutType, ViewGroup parent, int viewType) {
            return ListItemHolder.inflate2(mContext, parent, itemLayout, requestLayoutType);
        }

        @Override
        public void onBindViewHolder(ListItemHolder holder, int position) {
            TextView nameTV = (TextView) holder.findView(R.id.name);
            Switch aSwitch = (Switch) holder.findView(R.id.cb);
            View divider = holder.findView(R.id.divider);

            LanBean bean = getItem(position);
            nameTV.setText(bean.showName);

            // Only the last row hides its divider: with 3 languages, position 2 hides it and
            // positions 0 and 1 show it.
            if (position == getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // Rows are recycled, so the position and listener are set again on each bind;
            // onCheckChanged relies on the position to find the right language.
            aSwitch.setPosition(position);
            aSwitch.setOncheckListener(this);

            boolean enable = ForecastingUtils.applyForecasting(mContext, bean.abbreviation, false);
            // The switch is changed only when its state differs from the value
            // ForecastingUtils.applyForecasting reports for this language.
            if (aSwitch.isChecked() != enable) {
                aSwitch.setChecked(enable);
            }
        }

        /**
         * The stored preference is flipped from its current value, and the reported checked flag
         * is ignored. Example: the preference is false, the layout is not enabled and the language
         * is not isSelfNoLexicon, so the switch is turned back and the download dialog opens. With
         * the preference true, it becomes false whatever the download state.
         */
        @Override
        public void onCheckChanged(Switch aSwitch, boolean checked) {
            LanBean bean = getItem(aSwitch.getPosition());
            AbstractProperty<Boolean> property = KeyboardProperties.pref_forecasting_lan.formatKey(bean.abbreviation);
            boolean isDownload = ThemeManager2.isLayoutEnabled(bean.abbreviation);
            boolean isEnabled = property.getValue();
            if ((!isEnabled) && (!isDownload) && (!bean.isSelfNoLexicon)) {
                //没有下载过联想词库，需要提示并跳转下载
                aSwitch.setChecked(!aSwitch.isChecked());
                showDownloadDialog(bean);
            } else {
                property.setValueAndApply(!isEnabled);
            }
        }

        /**
         * The button labelled cancel only closes the dialog. The download button opens the
         * language tab of the settings screen with this abbreviation as the lexicon to download,
         * the same extras RecommendActivity uses for goToLan, and then finishes this screen.
         */
        private void showDownloadDialog(final LanBean lanBean) {
            new FullScreenDialog.AlertDialogBuilder(mContext).setTitle(R.string.need_lexicon_to_forecasting)
                                                             .setPositiveButton(com.daldarel.adhub.R.string.cancel, new Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                 }
                                                             })
                                                             .setNegativeButton(R.string.download, new Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                     Intent downloadLexicon = new Intent(SettingPredictiveActivity.this.context,
                                                                                                         HitapSettingsActivity.class);
                                                                     downloadLexicon.putExtra("tag", "lan");
                                                                     downloadLexicon.putExtra("downloadlexicon", lanBean.abbreviation);
                                                                     startActivity(downloadLexicon);
                                                                     finish();
                                                                 }
                                                             })
                                                             .create();
        }
    }
}
