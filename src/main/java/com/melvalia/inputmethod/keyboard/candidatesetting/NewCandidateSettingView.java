/*
 * Keyboard panel that shows a three-column grid of setting shortcuts: glide typing, theme and
 * sound stores, key sound, vibration, the emoji top bar (portrait only), keyboard resize,
 * prediction, language and more settings. setKeyboardParams derives the scale, spacing, padding
 * and margins from the keyboard size. Making the view VISIBLE then rebuilds the item list and
 * creates a new CandidateSettingAdapter from those metrics; hiding it drops the adapter. Clicks
 * return through onItemClick, which switches on each bean's position code to toggle a preference,
 * start an activity, send a request to the action listener or open a popup. handleBack and release
 * close the popups that this view owns.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.candidatesetting.textedit.TextEditPopup;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiManager;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.settings.ui.bean.NewCanSettingBean;
import com.melvalia.inputmethod.settings.ui.dialog.ForecastingDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.theme2.DefaultThemeHelper;
import com.melvalia.inputmethod.ui.KeyTheme;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.InputMethodHelper;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewCandidateSettingView extends LinearLayout implements CandidateSettingAdapter.OnItemClickListener {
    private static final String TAG = NewCandidateSettingView.class.getSimpleName();
    private Context context;
    private InputController richInputConnection;
    /**
     * Never null: the constructor and setKeyboardActionListener substitute EMPTY_LISTENER, so
     * callers use it without a null check.
     */
    private KeyboardActionListener actionListener;
    /**
     * Null until the first setKeyboardParams call. While it is null, onMeasure uses normal
     * measuring and the metrics stay at their defaults.
     */
    private KeyboardLayoutParams layoutParams;
    private ArrayList<NewCanSettingBean> settingBeans = new ArrayList<>();
    private int keyboardWidth;
    private int totalHeight;
    private int leftMargin = 0;
    private int rightMargin = 0;
    private int paddingHorizontal;
    private int paddingVertical;
    private int textSize;
    private int textColor;
    private int columnCount = 3;
    private int verticalSpacing;
    /**
     * updateLayoutMetrics first sets this to the width of the measured label; buildSettingItems
     * then replaces it with the grid cell width.
     */
    private int itemWidth;
    private int itemHeight;
    private TextEditPopup textEditor;
    private ForecastingDialog predictionDialog;
    private float scale;
    private GridView gridView;
    private CandidateSettingAdapter adapter;
    /**
     * setVisibility can be called before onFinishInflate. Until then gridView is null, so the
     * rebuild and teardown are skipped.
     */
    private boolean inflated = false;
    /**
     * Final list that populateItems refills and that is handed to each new adapter.
     */
    private final List<BaseStoreItem> items = new ArrayList();

    public NewCandidateSettingView(Context context) {
        this(context, null);
    }

    public NewCandidateSettingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewCandidateSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.actionListener = KeyboardActionListener.EMPTY_LISTENER;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(this.context, R.layout.can_setting_layout, this);
        this.gridView = (GridView) this.findViewById(R.id.gv_can_setting_view);
        this.inflated = true;
    }

    /**
     * Returns true while no params are stored. After that it compares with equals, so an equal
     * params object skips the metric recompute.
     */
    public boolean isLayoutChanged(KeyboardLayoutParams layoutParams) {
        if (this.layoutParams != null && this.settingBeans != null) {
            return !this.layoutParams.equals(layoutParams);
        } else {
            return true;
        }
    }

    public void setKeyboardParams(KeyboardLayoutParams layoutParams) {
        if (this.isLayoutChanged(layoutParams)) {
            this.layoutParams = layoutParams;
            this.updateLayoutMetrics();
        }

    }

    @Override
    public void setVisibility(int visibility) {
        if (this.inflated) {
            if (visibility == VISIBLE) {
                initTextColor();
                this.buildSettingItems();
            } else {
                this.settingBeans.clear();
                this.adapter = null;
                this.gridView.setAdapter(null);
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == GONE) {
            if (this.predictionDialog != null) {
                this.predictionDialog.dismissTip();
                this.predictionDialog.dismiss();
            }
            if (this.textEditor != null) {
                this.textEditor.dismiss();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.layoutParams == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int widthSpec = MeasureSpec.makeMeasureSpec(this.layoutParams.keyboardWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(this.layoutParams.keyboardHeight + this.layoutParams.keyboardFastHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        }

    }

    /**
     * Starts from the default color resource. Only when a non-default theme is selected that is
     * not theme type two, and that theme has a CandidateWordView style, is the color replaced by
     * that style's text color.
     */
    private void initTextColor() {
        this.textColor = this.context.getResources().getColor(R.color.ime_function_setting_text_color);
        if (!DefaultThemeHelper.isDefaultThemeSelected() && !ThemeManager2.getInstance().isThemeTypeTwo()) {
            KeyTheme keyTheme = CandidateViewManager.getInstance(this.context).getView("CandidateWordView");
            if (keyTheme != null) {
                this.textColor = keyTheme.getTextStyle().color;
            }
        }

    }

    /**
     * Rebuilds the whole grid from the current metrics. After sorting, the codes run -2, -1, 0, 1,
     * 2, then 3 in portrait only, then 4, 6, 7, 8. Language (7) is added before prediction (6) but
     * ends up after it.
     */
    private void buildSettingItems() {
        this.settingBeans.clear();
        NewCanSettingBean glideTypingBean = (new NewCanSettingBean.Builder(-2, R.string.setting_glide_typing_enable)).setOnDrawableId(R.drawable.keyboard_setting_glide_on).setOffDrawableId(R.drawable.keyboard_setting_glide_off).bulid();
        this.settingBeans.add(glideTypingBean);
        NewCanSettingBean themeBean = (new NewCanSettingBean.Builder(-1, R.string.theme_store_name)).setOnDrawableId(R.drawable.keyboard_setting_icon_theme_store).bulid();
        this.settingBeans.add(themeBean);
        NewCanSettingBean soundBean = (new NewCanSettingBean.Builder(0, R.string.sound_store_name)).setOnDrawableId(R.drawable.keyboard_setting_icon_sound_store).bulid();
        this.settingBeans.add(soundBean);
        NewCanSettingBean keySoundBean = (new NewCanSettingBean.Builder(1, R.string.setting_voice_press_voice)).setOnDrawableId(R.drawable.keyboard_setting_sound_on).setOffDrawableId(R.drawable.keyboard_setting_sound_off).bulid();
        this.settingBeans.add(keySoundBean);
        NewCanSettingBean vibrateBean = (new NewCanSettingBean.Builder(2, R.string.setting_voice_press_vibrate)).setOnDrawableId(R.drawable.keyboard_setting_vibrator_on).setOffDrawableId(R.drawable.keyboard_setting_vibrator_off).bulid();
        this.settingBeans.add(vibrateBean);
        NewCanSettingBean resizeBean = (new NewCanSettingBean.Builder(4, R.string.candidate_setting_adjust_keyboard)).setOnDrawableId(R.drawable.keyboard_setting_resize).bulid();
        this.settingBeans.add(resizeBean);
        NewCanSettingBean languageBean = (new NewCanSettingBean.Builder(7, R.string.candidate_setting_lan)).setOnDrawableId(R.drawable.keyboard_setting_lan).bulid();
        this.settingBeans.add(languageBean);
        NewCanSettingBean relevanceBean = (new NewCanSettingBean.Builder(6, R.string.setting_function_name_relevance)).setOnDrawableId(R.drawable.keyboard_setting_prediction).bulid();
        this.settingBeans.add(relevanceBean);
        boolean hasNewFeatureTip = DefaultProperties.pref_keyboard_to_settings_tip.getValue();
        NewCanSettingBean moreBean = (new NewCanSettingBean.Builder(8, R.string.candidate_setting_more)).setOnDrawableId(R.drawable.keyboard_setting_more).setHasNewFeature(hasNewFeatureTip).bulid();
        this.settingBeans.add(moreBean);
        if (HitapApp.initConfig().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            NewCanSettingBean emojiBean = (new NewCanSettingBean.Builder(3, R.string.emoji_fast_input)).setOnDrawableId(R.drawable.keyboard_setting_topbar_on).setOffDrawableId(R.drawable.keyboard_setting_topbar_off).bulid();
            this.settingBeans.add(emojiBean);
        }

        // Sorts ascending by position code; subtracting these small codes gives that order
        // directly.
        Collections.sort(this.settingBeans, new Comparator<NewCanSettingBean>() {
            @Override
            public int compare(NewCanSettingBean t1, NewCanSettingBean t2) {
                return t1.position - t2.position;
            }
        });

        // The cast holds because the grid is inflated directly into this LinearLayout.
        LayoutParams params = (LayoutParams) gridView.getLayoutParams();
        params.width = keyboardWidth - leftMargin - rightMargin;
        params.leftMargin = leftMargin;
        params.rightMargin = rightMargin;
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setNumColumns(columnCount);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        gridView.setClipToPadding(false);
        populateItems(this.settingBeans);
        adapter = new CandidateSettingAdapter(context, items);
        // Splits the usable width into columns and then removes a tenth of it. For example, with
        // width 1080, zero margins and padding 20: (1080-40)/3 = 346, 346-34 = 312, and the
        // portrait height is (int)(312*0.9) = 280.
        itemWidth = (keyboardWidth - rightMargin - leftMargin - (paddingHorizontal * 2)) / columnCount;
        itemWidth = itemWidth - itemWidth / 10;
        if (HitapApp.initConfig().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemHeight = (int) (itemWidth * 0.8f);
        } else {
            itemHeight = (int) (itemWidth * 0.9f);
        }
        // This must run before setAdapter, because each holder reads the static size when it is
        // constructed.
        adapter.setItemSize(itemWidth, itemHeight);
        // The call is timed because getTextSize measures the label repeatedly in a loop.
        long startTime = System.currentTimeMillis();
        // getTextSize depends on the itemWidth computed just above.
        adapter.setTextSize(getTextSize());
        long endTime = System.currentTimeMillis();
        LogUtils.log(TAG, "getTextSize cost time:" + (endTime - startTime) + " ms");
        adapter.setTextColor(textColor);
        gridView.setAdapter(adapter);
        gridView.setSoundEffectsEnabled(false);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Wraps each bean in a SettingItem of type 0; no other kind of entry is created here.
     */
    private void populateItems(List<NewCanSettingBean> beans) {
        items.clear();
        for (NewCanSettingBean item : beans) {
            SettingItem settingItem = new SettingItem();
            settingItem.setBean(item);
            items.add(settingItem);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void releaseAdapter() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.releaseAdapter();
    }

    /**
     * Starts at 30 (large screens) or 35 times scale, then lowers the size by 2 until "Word
     * Prediction" fits within 80% of itemWidth. With scale 1 and itemWidth 312, the limit is 249.6
     * px. The result also overwrites the textSize from updateLayoutMetrics.
     */
    private int getTextSize() {
        if (DeviceUtils.isLargeScreen()) {
            this.textSize = (int) (this.scale * 30.0F + 0.5D);
        } else {
            this.textSize = (int) (this.scale * 35.0F + 0.5D);
        }
        while (DisplayUtils.measureTextWidth("Word Prediction", this.textSize) > itemWidth * 0.8F) {
            this.textSize = this.textSize - 2;
        }
        return this.textSize;
    }

    /**
     * Scales everything against a reference width of 1920 in landscape or 1080 in portrait, then
     * by the share of the width left after the side offsets. For example, portrait width 1080 with
     * offsets 60 and 60 gives scale 960/1080 ≈ 0.889 and verticalSpacing (int)(35.56+0.5) = 36.
     */
    private void updateLayoutMetrics() {
        this.keyboardWidth = this.layoutParams.keyboardWidth;
        this.totalHeight = this.layoutParams.keyboardHeight + this.layoutParams.keyboardFastHeight;
        if (HitapApp.initConfig().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.scale = this.keyboardWidth / 1920.0F;
            this.scale = this.scale * (this.keyboardWidth - KeyboardSize.getTopOffset() - KeyboardSize.getBottomOffset()) / this.keyboardWidth;
            this.verticalSpacing = (int) (this.scale * 30.0F + 0.5D);
            // Landscape uses a wide fixed inset: a 1920 px keyboard gets 320 px of padding on each
            // side, which narrows the cells.
            this.paddingHorizontal = keyboardWidth / 6;
            this.paddingVertical = this.verticalSpacing;
            this.itemHeight = (int) (this.scale * 200.0F + 0.5D);
        } else {
            this.scale = this.keyboardWidth / 1080.0F;
            this.scale = this.scale * (this.keyboardWidth - KeyboardSize.getTopOffset() - KeyboardSize.getBottomOffset()) / this.keyboardWidth;
            this.verticalSpacing = (int) (this.scale * 40.0F + 0.5D);
            this.paddingHorizontal = (int) (this.scale * 20.0F + 0.5D);
            this.paddingVertical = (int) (this.scale * 20.0F + 0.5D);
            this.itemHeight = (int) (this.scale * 220.0F + 0.5D);
        }
        if (DeviceUtils.isLargeScreen()) {
            this.textSize = (int) (this.scale * 30.0F + 0.5D);
        } else {
            this.textSize = (int) (this.scale * 40.0F + 0.5D);
        }

        // This label width is only temporary; buildSettingItems replaces itemWidth with the cell
        // width before it is used for sizing.
        TextPaint paint = new TextPaint();
        paint.setTextSize(this.textSize);
        itemWidth = (int) (paint.measureText("Word Prediction") + 0.5D);
        // The top and bottom offsets become the grid's left and right margins.
        this.leftMargin = KeyboardSize.getTopOffset();
        this.rightMargin = KeyboardSize.getBottomOffset();
    }

    /**
     * Read only when the text editor popup is first created, so a connection set later does not
     * reach an existing popup.
     */
    public void setRichInputConnection(InputController connection) {
        this.richInputConnection = connection;
    }

    public void setKeyboardActionListener(KeyboardActionListener actionListener) {
        if (actionListener == null) {
            this.actionListener = KeyboardActionListener.EMPTY_LISTENER;
        } else {
            this.actionListener = actionListener;
        }
    }


    /**
     * Closes one layer per back press, in this order: the prediction tip, then the prediction
     * dialog, then the text editor. Returns true only when something was closed.
     */
    public boolean handleBack() {
        if (this.predictionDialog != null) {
            if (this.predictionDialog.isTipShowing()) {
                this.predictionDialog.dismissTip();
                return true;
            }

            if (this.predictionDialog.isShowing()) {
                this.predictionDialog.dismiss();
                return true;
            }
        }

        if (this.textEditor != null && this.textEditor.isShowing()) {
            this.textEditor.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Dismisses the popups and drops them, so the next click builds new ones; the text editor is
     * also destroyed.
     */
    public void release() {
        if (this.predictionDialog != null) {
            this.predictionDialog.dismissTip();
            this.predictionDialog.dismiss();
            this.predictionDialog = null;
        }

        if (this.textEditor != null) {
            this.textEditor.dismiss();
            this.textEditor.destroy();
            this.textEditor = null;
        }

        if (this.settingBeans != null) {
            this.settingBeans.clear();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        BaseStoreItem settingItem = adapter.getItem(position);
        NewCanSettingBean settingBean = null;
        if (settingItem instanceof SettingItem) {
            settingBean = ((SettingItem) settingItem).getBean();
        } else {
            view.performClick();
        }
        if (settingBean == null) {
            return;
        }
        // The toggle cases read the stored flag, set the icon and the preference to its negation,
        // and show a matching toast.
        switch (settingBean.position) {
            case -2:
                DailyStatistics.getInstance().recordPv(409);
                boolean isGlideTypingOpen = KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.getValue();
                adapter.updateIconState(view, !isGlideTypingOpen);
                KeyboardProperties.PREF_GLIDE_TYPING_ENABLE.setValueAndApply(!isGlideTypingOpen);
                ToastUtils2.showToast(context, !isGlideTypingOpen ? R.string.glide_open_tips : R.string.glide_closed_tips);
                break;
            case -1:
                Intent themeIntent = InputMethodHelper.createTargetIntent("justGoThemeStore", "store", 1002);
                if (context != null) {
                    context.startActivity(themeIntent);
                }
                break;
            case 0:
                Intent intent = InputMethodHelper.createTargetIntent("goSoundStore", "store", 1003);
                if (context != null) {
                    context.startActivity(intent);
                }
                break;
            case 1:
                DailyStatistics.getInstance().recordPv(401);
                boolean isSoundOpen = KeyboardProperties.IsSoundOpen.getValue();
                adapter.updateIconState(view, !isSoundOpen);
                // When sound is being switched on while the ringer is silent, the silent warning
                // replaces the enable toast, but the preference is still switched on.
                if (!(isSoundOpen) && SoundManager.getInstance().isRingerSilent()) {
                    ToastUtils2.showToast(context, R.string.system_silent_tips);
                } else {
                    ToastUtils2.showToast(context, !isSoundOpen ? R.string.voice_enable : R.string.voice_disable);
                }
                KeyboardProperties.IsSoundOpen.setValueAndApply(!isSoundOpen);
                break;
            case 2:
                DailyStatistics.getInstance().recordPv(408);
                boolean vibrateIsOpen = KeyboardProperties.IsVibrateOpen.getValue();
                adapter.updateIconState(view, !vibrateIsOpen);
                KeyboardProperties.IsVibrateOpen.setValueAndApply(!vibrateIsOpen);
                ToastUtils2.showToast(context, !vibrateIsOpen ? R.string.vibrator_enable : R.string.vibrator_disable);
                break;
            case 3:
                // Returns before toggling, which also skips the feedback sound at the end.
                if (!EmojiManager.getInstance().isEmojiSupported()) {
                    return;
                }
                boolean showFastinput = KeyboardProperties.ShowFastinput.getValue();
                adapter.updateIconState(view, !showFastinput);
                KeyboardProperties.ShowFastinput.setValueAndApply(!showFastinput);
                ToastUtils2.showToast(context, !showFastinput ? R.string.top_bar_enable : R.string.top_bar_disable);
                DailyStatistics.getInstance().recordPv(402);
                break;
            case 4:
                DailyStatistics.getInstance().recordPv(403);
                this.actionListener.onCustomRequest(6);
                break;
            case 5:
                DailyStatistics.getInstance().recordPv(406);
                // The editor is created once with the layout params of that moment. Dismissing it
                // before showing makes a repeated click reopen it instead of stacking a second
                // copy.
                if (this.textEditor == null) {
                    this.textEditor = new TextEditPopup(this.context, this, this.layoutParams);
                    this.textEditor.setInputController(this.richInputConnection);
                }

                this.textEditor.dismiss();
                this.textEditor.show();
                break;
            case 6:
                DailyStatistics.getInstance().recordPv(405);
                // Each click builds a new dialog and overwrites the reference, so handleBack and
                // release only reach the latest one.
                this.predictionDialog = new ForecastingDialog(this.context, this, this.layoutParams);
                this.predictionDialog.show();
                break;
            case 7:
                DailyStatistics.getInstance().recordPv(404);
                Intent settingIntent = InputMethodHelper.createTargetIntent(null, "lan", -1);
                if (context != null) {
                    context.startActivity(settingIntent);
                    // The request goes to the action listener only when the activity was actually
                    // started.
                    this.actionListener.onCustomRequest(2);
                }
                break;
            case 8:
                DailyStatistics.getInstance().recordPv(407);
                // Clearing the flag removes the new-feature marker the next time the items are
                // rebuilt.
                if (settingBean.hasNewFeature) {
                    DefaultProperties.pref_keyboard_to_settings_tip.setValueAndApply(false);
                }
                Intent intentMore = InputMethodHelper.createTargetIntent(null, null, 1001);
                if (context != null) {
                    context.startActivity(intentMore);
                }
                break;
            default:
                break;
        }
        // Key feedback plays for every code that reaches this point, including codes with no case;
        // it is skipped only for a null bean and for the emoji early return.
        SoundManager.getInstance().playKeyFeedback(0, null);
    }
}
