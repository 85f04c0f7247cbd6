/*
 * Shows a popup over the keyboard that lists the languages in use and lets the user switch word
 * prediction on or off for each one. The constructor builds the content layout and wraps it in a
 * PopupWindow. The layout reads the language list from the database once, at that point, so later
 * show() calls display the same list. A tap on a row does one of two things: it flips the
 * language's preference, posts a LanguageEvent through EventBus and redraws the row, or it opens a
 * BottomPopupDialog that offers a lexicon download and starts the settings activity. Dismissing
 * the popup and dismissing that tip dialog are separate calls.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.event.LanguageEvent;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.adapter.ForecastingAdapter;
import com.melvalia.inputmethod.settings.ui.bean.ForecastingBean;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.widget.BottomPopupDialog;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.melvalia.inputmethod.util.ForecastingUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 联想词选择弹窗
 */
public class ForecastingDialog {

    private static final String TAG = "i";

    /**
     * Used for resources, preference lookups, building the tip dialog and starting the settings
     * activity.
     */
    private Context context;

    private PopupWindow popupWindow;

    /**
     * Built once in the constructor, and its language rows are fixed from then on; reopening the
     * popup does not reload them.
     */
    private ForecastingLayout contentView;

    /**
     * 联想词词库无下载的时弹出提示信息
     */
    private BottomPopupDialog lexiconTipDialog;

    /**
     * May be null. show() then falls back to the full display height. It is also passed to the tip
     * dialog for its keyboard sizing.
     */
    private KeyboardLayoutParams layoutParams;

    /**
     * Must be visible and attached to a window before show() does anything. It also anchors the
     * lexicon tip dialog.
     */
    private View anchorView;

    private float spacing =
            KeyboardLayout.getInstance().scaleWidth(5) * KeyboardSize.getHeightRatio();

