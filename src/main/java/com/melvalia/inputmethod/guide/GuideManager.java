/*
 * Decides when each one-time onboarding popup is shown and closes the timed ones. One shared
 * instance holds a reference to each guide and a main-looper handler. Each show method checks
 * settings, orientation or input state, consumes a persisted shown-once preference, replaces any
 * old popup, shows the new one and posts a delayed message whose code leads to the matching hide
 * method. The guideShowing flag is set on every show path and cleared by the hide paths and by
 * FastInputGuide through setGuideShowing.
 */
package com.melvalia.inputmethod.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melvalia.inputmethod.AppFlags;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.imecontrol.suggestions.SuggestionStripView;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.theme.ThemeManager2;

public class GuideManager {

    private static GuideManager instance;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    hideKeyGlideDownGuide();
                    break;
                case 14:
                    hideKeyGlideUpGuide();
                    break;
                case 15:
                    hideSlideDeleteGuide();
                    break;
                case 12:
                    showFastInputTipsNow();
                    break;
                case 16:
                    hideSearchIconGuide();
                    break;
                case 17:
                    hideCursorIconGuide();
                    break;
            }
        }
    };

    private SuggestionStripView suggestionStrip;
    private boolean guideShowing;
    private SlipUpTipPopup keyGlideUpGuide;//过键上滑提示
    private SlipDownTipPopup keyGlideDownGuide;//过键下滑提示
    private SlipDeleteTipPopup slideDeleteGuide;//滑动删除提示
    private FastInputGuide fastInputGuide;//快速输入提示
    private NoLexiconPopup noLexiconGuide;//无词库提示
    private SearchTipPopup searchIconGuide;//搜索图标提示
    private CursorGuide cursorIconGuide;//光标图标提示

    private int glideCount;//按键过键下滑提示计数

    private Context appContext;
    private FunnyIME ime;

    private GuideManager(FunnyIME ime) {
        this.ime = ime;
        appContext = ime.getApplicationContext();
    }

    public void setGuideShowing(boolean guideShowing) {
        this.guideShowing = guideShowing;
    }

    /**
     * Creates the single instance lazily with double-checked locking. Only the first caller's
     * FunnyIME is kept; later arguments are ignored.
     */
    public static GuideManager getInstance(FunnyIME ime) {
        if (instance == null) {
            synchronized (GuideManager.class) {
                if (instance == null) {
                    instance = new GuideManager(ime);
                }
            }
        }
        return instance;
    }

    /**
     * 传递suggestionStrip给各个guide
     */
    public void setSuggestionStrip(SuggestionStripView suggestionStrip) {
        this.suggestionStrip = suggestionStrip;
    }

    /**
     * 按键累计满足5次(或8次)以上出现过键下滑提示
     */
    public void showKeyGlideDownGuide() {
        //关闭过键下滑功能，不显示提示
        if (!KeyboardProperties.KeyGlideDownOpen.getValue()) {
            return;
        }
        //键盘横屏状态不显示过键下滑提示
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        //如果当前有弹窗则不弹出
        if (keyGlideDownGuide != null && keyGlideDownGuide.isShowing()) {
            return;
        }

        // The counter advances only after the feature, orientation and already-showing checks
        // pass, and it is never reset. Example: on the 5th counted call the true variant shows
        // once; calls 6 and 7 do nothing; on the 8th the false variant shows. Because of the
        // else-if, a call that meets both thresholds shows only the first variant not yet shown.
        glideCount++;
        if (!KeyboardProperties.ToUpperGuideShowed.getValue() && glideCount >= 5) {
            if (keyGlideDownGuide != null) {
                keyGlideDownGuide.dismiss();
            }
            // Removing the old hide message before posting a fresh one stops an earlier timer from
            // closing the new popup early.
            handler.removeMessages(13);
            keyGlideDownGuide = new SlipDownTipPopup(ime, suggestionStrip, true);
            handler.sendEmptyMessageDelayed(13, 6000);
            keyGlideDownGuide.show();
            guideShowing = true;
            KeyboardProperties.ToUpperGuideShowed.setValueAndApply(true);
        } else if (!KeyboardProperties.ToLowerGuideShowed.getValue() && glideCount >= 8) {
            if (keyGlideDownGuide != null) {
                keyGlideDownGuide.dismiss();
            }
            handler.removeMessages(13);
            keyGlideDownGuide = new SlipDownTipPopup(ime, suggestionStrip, false);
            handler.sendEmptyMessageDelayed(13, 6000);
            keyGlideDownGuide.show();
            guideShowing = true;
            KeyboardProperties.ToLowerGuideShowed.setValueAndApply(true);
        }
    }

    /**
     * 隐藏过键下滑提示
     */
    public void hideKeyGlideDownGuide() {
        // Acts only on an open popup, and also cancels its pending timer.
        if (keyGlideDownGuide != null && keyGlideDownGuide.isShowing()) {
            keyGlideDownGuide.dismiss();
            guideShowing = false;
            handler.removeMessages(13);
        }
    }

    /**
     * 显示搜索图标提示
     */
    public void showSearchIconGuide() {
        //只显示一次，展示后更新状态
        if (!KeyboardProperties.SearchIconGuideShowed.getValue()) {
            //当前打点的字符串为空不显示提示
            String text = getComposingText();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (searchIconGuide != null) {
                searchIconGuide.dismiss();
            }
            // The flag is consumed before show(), so the next call skips the guide even if this
            // popup does not appear.
            KeyboardProperties.SearchIconGuideShowed.setValueAndApply(true);
            searchIconGuide = new SearchTipPopup(ime, suggestionStrip);
            searchIconGuide.show();
            guideShowing = true;
            handler.removeMessages(16);
            handler.sendEmptyMessageDelayed(16, 4000);
        }
    }

    /**
     * 隐藏搜索图标提示
     */
    public void hideSearchIconGuide() {
        if (searchIconGuide != null) {
            searchIconGuide.dismiss();
            guideShowing = false;
        }
    }

    /**
     * 获取当前输入的词
     */
    private String getComposingText() {
        String text = null;
        // Goes through KeyboardSwitcher's IME rather than the stored one. Returns null when there
        // is no controller, and callers treat that as empty through TextUtils.isEmpty.
        InputController controller = KeyboardSwitcher.getInstance().getIme().getInputController();
        if (controller != null) {
            text = controller.getComposingText();
        }
        return text;
    }

    /**
     * 显示光标图标提示
     */
    public boolean showCursorIconGuide() {
        //只显示一次，展示后更新状态
        if (!KeyboardProperties.CursorIconGuideShowed.getValue()) {
            //当前打点的字符串为空不显示提示
            String text = getComposingText();
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            if (cursorIconGuide != null) {
                cursorIconGuide.dismiss();
            }
            KeyboardProperties.CursorIconGuideShowed.setValueAndApply(true);
            // CursorGuide builds its overlay in its constructor, so the cursor icon's position is
            // read at this moment.
            cursorIconGuide = new CursorGuide(ime, suggestionStrip);
            cursorIconGuide.show();
            guideShowing = true;
            handler.removeMessages(17);
            handler.sendEmptyMessageDelayed(17, 4000);

            // True means the flag was consumed and show() was requested; CursorGuide.show can
            // still skip if the strip is hidden or detached. False means the guide was already
            // shown or nothing is being composed.
            return true;
        }
        return false;
    }

    /**
     * 隐藏光标图标提示
     */
    public void hideCursorIconGuide() {
        if (cursorIconGuide != null) {
            cursorIconGuide.dismiss();
            guideShowing = false;
        }
    }

    /**
     * 显示过键上滑提示
     */
    public void showKeyGlideUpGuide() {
        //关闭过键上滑功能，不显示提示
        if (!KeyboardProperties.KeyGlideUpOpen.getValue()) {
            return;
        }
        //键盘横屏状态不显示过键上滑提示
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (!KeyboardProperties.pref_first_show_popup_tip.getValue() || AppFlags.overridden) {
            return;
        }

        // A missing special key or an empty hint label returns before the preference is consumed,
        // so a later call can still show the guide.
        Key key = ime.getSpecialKey();
        if (key == null || TextUtils.isEmpty(key.getHintLabel())) {
            return;
        }
        if (keyGlideUpGuide != null) {
            keyGlideUpGuide.dismiss();
        }
        KeyboardProperties.pref_first_show_popup_tip.setValueAndApply(false);
        handler.removeMessages(14);
        keyGlideUpGuide = new SlipUpTipPopup(ime, suggestionStrip);
        keyGlideUpGuide.show();
        guideShowing = true;
        handler.sendEmptyMessageDelayed(14, 6000);
    }

    /**
     * 隐藏过键上滑提示
     */
    public void hideKeyGlideUpGuide() {
        if (keyGlideUpGuide != null && keyGlideUpGuide.isShowing()) {
            keyGlideUpGuide.dismiss();
            guideShowing = false;
            handler.removeMessages(14);
        }
    }

    /**
     * 显示滑动删除提示，展示后更新状态
     */
    public void showSlideDeleteGuide() {
        // Nothing happens while the keyboard is hidden. The preference is set before the
        // already-showing check, so even a call that finds a popup open uses up the flag.
        if (ime.isKeyboardVisible()) {
            if (KeyboardProperties.SlidDelGuideShowed.getValue()) {
                return;
            }
            KeyboardProperties.SlidDelGuideShowed.setValueAndApply(true);
            if (slideDeleteGuide != null && slideDeleteGuide.isShowing()) {
                return;
            }
            slideDeleteGuide = new SlipDeleteTipPopup(ime, suggestionStrip);
            slideDeleteGuide.show();
            guideShowing = true;
            handler.removeMessages(15);
            handler.sendEmptyMessageDelayed(15, 6000);
        }
    }

    /**
     * 隐藏滑动删除提示
     */
    public void hideSlideDeleteGuide() {
        if (slideDeleteGuide != null) {
            slideDeleteGuide.dismiss();
            guideShowing = false;
            handler.removeMessages(15);
        }
    }

    /**
     * 小屏幕(屏幕短边小于等于540)禁用快速输入功能
     */
    public void disableFastInputOnSmallScreen() {
        boolean isShowFastInputOpen = KeyboardProperties.FastInputTips.getValue() && KeyboardProperties.ShowFastinput.getValue();
        // The shorter screen edge in pixels decides: 540x960 gives 540 and counts as small;
        // 720x1280 does not. Both preferences are turned off only when both were on.
        boolean isSmallScreen = Math.min(appContext.getResources().getDisplayMetrics().widthPixels, appContext.getResources().getDisplayMetrics().heightPixels) <= 540;
        if (isShowFastInputOpen && isSmallScreen) {
            KeyboardProperties.FastInputTips.setValueAndNoCommit(false);
            KeyboardProperties.ShowFastinput.setValueAndApply(false);
        }
    }

    /**
     * 延迟展示快速输入提示
     */
    public void scheduleFastInputTips() {
        handler.sendEmptyMessageDelayed(12, 500);
    }

    /**
     * 立即展示快速输入提示
     */
    public void showFastInputTipsNow() {
        boolean isShowFastInputOpen = KeyboardProperties.FastInputTips.getValue() && KeyboardProperties.ShowFastinput.getValue();
        if (isShowFastInputOpen) {
            KeyboardSwitcher switcher = KeyboardSwitcher.getInstance();
            if (switcher.getKeyboard() == null) {
                return;
            }
            // Created once and reused, so the keyboard geometry measured at creation is kept for
            // later shows. FastInputGuide.show applies its own checks.
            if (fastInputGuide == null) {
                fastInputGuide = new FastInputGuide(ime, suggestionStrip);
            }
            fastInputGuide.show();
            guideShowing = true;
            switcher.fastInputViewAnimate();
        }
    }

    /**
     * 当前语言无词库时弹出提示
     */
    public void showNoLexiconGuide() {
        // FastInputGuide.dismiss calls this method again once its popup is closed.
        if (fastInputGuide != null && fastInputGuide.isShowing()) {
            return;
        }

        String locale = KeyboardProperties.CurLanguage.getValue();
        final LanBean entry = DbManager2.getInstance().getLanBean(locale);
        // Skips locales with no database entry, a queued word library, the isSelfNoLexicon mark,
        // or a layout that ThemeManager2 reports as enabled or supported.
        if (entry == null || entry.wordlibState == LanBean.INQUEUE || entry.isSelfNoLexicon ||
                ThemeManager2.isLayoutEnabled(locale) || ThemeManager2.isLayoutSupported(locale)) {
            return;
        }

        // This method reads the ShowedNoLexiconPopup list but never adds to it.
        if (KeyboardProperties.ShowedNoLexiconPopup.getListValue().contains(locale)) {
            return;
        }

        KeyboardSwitcher switcher = KeyboardSwitcher.getInstance();
        // The popup is reused, and on later calls it only receives fresh keyboard params.
        if (noLexiconGuide == null) {
            noLexiconGuide = new NoLexiconPopup(ime, suggestionStrip, switcher.getKeyboardParams());
        } else {
            noLexiconGuide.setKeyboardParams(switcher.getKeyboardParams());
        }
        noLexiconGuide.show();
        guideShowing = true;
    }
}
