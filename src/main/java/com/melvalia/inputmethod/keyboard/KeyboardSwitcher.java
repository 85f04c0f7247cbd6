/*
 * Keeps the input method's on-screen keyboard area in step with the keyboard state machine, as a
 * single shared instance set up by init. onCreateInputView inflates the input view and caches its
 * child views; loadKeyboard builds the layout set and restores state. After that, KeyboardState
 * calls back through the set...Keyboard methods, each of which decides which child view is visible
 * and what it shows. Key presses, releases and input events go to KeyboardState first, and it
 * chooses the callback. Work that must wait, such as resetting input logic or paging the fast
 * input bar, goes through a handler on the main looper.
 */
package com.melvalia.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.compat.HardwareAccelerationCompat;
import com.melvalia.inputmethod.event.InputEvent;
import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.fastinput.FastInputAdapter;
import com.melvalia.inputmethod.guide.GuideManager;
import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.imecontrol.InputMethodSwitcher;
import com.melvalia.inputmethod.imecontrol.InputView;
import com.melvalia.inputmethod.imecontrol.gesture.GestureListener;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.keyboard.candidatesetting.NewCandidateSettingView;
import com.melvalia.inputmethod.keyboard.expression.ExpressionEmojiSymolLayout;
import com.melvalia.inputmethod.keyboard.expression.MyViewPager;
import com.melvalia.inputmethod.keyboard.function.FunctionPanelController;
import com.melvalia.inputmethod.keyboard.function.search.pop.SearchPopupController;
import com.melvalia.inputmethod.keyboard.internal.KeyboardState;
import com.melvalia.inputmethod.keyboard.internal.KeyboardSwitchCallback;
import com.melvalia.inputmethod.keyboard.old.ContactCandidateListView;
import com.melvalia.inputmethod.keyboard.old.HindiModePopup;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.SettingsValues;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.ui.manager.PopupStyleManager;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardSwitcher implements KeyboardSwitchCallback {
    private static final String TAG = "KeyboardSwitcher";
    private static final int MSG_SWITCH_FAST_INPUT = 1;

    /**
     * Created eagerly, but holds no IME, state or views until init runs; before that, most methods
     * here would dereference null fields.
     */
    private static final KeyboardSwitcher sInstance = new KeyboardSwitcher();

    private FunnyIME mFunnyIME;
    private InputMethodSwitcher mRichImm;

    private KeyboardTheme mKeyboardTheme;
    /**
     * {@link Context} for the application package and some resources.
     */
    private Context mThemeContext;

    /**
     * Created in initInternal with this switcher as its callback, so every state change comes back
     * as one of the set...Keyboard calls below.
     */
    private KeyboardState mState;

    private KeyboardLayoutSet mKeyboardLayoutSet;

    private boolean mIsHardwareAcceleratedDrawingEnabled;

    private MainKeyboardView mKeyboardView;
    private View mKeyboardContainer;

    private ExpressionEmojiSymolLayout mEmojiRootView;
    private MyViewPager mFastKeyboardView;
    private NewCandidateSettingView mSettingView;
    private NewCandidatesKeyboardView moreSuggestionKeyboardView;
    private ContactCandidateListView moreContactSuggestionKeyboardView;
    private View mMainKeyboardFrame;

    private InputView mCurrentInputView;
    private View function_keyboard_root_view;

    private HindiModePopup mLocalKeyboardSwitchDialog;
    private ImageView mInputBg;
    private SearchPopupController popupSearcher;
    /**
     * Panels whose visibility setViewsVisible manages as a group; onCreateInputView rebuilds it
     * each time with six views. The function-panel frame and the main keyboard frame are not in it
     * and are toggled directly.
     */
    private List<View> mKeyboardVisibilityList = new ArrayList<View>();

    private View new_function_keyboard_frame;

    private FunctionPanelController newFunctionKeyboardManager;

    private KeyboardSwitcher() {
        // Intentional empty constructor for singleton.
    }

    public static KeyboardSwitcher getInstance() {
        return sInstance;
    }

    /**
     * Must run before loadKeyboard, onCreateInputView or any key handling, because it supplies the
     * IME, the state machine and the hardware-acceleration flag that later calls read.
     */
    public static void init(final FunnyIME ime) {
        sInstance.initInternal(ime);
    }

    private void initInternal(final FunnyIME ime) {
        mFunnyIME = ime;
        mRichImm = InputMethodSwitcher.getInstance();
        mState = new KeyboardState(this);
        mIsHardwareAcceleratedDrawingEnabled = HardwareAccelerationCompat.isHardwareAccelerated(mFunnyIME);
        // Registers as a mode listener, so every keyboard mode change ends in a posted input-logic
        // reset through onKeyboardModeChanged.
        KeyboardMode.getInstance().addOnKeyboardModeChangedListener(this);
    }

    /**
     * The input view is rebuilt only if the theme context was replaced and a keyboard view already
     * exists; before the first onCreateInputView there is nothing to rebuild.
     */
    public void updateKeyboardTheme() {
        final boolean themeUpdated = updateKeyboardThemeAndContextThemeWrapper(mFunnyIME,
                KeyboardTheme.KEYBOARD_THEMES[0]);

        if (themeUpdated && mKeyboardView != null) {
            setInputView();
        }
    }

    /**
     * Builds a new ContextThemeWrapper only when none exists yet or the requested theme differs
     * from the stored one. It returns true in that case, after telling KeyboardLayoutSet the theme
     * changed. Callers here always pass the first entry of KEYBOARD_THEMES, so after the first
     * call it returns false unless the stored theme stops comparing equal.
     */
    private boolean updateKeyboardThemeAndContextThemeWrapper(final Context context,
                                                              final KeyboardTheme keyboardTheme) {
        if (mThemeContext == null || !keyboardTheme.equals(mKeyboardTheme)) {
            mKeyboardTheme = keyboardTheme;
            mThemeContext = new ContextThemeWrapper(context, keyboardTheme.mStyleId);
            KeyboardLayoutSet.onKeyboardThemeChanged();
            return true;
        }
        return false;
    }

    /**
     * Needs mThemeContext, which updateKeyboardTheme or onCreateInputView creates. Geometry comes
     * from the themed resources, the voice key is always off, and the language switch key appears
     * only when the IME has more than one subtype.
     */
    public void loadKeyboard(final EditorInfo editorInfo, final SettingsValues settingsValues,
                             final int currentAutoCapsState) {
        final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(mThemeContext, editorInfo);
        final Resources res = mThemeContext.getResources();
        final int keyboardWidth = ResourceUtils.getKeyboardWidth(res);
        final int keyboardHeight = ResourceUtils.getKeyboardHeight(res);

        builder.setKeyboardGeometry(keyboardWidth, keyboardHeight)
                .setSubtype(mRichImm.getMultiLingualSubtype())
                .setVoiceInputKeyEnabled(false)
                .setLanguageSwitchKeyEnabled(mFunnyIME.hasMultipleSubtypes());

        mKeyboardLayoutSet = builder.build();
        // Restoring state makes KeyboardState call back into a set...Keyboard method, which may
        // build the keyboard. A layout failure is logged with the failing keyboard id and
        // swallowed, so the previously shown keyboard stays in place.
        try {
            mState.restoreState(currentAutoCapsState);
        } catch (final KeyboardLayoutSet.KeyboardLayoutSetException e) {
            Log.w(TAG, "loading keyboard failed: " + e.mKeyboardId, e.getCause());
        }
    }

    /**
     * Pushes new params to the emoji panel only when it reports a change, so repeated emoji
     * toggles with the same geometry skip re-layout.
     */
    private void setEmojiViewGeometry() {
        final KeyboardLayoutParams params = getKeyboardParams();

        if (mEmojiRootView.hasParamsChanged(params)) {
            mEmojiRootView.setKeyboardParams(params);
        }
    }

    /**
     * Builds a fresh params object on each call from the IME's resources and the current settings,
     * so callers always see current sizes. The fast-input height is 0 when the fast bar is off.
     * With it on, it is derived from the keyboard height by DisplayUtils, as the menu height is.
     * Both scale factors are fixed at 1.0.
     */
    @NonNull
    public KeyboardLayoutParams getKeyboardParams() {
        final SettingsValues settings = getSettingsValues();
        final Resources resources = mFunnyIME.getResources();
        int keyboardWidth = ResourceUtils.getKeyboardWidth(resources);
        int keyboardHeight = ResourceUtils.getKeyboardHeight(resources);

        KeyboardLayoutParams keyboardlayoutParams = new KeyboardLayoutParams();
        keyboardlayoutParams.keyboardWidth = keyboardWidth;
        keyboardlayoutParams.keyboardHeight = keyboardHeight;
        keyboardlayoutParams.keyboardLeftMargin = KeyboardSize.getTopOffset();
        keyboardlayoutParams.keyboardRightMargin = KeyboardSize.getBottomOffset();
        keyboardlayoutParams.keyboardMenuHeight = DisplayUtils.getMenuHeight(keyboardHeight);

        int fastHeight = 0;
        if (settings.checkShowFastInput()){
            fastHeight = DisplayUtils.getFastHeight(keyboardHeight);
        }
        keyboardlayoutParams.keyboardFastHeight = fastHeight;
        keyboardlayoutParams.vScale = 1.0f;
        keyboardlayoutParams.hScale = 1.0f;
        return keyboardlayoutParams;
    }

    /**
     * State is saved only when there is something to restore: a keyboard is attached to the main
     * view or the emoji panel is on screen.
     */
    public void saveKeyboardState() {
        if (getKeyboard() != null || isShowingEmojiPalettes()) {
            mState.saveState();
        }
    }

    /**
     * The locale popup is dismissed and dropped, so the next onLocaleKeyboardSwitchShow builds a
     * new one. The clipboard is released through the function panel controller.
     */
    public void onHideWindow() {
        if (mLocalKeyboardSwitchDialog != null) {
            mLocalKeyboardSwitchDialog.dismiss();
            mLocalKeyboardSwitchDialog = null;
        }
        if (mKeyboardView != null) {
            mKeyboardView.onHideWindow();
        }
        if (mSettingView != null) {
            mSettingView.setVisibility(View.GONE);
        }

        if (popupSearcher != null && popupSearcher.isShowing()) {
            popupSearcher.hide();
        }

        if (newFunctionKeyboardManager != null) {
            newFunctionKeyboardManager.releaseClipboard();

        }
    }

    /**
     * Requires onCreateInputView and loadKeyboard to have run, because it reads the function
     * frame, the main frame, the fast bar and the keyboard view without null checks. An open
     * function panel is closed and its stack cleared first, so returning to a keyboard never
     * leaves that panel behind it.
     */
    private void setKeyboard(final Keyboard keyboard) {
        if (new_function_keyboard_frame.getVisibility() == View.VISIBLE) {
            new_function_keyboard_frame.setVisibility(View.GONE);
            newFunctionKeyboardManager.clearStack();
        }

        mMainKeyboardFrame.setVisibility(View.VISIBLE);
        final SettingsValues settings = getSettingsValues();
        // Update the visible views and the fast input bar
        setMainKeyboardFrame(settings);
        final MainKeyboardView keyboardView = mKeyboardView;
        // The previous keyboard is captured before the swap; it decides both the layout-change
        // reset and whether the spacebar shows the language.
        final Keyboard oldKeyboard = keyboardView.getKeyboard();
        keyboardView.setKeyboard(keyboard);
        notifyAlphabetKeyboardLayoutChanged(oldKeyboard, keyboard);
        // A visible fast bar has its adapter refreshed after the swap, so its pages match the new
        // keyboard.
        if (mFastKeyboardView.getVisibility() == View.VISIBLE) {
            PagerAdapter adapter = mFastKeyboardView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        setKeyboardViewBackground(keyboardView);
        // The top padding comes from the new keyboard, so switching between layouts with different
        // paddings moves the keys inside the input view.
        mCurrentInputView.setKeyboardTopPadding(keyboard.mTopPadding);
        keyboardView.setKeyPreviewPopupEnabled(settings.isKeyPreviewPopupOn(),
                settings.getKeyPreviewPopupDismissDelay());
        keyboardView.setKeyPreviewAnimationParams(
                settings.isHasCustomKeyPreviewAnimationParams(),
                settings.getKeyPreviewShowUpStartXScale(),
                settings.getKeyPreviewShowUpStartYScale(),
                settings.getKeyPreviewShowUpDuration(),
                settings.getKeyPreviewDismissEndXScale(),
                settings.getKeyPreviewDismissEndYScale(),
                settings.getKeyPreviewDismissDuration());
        // The language name is shown on the spacebar only for the first keyboard or when the
        // subtype changes. Switching from alphabet to symbols within the same subtype does not
        // show it.
        keyboardView.startDisplayLanguageOnSpacebar(
                (oldKeyboard == null
                        || !keyboard.mId.mSubtype.equals(oldKeyboard.mId.mSubtype)));
        keyboardView.setGestureHandlingEnabledByUser(
                settings.isGlideTypingEnabled(),
                settings.isGestureTrailEnabled()
        );
    }

    /**
     * A reset is posted only when both keyboards exist, share a locale and come from different
     * layout files. For example, two en_US keyboards built from qwerty and azerty files trigger
     * it. Shift variants of one layout, or a change of locale, return early.
     */
    private void notifyAlphabetKeyboardLayoutChanged(final Keyboard oldKeyboard, final Keyboard newKeyboard) {
        if (oldKeyboard == newKeyboard) {
            return;
        }
        if (oldKeyboard == null
                || newKeyboard == null
                || !oldKeyboard.mId.getLocale().equals(newKeyboard.mId.getLocale())
                || TextUtils.equals(oldKeyboard.mId.mKeyboardLayoutFileName,
                newKeyboard.mId.mKeyboardLayoutFileName)) {
            return;
        }
        notifyAlphabetKeyboardLayoutChanged();
    }

    private void notifyAlphabetKeyboardLayoutChanged() {
        // Reset the input logic on the main thread after the current work.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFunnyIME.resetInputLogic();
            }
        });
    }

    /**
     * Any mode change resets the input logic unconditionally, unlike a keyboard swap, which is
     * filtered by locale and layout file.
     */
    @Override
    public void onKeyboardModeChanged(int oldMode, int newMode) {
        notifyAlphabetKeyboardLayoutChanged();
    }

    /**
     * For a theme that is not type two, the background image covers the keyboard plus the fast bar
     * and reuses the keyboard view's own drawable. For type two it also covers the menu height and
     * is painted by ThemeManager at screen width. For example, 600 + 120 + 100 gives 820 px. That
     * path is skipped when the total is not positive, so a zero-size bitmap is never requested.
     */
    private void setKeyboardViewBackground(final KeyboardView keyboardView) {
        final KeyboardLayoutParams params = getKeyboardParams();
        final ViewGroup.LayoutParams layoutParams = mInputBg.getLayoutParams();
        if (!ThemeManager2.getInstance().isThemeTypeTwo()) {
            layoutParams.height = params.keyboardHeight + params.keyboardFastHeight;
            Drawable background = keyboardView.getKeyboardViewDrawParams().background;
            mInputBg.setBackgroundDrawable(background);
        } else {
            final int totalHeight = params.keyboardHeight + params.keyboardFastHeight + params.keyboardMenuHeight;
            final int width = AppConfig.getScreenWidth(mThemeContext);
            if (totalHeight > 0) {
                layoutParams.height = totalHeight;
                ThemeManager.getInstance().applyBackground(width, totalHeight, mInputBg);
            }
        }
    }

    /**
     * Returns the background of the keyboard view's grandparent container, or null before any
     * input view has been created.
     */
    public Drawable getKeyboardViewBackground() {
        final MainKeyboardView keyboardView = getMainKeyboardView();
        if (keyboardView != null) {
            return ((View) keyboardView.getParent().getParent()).getBackground();
        }
        return null;
    }

    public Keyboard getKeyboard() {
        if (mKeyboardView != null) {
            return mKeyboardView.getKeyboard();
        }
        return null;
    }

    public void resetKeyboardStateToAlphabet(final int currentAutoCapsState) {
        mState.resetToAlphabet(currentAutoCapsState);
    }

    /**
     * Only the key code reaches the state machine on press; the release path also passes the
     * sliding flag and the auto-caps state.
     */
    public void onPressKey(final int code, final boolean isSinglePointer,
                           final int currentAutoCapsState) {
        mState.onPress(code);
    }

    public void onReleaseKey(final int code, final boolean withSliding,
                             final int currentAutoCapsState) {
        mState.onRelease(code, withSliding, currentAutoCapsState);
    }

    public void onFinishSlidingInput(final int currentAutoCapsState) {
        mState.onFinishSliding(currentAutoCapsState);
    }

    public boolean isCombinationKeyboard() {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return false;
        }
        return keyboard.isCombinationKeyboard();
    }

    public boolean keyboardSupportAutoCaps() {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return false;
        }
        return keyboard.isSupportAutoCaps();
    }

    /**
     * When a hardware keyboard is present, every managed panel is hidden by calling
     * setViewsVisible with no arguments. Otherwise the main keyboard is shown, together with the
     * fast bar when that setting is on.
     */
    private void setMainKeyboardFrame(final SettingsValues settings) {
        final int previousVisibility = settings.isHasHardwareKeyboard() ? View.GONE : View.VISIBLE;
        if (previousVisibility != View.VISIBLE) {
            setViewsVisible();
        } else {
            if (settings.checkShowFastInput()) {
                setViewsVisible(mFastKeyboardView, mKeyboardView);
                KeyboardLayoutParams layoutParams = getKeyboardParams();
                // 快速输入栏
                ViewGroup.LayoutParams layoutParams1 = mFastKeyboardView.getLayoutParams();
                // The cast assumes the fast bar sits in a LinearLayout; any other parent would
                // throw here.
                LinearLayout.LayoutParams mp = (LinearLayout.LayoutParams) layoutParams1;
                // The bar is narrowed by both offsets and shifted by the first one. For example,
                // with a width of 1080 and offsets of 20 and 20, it is 1040 px wide with a 20 px
                // left margin.
                mp.width = layoutParams.keyboardWidth - KeyboardSize.getTopOffset() - KeyboardSize.getBottomOffset();

                mp.leftMargin = KeyboardSize.getTopOffset();
                // A new adapter is built on each call, so the bar's pages follow the params
                // computed just above.
                final FastInputAdapter adapter = new FastInputAdapter(mFunnyIME,layoutParams);
                adapter.setKeyboardActionListener(mFunnyIME);
                mFastKeyboardView.setAdapter(adapter);

                mFastKeyboardView.getLayoutParams().height = layoutParams.keyboardFastHeight;
                // The input attributes pick the starting page: page 1 when isSecondPage is set,
                // otherwise page 0.
                if (settings.getInputAttributes().isSecondPage) {
                    mFastKeyboardView.setCurrentItem(1);
                } else {
                    mFastKeyboardView.setCurrentItem(0);
                }
            } else {
                setViewsVisible(mKeyboardView);
            }
        }
    }

    public void dissmissFastInputView() {
        if (mFastKeyboardView != null) {
            mFastKeyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * This checks the setting again, so a caller cannot reveal the bar after the user has turned
     * fast input off.
     */
    public void showFastInputView() {
        // Showing depends on the fast input setting
        if (mFastKeyboardView != null && getSettingsValues().checkShowFastInput()) {
            mFastKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts true and is cleared the first time the hint animation runs. Because the switcher is a
     * single shared instance, the hint plays at most once while this instance lives.
     */
    private boolean animationHasDo = true;

    /**
     * Runs only when the FastInputTips property is on and the hint has not played yet.
     */
    public void fastInputViewAnimate() {
        if (KeyboardProperties.FastInputTips.getValue()) {
            if (animationHasDo) {
                animationHasDo = false;
                autoSwitchPage();
            }
        }
    }

    private SettingsValues getSettingsValues(){
       return mFunnyIME.getCurrentSettings();
    }

    /**
     * Queues two page changes: to page 1 after 1500 ms, then back to page 0 after 2800 ms. The
     * user therefore sees the second page for about 1300 ms. Both messages carry no obj, so the
     * handler scrolls smoothly.
     */
    private void autoSwitchPage() {
        Message msg = Message.obtain(mHandler);
        msg.what = MSG_SWITCH_FAST_INPUT;
        msg.arg1 = 1;
        mHandler.sendMessageDelayed(msg, 1500);

        Message msg2 = Message.obtain(mHandler);
        msg2.what = MSG_SWITCH_FAST_INPUT;
        msg2.arg1 = 0;
        mHandler.sendMessageDelayed(msg2, 2800);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SWITCH_FAST_INPUT) {
                boolean smoothScroll = false;
                // A message without an obj scrolls smoothly; a sender can pass a Boolean obj to
                // choose otherwise.
                if (msg.obj == null) {
                   smoothScroll = true;
                } else {
                    smoothScroll = (Boolean) msg.obj;
                }
                // The null check covers messages that arrive before the fast bar has been
                // inflated.
                if (mFastKeyboardView != null) {
                    mFastKeyboardView.setCurrentItem(msg.arg1, smoothScroll);
                }
            }
        }
    };

    /**
     * Geometry is refreshed before the panel is made visible, so the emoji page is laid out with
     * current sizes on first display.
     */
    @Override
    public void setEmojiKeyboard() {
        setEmojiViewGeometry();
        setViewsVisible(mEmojiRootView);
        mEmojiRootView.showEmojiPage();
    }

    @Override
    public void setAlphabetKeyboard() {
        setKeyboard(mKeyboardLayoutSet.getKeyboard(KeyboardId.KEYBOARD_ALPHABET));
    }

    @Override
    public int getCurrentAutoCapsState() {
        return mFunnyIME.getCurrentAutoCapsState();
    }

    /**
     * The shifted id depends on the keyboard currently attached. A combination keyboard maps to
     * its own shifted variant, and any other to the alphabet-shifted one.
     */
    @Override
    public void setAlphabetShiftedKeyboard() {
        final int shiftedId = isCombinationKeyboard() ? KeyboardId.KEYBOARD_COMBINATION_SHIFTED : KeyboardId.KEYBOARD_ALPHABET_SHIFTED;
        setKeyboard(mKeyboardLayoutSet.getKeyboard(shiftedId));
    }

    @Override
    public void setAlphabetShiftLockedKeyboard() {
        // Combination keyboards have no separate locked variant, so shift-lock reuses the
        // combination-shifted keyboard.
        final int lockedId = isCombinationKeyboard() ? KeyboardId.KEYBOARD_COMBINATION_SHIFTED : KeyboardId.KEYBOARD_ALPHABET_SHIFT_LOCKED;
        setKeyboard(mKeyboardLayoutSet.getKeyboard(lockedId));
    }

    /**
     * The state machine decides whether to answer with setVoiceInputKeyboard, which here opens the
     * IME's input options instead of a keyboard.
     */
    public void tryShowVoiceKeyboard() {
        mState.tryShowVoice();
    }

    @Override
    public void setVoiceInputKeyboard() {
        mFunnyIME.showInputOptions();
    }

    public void showGestureInputKeyboard() {
        mState.showGesture();
    }

    @Override
    public void setGestureInputKeyboard() {
        setKeyboard(mKeyboardLayoutSet.getKeyboard(KeyboardId.KEYBOARD_GESTURE));
    }

    @Override
    public void setSymbolsKeyboard() {
        setKeyboard(mKeyboardLayoutSet.getKeyboard(KeyboardId.KEYBOARD_SYMBOLS));
    }

    @Override
    public void setEmojiCustomKeyboard() {
        setViewsVisible(mEmojiRootView);
        mEmojiRootView.showStickerPage();
    }

    @Override
    public void setEmojiExpressionKeyboard() {
        setViewsVisible(mEmojiRootView);
        mEmojiRootView.showSymbolPage();
    }

    /**
     * The search popup is hidden first, so it cannot stay on top of the settings panel. The panel
     * gets the IME's input controller before it becomes visible.
     */
    @Override
    public void setSettingKeyboard() {
        if (popupSearcher.isShowing()) {
            popupSearcher.hide();
        }
        setSettingViewGeometry();
        mSettingView.setRichInputConnection(mFunnyIME.getInputController());
        setViewsVisible(mSettingView);
    }

    @Override
    public void setMoreSuggestionsKeyboard() {
        setViewsVisible(moreSuggestionKeyboardView);
        moreSuggestionKeyboardView.show(getKeyboardParams(), mFunnyIME.getLastSuggestions());
    }

    @Override
    public void setMoreContactSuggestionsKeyboard() {
        setViewsVisible(moreContactSuggestionKeyboardView);
        moreContactSuggestionKeyboardView.showCandidates(getKeyboardParams(), mFunnyIME.getPendingSuggestions().getWordStrings());
    }

    /**
     * The main keyboard frame is hidden rather than routed through setViewsVisible, because the
     * function frame is not in the managed panel list. setKeyboard undoes this when any keyboard
     * is shown again.
     */
    @Override
    public void setClipboardKeyboard() {
        mMainKeyboardFrame.setVisibility(View.GONE);
        new_function_keyboard_frame.setVisibility(View.VISIBLE);
        newFunctionKeyboardManager.updateLayout(getKeyboardParams());
        // Uses the same flag combination as toSearch. The two calls differ in the action argument,
        // and toSearch also passes a keyword and the input controller.
        int flag = FunctionPanelController.ClipboardFlags.FLAG_CLEAR_STACK | 2;
        newFunctionKeyboardManager.onClipboardAction(0, null, flag);
    }

    /**
     * A short press toggles the search popup; the guide, when present, is told the search icon was
     * used.
     */
    @Override
    public void setSentenceSearchKeyboard() {
        GuideManager guideManager = mFunnyIME.getGuideManager();
        if (guideManager != null) {
            guideManager.showSearchIconGuide();
        }
        if (popupSearcher.isShowing()) {
            popupSearcher.hide();
        } else {
            popupSearcher.show(null);
        }
        LogUtils.a(TAG, "sentence search click");
    }

    /**
     * A long press opens the full search panel, but only while the popup is closed.
     */
    @Override
    public void setSentenceSearchKeyboardLong() {
        LogUtils.a(TAG, "sentence search long click");
        if (!popupSearcher.isShowing()) {
            toSearch(null);
        }
    }

    /**
     * A null keyword is accepted and forwarded unchanged. The panel is given the current layout
     * params and input controller before the action runs.
     */
    public void toSearch(String keyword) {
        mMainKeyboardFrame.setVisibility(View.GONE);
        new_function_keyboard_frame.setVisibility(View.VISIBLE);
        newFunctionKeyboardManager.updateLayout(getKeyboardParams());
        newFunctionKeyboardManager.setImeControl(mFunnyIME.getInputController());
        int flag = FunctionPanelController.ClipboardFlags.FLAG_CLEAR_STACK | 2;
        newFunctionKeyboardManager.onClipboardAction(2, keyword, flag);
    }

    public FunnyIME getIme() {
        return mFunnyIME;
    }

    /**
     * Makes the given panels visible and hides every other panel in the managed list; views not in
     * that list are ignored. For example, passing the fast bar and the main keyboard hides
     * settings, both suggestion lists and the emoji panel. A panel that becomes visible, other
     * than the main keyboard or the fast bar, switches off gesture input on the main keyboard
     * view. With no arguments, every managed panel is hidden.
     */
    private void setViewsVisible(View... newVisibility) {
        if (newVisibility == null || newVisibility.length == 0) {
            for (final View view : mKeyboardVisibilityList) {
                // Visibility is changed only when it differs, which avoids needless layout passes.
                if (view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
            return;
        }

        for (View view : mKeyboardVisibilityList) {
            boolean found = false;
            for (View target : newVisibility) {
                if (target == view) {
                    if (target.getVisibility() != View.VISIBLE) {
                        target.setVisibility(View.VISIBLE);
                        if (target != mKeyboardView && target != mFastKeyboardView) {
                            mKeyboardView.updateGestureInputState(false);
                        }
                    }
                    found = true;
                    break;
                }
            }
            if (!found && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * As with the emoji panel, new params are applied only when the settings view reports a layout
     * change.
     */
    private void setSettingViewGeometry() {
        final KeyboardLayoutParams params = getKeyboardParams();

        if (mSettingView.isLayoutChanged(params)) {
            mSettingView.setKeyboardParams(params);
        }
    }

    @Override
    public void setSymbolsShiftedKeyboard() {
        setKeyboard(mKeyboardLayoutSet.getKeyboard(KeyboardId.KEYBOARD_SYMBOLS_SHIFTED));
    }

    /**
     * An existing popup is dismissed and shown again with fresh params, so it follows size
     * changes. A new popup clears this field and reloads the keyboard once the user picks another
     * local keyboard.
     */
    @Override
    public void onLocaleKeyboardSwitchShow() {
        if (mLocalKeyboardSwitchDialog != null) {
            mLocalKeyboardSwitchDialog.dismiss();
            mLocalKeyboardSwitchDialog.setLayoutParams2(getKeyboardParams());
            mLocalKeyboardSwitchDialog.show();
        } else {
            mLocalKeyboardSwitchDialog = new HindiModePopup(mFunnyIME, mKeyboardView, mRichImm.getLocale2(),
                    new HindiModePopup.LocalKeyboardChangeListener() {
                        @Override
                        public void onLocalKeyboardChange() {
                            mLocalKeyboardSwitchDialog = null;
                            mFunnyIME.reloadKeyboard();
                        }
                    });
            mLocalKeyboardSwitchDialog.setLayoutParams2(getKeyboardParams());
            mLocalKeyboardSwitchDialog.show();
        }
    }

    @Override
    public void requestUpdatingShiftState(final int autoCapsFlags) {
        mState.requestShift(autoCapsFlags);
    }

    /**
     * Maps the attached keyboard's type to a shift mode: 1 for alphabet shifted, 2 for shift
     * locked and 3 for combination shifted. It returns 0 for every other type or when no keyboard
     * is attached.
     */
    @Override
    public int getKeyboardShiftMode() {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return 0;
        }
        switch (keyboard.mId.mKeyboardType) {
            case KeyboardId.KEYBOARD_COMBINATION_SHIFTED:
                return 3;
            case KeyboardId.KEYBOARD_ALPHABET_SHIFTED:
                return 1;
            case KeyboardId.KEYBOARD_ALPHABET_SHIFT_LOCKED:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * With a layout set loaded and emoji on screen, this hides the window and returns to the
     * alphabet. Otherwise it shows the window, telling the IME whether no layout set exists yet,
     * and opens emoji.
     */
    public void onToggleEmojiKeyboard() {
        final boolean noKeyboardSet = mKeyboardLayoutSet == null;
        if (!noKeyboardSet && isShowingEmojiPalettes()) {
            mFunnyIME.hideInputWindow();
            setAlphabetKeyboard();
        } else {
            mFunnyIME.showInputWindow(noKeyboardSet);
            setEmojiKeyboard();
        }
    }

    public void onEvent(final InputEvent event, final int currentAutoCapsState) {
        mState.handleEvent(event, currentAutoCapsState);
    }

    public boolean isShowingEmojiPalettes() {
        return mEmojiRootView != null && mEmojiRootView.isShown();
    }

    public boolean isShowingSetting() {
        return mSettingView != null && mSettingView.isShown();
    }

    public boolean isShowingMoreSuggestions() {
        return moreSuggestionKeyboardView != null && moreSuggestionKeyboardView.isShown();
    }

    public boolean isShowingMoreContactSuggestions() {
        return moreContactSuggestionKeyboardView != null && moreContactSuggestionKeyboardView.isShown();
    }

    /**
     * Reads the main keyboard view without a null check, so this needs an input view whenever
     * neither emoji nor settings is showing.
     */
    public boolean isShowingMoreKeysPanel() {
        if (isShowingEmojiPalettes() || isShowingSetting()) {
            return false;
        }
        return mKeyboardView.isShowingMoreKeysPanel();
    }

    public boolean isShowingNewFunctionKeyboard() {
        return new_function_keyboard_frame != null && new_function_keyboard_frame.isShown();
    }

    /**
     * Checks panels in a fixed priority: emoji, settings, more suggestions, contact suggestions,
     * then the function panel. For the first three panels it returns their parent rather than the
     * panel itself. The main keyboard view is the fallback.
     */
    public View getVisibleKeyboardView() {
        if (isShowingEmojiPalettes()) {
            return (View) mEmojiRootView.getParent();
        }
        if (isShowingSetting()) {
            return (View) mSettingView.getParent();
        }
        if (isShowingMoreSuggestions()) {
            return (View) moreSuggestionKeyboardView.getParent();
        }
        if (isShowingMoreContactSuggestions()) {
            return (View) moreContactSuggestionKeyboardView.getParent();
        }
        if (isShowingNewFunctionKeyboard()) {
            return function_keyboard_root_view;
        }

        return mKeyboardView.getVisibleKeyboardView();
    }

    public MainKeyboardView getMainKeyboardView() {
        return mKeyboardView;
    }

    public boolean isInputViewShown() {
        if (mFunnyIME == null) {
            return false;
        }
        return mFunnyIME.isInputViewShown();
    }

    /**
     * Only the back key is examined. Settings and the function panel decide for themselves whether
     * they consumed it, while emoji always returns false.
     */
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowingSetting()) {
                return mSettingView.handleBack();
            } else if (isShowingEmojiPalettes()) {
                return false;
            } else if (isShowingNewFunctionKeyboard()) {
                return newFunctionKeyboardManager.handleBack();
            }
        }
        return false;
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return false;
    }

    /**
     * Ongoing touch events are cancelled before the keyboard view frees its memory. Emoji pages
     * and the settings view are released as well.
     */
    public void deallocateMemory() {
        if (mKeyboardView != null) {
            mKeyboardView.cancelAllOngoingEvents();
            mKeyboardView.deallocateMemory();
        }
        if (mFastKeyboardView != null) {
        }
        if (mEmojiRootView != null) {
            mEmojiRootView.releasePages();
        }

        if (mSettingView != null) {
            mSettingView.release();
        }
    }

    /**
     * The content is sized to the full screen width and half its height; on a 1080 by 2340 display
     * that is 1080 by 1170. The same params object is set on the root, and the frame animation is
     * already running when the view is returned.
     */
    public View getInitLoadingView() {//加载中界面
        View view = LayoutInflater.from(mFunnyIME).inflate(R.layout.keyboard_init_loding_layout, null);
        View content = view.findViewById(R.id.keyboard_init_content);
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.width = mFunnyIME.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = mFunnyIME.getResources().getDisplayMetrics().heightPixels / 2;
        view.setLayoutParams(layoutParams);
        View loading = view.findViewById(R.id.loading_view);
        View loading_img = loading.findViewById(R.id.iv_loding);
        AnimationDrawable drawable = (AnimationDrawable) loading_img.getBackground();
        drawable.start();
        return view;
    }

    /**
     * Requires a created input view. The overlay is sized to the screen width and the main frame's
     * current height, so it covers the keyboard area as laid out at that moment. stopLoading
     * clears the flag and hides the overlay again.
     */
    public void startLoading(String text) {
        mCurrentInputView.setConvertLoading(true);
        View loading = mCurrentInputView.findViewById(R.id.lib_convert_loading_layout);
        loading.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = loading.getLayoutParams();
        params.width = mFunnyIME.getResources().getDisplayMetrics().widthPixels;
        params.height = mMainKeyboardFrame.getHeight();
        loading.setLayoutParams(params);

        TextView tv_tips = loading.findViewById(R.id.tv_tips);
        tv_tips.setText(text);
        View loading_view = loading.findViewById(R.id.loading_view);
        AnimationDrawable drawable = (AnimationDrawable) loading_view.getBackground();
        drawable.start();
    }

    public void stopLoading() {
        mCurrentInputView.setConvertLoading(false);
        View loading = mCurrentInputView.findViewById(R.id.lib_convert_loading_layout);
        loading.setVisibility(View.GONE);
    }

    /**
     * The view is created with the acceleration flag captured in init and installed in the IME,
     * replacing the previous one.
     */
    private void setInputView() {
        mFunnyIME.setInputView(onCreateInputView(mIsHardwareAcceleratedDrawingEnabled));
    }

    public SearchPopupController getPopupSearcher() {
        return popupSearcher;
    }

    /**
     * The previous keyboard view is closed before being replaced. The theme context is then
     * refreshed, because every view below is inflated from it.
     */
    public View onCreateInputView(final boolean isHardwareAcceleratedDrawingEnabled) {
        if (mKeyboardView != null) {
            mKeyboardView.closing();
        }

        final KeyboardTheme keyboardTheme = KeyboardTheme.KEYBOARD_THEMES[0];
        updateKeyboardThemeAndContextThemeWrapper(mFunnyIME, keyboardTheme);
        mCurrentInputView = (InputView) LayoutInflater.from(mThemeContext).inflate(R.layout.input_view, null);
        mInputBg = (ImageView) mCurrentInputView.findViewById(R.id.input_bg);
        mMainKeyboardFrame = mCurrentInputView.findViewById(R.id.main_keyboard_frame);
        new_function_keyboard_frame = mCurrentInputView.findViewById(R.id.new_function_keyboard_frame);
        function_keyboard_root_view = new_function_keyboard_frame.findViewById(R.id.function_keyboard_view);
        // The old function panel controller resets its panels before a new one is bound to the
        // freshly inflated frame.
        if (newFunctionKeyboardManager != null) {
            newFunctionKeyboardManager.resetPanels();
        }
        newFunctionKeyboardManager = new FunctionPanelController(new_function_keyboard_frame);
        mKeyboardContainer = mCurrentInputView.findViewById(R.id.fl_keyboard_container);

        ViewGroup searcherView = mCurrentInputView.findViewById(R.id.search_container);
        popupSearcher = new SearchPopupController(searcherView, mFunnyIME);

        mEmojiRootView = (ExpressionEmojiSymolLayout) mCurrentInputView.findViewById(R.id.emoji_keyboard_view);
        mSettingView = (NewCandidateSettingView) mCurrentInputView.findViewById(R.id.setting_keyboard_view);
        moreSuggestionKeyboardView = (NewCandidatesKeyboardView) mCurrentInputView.findViewById(R.id.more_suggestion_keyboard_view);
        moreContactSuggestionKeyboardView = (ContactCandidateListView) mCurrentInputView.findViewById(R.id.more_contact_suggestion_keyboard_view);

        mFastKeyboardView = (MyViewPager) mCurrentInputView.findViewById(R.id.keyboard_view_fast);
        mFastKeyboardView.setName(getClass().getSimpleName());

        mKeyboardView = (MainKeyboardView) mCurrentInputView.findViewById(R.id.keyboard_view);
        mKeyboardView.setHardwareAcceleratedDrawingEnabled(isHardwareAcceleratedDrawingEnabled);
        // The managed list is cleared and refilled, so setViewsVisible only touches views from the
        // current inflation.
        mKeyboardVisibilityList.clear();
        mKeyboardVisibilityList.add(mKeyboardView);
        mKeyboardVisibilityList.add(mSettingView);
        mKeyboardVisibilityList.add(moreContactSuggestionKeyboardView);
        mKeyboardVisibilityList.add(moreSuggestionKeyboardView);
        mKeyboardVisibilityList.add(mEmojiRootView);
        mKeyboardVisibilityList.add(mFastKeyboardView);


        return mCurrentInputView;
    }

    public void onThemeChange(SwitchThemeEvent event) {
        if (newFunctionKeyboardManager != null) {
            newFunctionKeyboardManager.onSettingsChanged(event);
        }
    }

    /**
     * A null listener is replaced by the empty listener, so the views always hold a non-null one.
     * Nothing is applied before onCreateInputView has created the views.
     */
    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        final KeyboardActionListener keyActionHandler = (listener != null)
                ? listener : KeyboardActionListener.EMPTY_LISTENER;
        if (mKeyboardView != null) {
            mKeyboardView.setKeyboardActionListener(keyActionHandler);
            mEmojiRootView.setKeyboardActionListener(keyActionHandler);
            mSettingView.setKeyboardActionListener(keyActionHandler);
            newFunctionKeyboardManager.setActionListener(keyActionHandler);
        }
    }

    public void setMoreCandidatesActionListener(final NewCandidatesKeyboardView.MoreCandidatesActionListener listener) {
        if (moreSuggestionKeyboardView != null) {
            moreSuggestionKeyboardView.setMoreCandidatesActionListener(listener);
        }
    }

    /**
     * As with the action listener, null becomes the EMPTY listener, and it is applied only when a
     * keyboard view exists.
     */
    public void setGestureEventListener(GestureListener listener) {
        if (listener == null) {
            listener = GestureListener.EMPTY;
        }
        if (mKeyboardView != null) {
            mKeyboardView.setGestureEventListener(listener);
        }
    }

    /**
     * The width comes from the theme context's resources and the height from getKeyboardParams,
     * which reads the IME's resources. Before loadKeyboard there is no layout set and nothing is
     * resized.
     */
    public void resizeInputView() {
        final int keyboardWidth = ResourceUtils.getKeyboardWidth(mThemeContext.getResources());
        final int keyboardHeight = getKeyboardParams().keyboardHeight;
        if (mKeyboardLayoutSet != null) {
            mKeyboardLayoutSet.resizeKeyboardGeometry(keyboardWidth, keyboardHeight);
        }
    }

    /**
     * Only a VariationalKeyboard takes extra keys. A null or empty string restores its original
     * keys, and all keys are redrawn either way.
     */
    public void requestUpdatingAdditionKeys(String keys) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null || !(keyboard instanceof VariationalKeyboard)) {
            return;
        }
        VariationalKeyboard variationalKeyboard = (VariationalKeyboard) keyboard;
        if (!TextUtils.isEmpty(keys)) {
            variationalKeyboard.transformKeys(keys);
        } else {
            variationalKeyboard.resetKeys();
        }
        getMainKeyboardView().invalidateAllKeys();
    }

    /**
     * Returns false for any non-combination keyboard without consulting the layout set.
     */
    public boolean isInAdditionKeyCache(final String str) {
        if (!isCombinationKeyboard()) {
            return false;
        }
        return mKeyboardLayoutSet.isInAdditionKeyCache(str);
    }

    public void onTrimMemory(int level) {
        KeyboardLayoutSet.onTrimMemory(level);
    }

    public void onSubtypeChanged() {
        PopupStyleManager.getInstance().reload();
    }

    /**
     * The search popup is hidden on rotation, so it is not left positioned for the old screen
     * size.
     */
    public void onOrientationChange() {
        if (popupSearcher != null && popupSearcher.isShowing()) {
            popupSearcher.hide();
        }
    }
}