    /**
     * Building ForecastingLayout queries the language table immediately. The MATCH_PARENT height
     * given here is only a starting value, because show() sets the real height each time.
     */
    public ForecastingDialog(Context context, View anchorView, KeyboardLayoutParams layoutParams) {
        this.context = context;
        this.layoutParams = layoutParams;
        this.anchorView = anchorView;
        contentView = new ForecastingLayout(context);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    /**
     * Returns silently when the popup is already open or the anchor has no window token, since
     * showAtLocation needs an attached window to place the popup in.
     */
    public void show() {
        if (isShowing() || popupWindow == null || anchorView == null || !anchorView.isShown() || anchorView.getWindowToken() == null) {
            return;
        }
        int height;
        if (layoutParams == null) {
            height = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            // The popup covers the keyboard, the fast bar and the menu bar together. For example,
            // 600 + 100 + 80 gives 780 px.
            height = layoutParams.keyboardHeight
                    + layoutParams.keyboardFastHeight
                    + layoutParams.keyboardMenuHeight;
        }

        int portraitGap = KeyboardSize.portraitGap;
        // A zero portrait gap falls back to KeyboardSize.ratioBase, so the popup is never exactly
        // the bar height. For example, 780 + 40 gives 820 px.
        if (portraitGap == 0) {
            portraitGap = KeyboardSize.ratioBase;
        }
        popupWindow.setHeight(height + portraitGap);

        // Gravity.BOTTOM with zero offsets pins the popup to the bottom edge of the anchor's
        // window.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * The tip dialog is only created after a tap on a language whose prediction is off and whose
     * layout is not enabled, so this stays false until then.
     */
    public boolean isTipShowing() {
        if (lexiconTipDialog != null) {
            return lexiconTipDialog.isShowing();
        }
        return false;
    }

    /**
     * Closes only the popup. An open lexicon tip needs dismissTip() as well.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissTip() {
        if (lexiconTipDialog != null && lexiconTipDialog.isShowing()) {
            lexiconTipDialog.dismiss();
        }
    }

    /**
     * Inner view that reads the outer dialog's context, layout params and anchor, and assigns the
     * outer lexiconTipDialog field.
     */
    private class ForecastingLayout extends RelativeLayout {

        private final int dialogHeight = KeyboardLayout.getInstance().scaleHeight(180);

        private ListView lanList;

        private Button confirmButton;

        private ForecastingAdapter adapter;

        private Typeface typeface;

        private ThemeColorCache theme;

        /**
         * initViews must run first, because loadLanguages attaches the adapter to lanList and a
         * listener to confirmButton, and both are looked up in initViews.
         */
        public ForecastingLayout(Context context) {
            super(context);
            initViews(context);
            loadLanguages();
        }

        private void initViews(Context context) {
            typeface = TypefaceManager.getInstance().getTypeface();
            theme = ThemeColorCache.getInstance();
            View view = LayoutInflater.from(context).inflate(R.layout.forcecasting_dialog, this);
            confirmButton = (Button) view.findViewById(R.id.confirm);
            // The button height and the list's bottom margin share the same bar height, so the
            // list ends exactly where the confirm button starts.
            confirmButton.getLayoutParams().height = KeyboardLayout.getInstance().getBarHeight();
            View dialogContent = view.findViewById(R.id.dialog_content);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setTypeface(typeface);
            lanList = (ListView) view.findViewById(R.id.lan_list);
            RelativeLayout.LayoutParams lanListParams = (RelativeLayout.LayoutParams) lanList.getLayoutParams();
            lanListParams.bottomMargin = KeyboardLayout.getInstance().getBarHeight();

            // 按屏幕方向设置列表宽度
            Configuration configuration = ForecastingDialog.this.context.getResources().getConfiguration();
            // Landscape also drops the title's top margin. Widths are a multiple of the keyboard
            // height: with 500 px, that is 750 px in landscape and 600 px in portrait. Any other
            // orientation keeps the width from the layout file.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((LayoutParams) tvTitle.getLayoutParams()).topMargin =0;
                int width = (int) (KeyboardLayout.getInstance().getKeyboardHeight() * 1.5f);
                lanListParams.width = width;
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                int width = (int) (KeyboardLayout.getInstance().getKeyboardHeight() * 1.2f);
                lanListParams.width = width;
            }

            int backgroundColor = theme.getColor("dialog_bg_color");
            // Integer.MIN_VALUE is the value this code treats as "no colour in the theme", so the
            // layout's own colours stay. The button typeface is applied only in this branch.
            if (backgroundColor != Integer.MIN_VALUE) {
                dialogContent.setBackgroundColor(backgroundColor);
                confirmButton.setBackgroundColor(backgroundColor);
                confirmButton.setTypeface(typeface);
            }
            int textColor = theme.getColor("dialog_text_color");
            // One text colour drives the title, the description, the divider line and the button
            // text.
            if (textColor != Integer.MIN_VALUE) {
                tvTitle.setTextColor(textColor);
                TextView describe = (TextView) view.findViewById(R.id.describe);
                describe.setTextColor(textColor);
                describe.setTypeface(typeface);
                View lineView = view.findViewById(R.id.forcecasting_line);
                lineView.setBackgroundColor(textColor);
                confirmButton.setTextColor(textColor);
            }
        }

        private void loadLanguages() {
            // Keeps languages whose isUsed is true and whose isSelfNoLexicon is false. Each row's
            // starting switch state comes from ForecastingUtils.applyForecasting for that
            // abbreviation.
            List<LanBean> languageBeans = DbManager2.getLanDao().getAllLans();
            List<ForecastingBean> list = new ArrayList<>();
            for (final LanBean languageBean : languageBeans) {
                if (languageBean.isUsed) {
                    if (!languageBean.isSelfNoLexicon) {
                        ForecastingBean bean = new ForecastingBean();
                        bean.name = languageBean.showName;
                        bean.abbreviation = languageBean.abbreviation;
                        boolean isForecasting = ForecastingUtils.applyForecasting(
                                ForecastingDialog.this.context,  bean.abbreviation, false);
                        bean.isForecasting = isForecasting;
                        list.add(bean);
                    }
                }
            }
            adapter = new ForecastingAdapter(ForecastingDialog.this.context, list);
            adapter.setListener(new ForecastingAdapter.OnForecastingClickListener() {
                @Override
                public void onForecastingSelected(final ForecastingBean bean) {
                    if (null == bean) {
                        return;
                    }
                    boolean isForecasting = bean.isForecasting;
                    boolean isLayoutEnabled = ThemeManager2.isLayoutEnabled(bean.abbreviation);
                    if (isForecasting || isLayoutEnabled) {
                        // The preference key is formatted with the abbreviation, so each language
                        // keeps its own flag. The stored value, the posted event and the bean all
                        // get the same inverted value, and then the list redraws.
                        KeyboardProperties.pref_forecasting_lan.formatKey(bean.abbreviation)
                                .setValueAndApply(!isForecasting);
                        EventBus.getDefault().post(new LanguageEvent(bean.abbreviation, !isForecasting));
                        bean.isForecasting = !isForecasting;
                        ForecastingLayout.this.adapter.notifyDataSetChanged();
                    } else {
                        // Each blocked tap builds a new tip dialog and overwrites the field. The
                        // cancel action does nothing beyond closing it.
                        lexiconTipDialog = new BottomPopupDialog.Builder(ForecastingDialog.this.context)
                                .setTitle(R.string.need_lexicon_to_forecasting)
                                .setKeyboardParams(ForecastingDialog.this.layoutParams)
                                .setPositiveButton(com.daldarel.adhub.R.string.cancel, new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                })
                                .setNegativeButton(R.string.download, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The popup closes before the settings activity starts.
                                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the
                                        // context is not an Activity.
                                        ForecastingDialog.this.dismiss();
                                        Intent intent = new Intent(
                                                ForecastingDialog.this.context, HitapSettingsActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("tag", "lan");
                                        intent.putExtra("downloadlexicon", bean.abbreviation);
                                        ForecastingDialog.this.context.startActivity(intent);
                                    }
                                }).showAt(anchorView);
                    }
                }
            });
            lanList.setAdapter(adapter);
            // Toggles are saved the moment a row is tapped, so confirm only closes the popup.
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForecastingDialog.this.dismiss();
                }
            });
            confirmButton.setSoundEffectsEnabled(false); // 避免点击时出现按键音效
        }
    }
}
