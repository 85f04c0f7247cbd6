/*
 * Runs the function toolbar above the keyboard, which shows either a main row or an emoji row
 * inside one root view, skins their icons from the candidate image cache and turns taps into
 * requests on the SuggestionPanel listener. Each tap passes through onClick, which clears
 * candidates, undoes a repeated tap on the selected button and hands the tap to the handler for
 * the visible row; that handler may set selectedView, which onClick then marks selected.
 * MoveCursorListener callbacks from the move-cursor strip animate the search and setting strips
 * during a long press and pass left and right moves to the listener.
 */
package com.melvalia.inputmethod.imecontrol.suggestions;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.StateSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.melvalia.inputmethod.keyboard.candidatesetting.textedit.MoveCursorHelper;
import com.melvalia.inputmethod.keyboard.candidatesetting.textedit.MoveCursorView;
import com.melvalia.inputmethod.stats.event.EventRecorder;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.ui.DrawableCache;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.util.InputMethodHelper;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.ViewClickUtil;
import com.hitap.inputmethod.R;

class FunctionBarController implements View.OnClickListener, View.OnLongClickListener, MoveCursorHelper.MoveCursorListener {
    private static final String TAG = "g";

    private Context context;
    private ThemeManager2 themeManager;
    private SuggestionPanel listener;
    private View rootView;

    /**
     * The button shown as selected: set by the row handlers during onClick, cleared by
     * clearSelection, and compared with the tapped view to detect a repeated tap.
     */
    private View selectedView;

    private View mainBar;
    private View emojiBar;
    private View mainFunctions;
    private View emojiFunctions;

    private ImageView logoView;
    private ImageView leftDivider;
    private ImageView rightDivider;
    private ImageView emojiStrip;
    private ImageView clipboardStrip;
    private ImageView searchStrip;
    private ImageView settingStrip;
    private ImageView moveCursorStrip;
    private ImageView backButton;
    private ImageView closeButton;

    private View nativeAppView;
    private ImageView adView;

    private ImageView childLeftDivider;
    private ImageView childEmojiStrip;
    private ImageView childCustomStrip;
    private ImageView childExpressionStrip;

    /**
     * Every view is looked up once from rootView, so the layout must hold each id. The move-cursor
     * strip is later cast to MoveCursorView, which throws ClassCastException if the layout has
     * another view type there.
     */
    FunctionBarController(View rootView, SuggestionPanel listener) {
        context = rootView.getContext();
        this.rootView = rootView;
        themeManager = ThemeManager2.getInstance();
        this.listener = listener;
        mainBar = findView(R.id.main);
        emojiBar = findView(R.id.emojibar);

        mainFunctions = findView(R.id.main_fucnctions);
        emojiFunctions = findView(R.id.emoji_fucnctions);

        logoView = findView(R.id.toolbar_logo);
        leftDivider = findView(R.id.toolbar_left_divider);
        emojiStrip = findView(R.id.menu_strip_emoji);
        clipboardStrip = findView(R.id.menu_strip_clipboard);
        searchStrip = findView(R.id.menu_strip_search);
        settingStrip = findView(R.id.menu_strip_setting);
        moveCursorStrip = findView(R.id.menu_strip_move_cursor);
        rightDivider = findView(R.id.toolbar_right_divider);
        closeButton = findView(R.id.toolbar_close_keyboard);
        backButton = findView(R.id.toolbar_back);

        childLeftDivider = findView(R.id.toolbar_child_left_divider);
        childEmojiStrip = findView(R.id.emoji_child_menu_strip_emoji);
        childCustomStrip = findView(R.id.emoji_child_menu_strip_custom);
        childExpressionStrip = findView(R.id.emoji_child_menu_strip_expression);

        nativeAppView = findView(R.id.native_app_install_view);
        adView = findView(R.id.toolbar_ad);

        ViewClickUtil.setClickListeners(this, logoView, backButton, closeButton);
        ViewClickUtil.setClickListeners(this, emojiStrip, clipboardStrip, searchStrip, settingStrip, moveCursorStrip);

        ViewClickUtil.setClickListeners(this, childEmojiStrip, childCustomStrip, childExpressionStrip);
        // Only the search strip takes long clicks. All the buttons above share this object as
        // their listener, so onClick and onLongClick tell them apart by identity or id.
        ViewClickUtil.setLongClickListeners(this, searchStrip);

        ((MoveCursorView) moveCursorStrip).setOnMoveCursorListener(this);
    }

    void refresh() {
        applyIcons();
    }

    public View getSearchStrip() {
        return searchStrip;
    }

    public void onStartInputView() {
        LogUtils.log(TAG, "onStartInputView:" + LogUtils.formatState(logoView.getDrawableState()));
        // An activated logo would make handleMainClick skip the store, so the activated state is
        // cleared at the start of each input view. The check compares the logo's current drawable
        // state with the activated state set.
        if (StateSet.stateSetMatches(SkinDrawables.StateSets.activated, logoView.getDrawableState())) {
            logoView.setActivated(false);
        }
    }

    void applyIcons() {
        final DrawableCache cache = CandidateViewManager.getImageCache();

        logoView.setImageDrawable(cache.getDrawable("IME_Function_Logo", "ICONS"));
        settingStrip.setImageDrawable(cache.getDrawable("IME_Function_Settings", "ICONS"));
        clipboardStrip.setImageDrawable(cache.getDrawable("IME_Function_Clipboard", "ICONS"));
        searchStrip.setImageDrawable(cache.getDrawable("IME_Function_Search", "ICONS"));
        closeButton.setImageDrawable(cache.getDrawable("Button_Close", "ICON"));
        moveCursorStrip.setImageDrawable(cache.getDrawable("IME_FUNCTION_MOVE_CURSOR", "ICONS"));

        Drawable drawable = cache.getDrawable("IME_Function_Left_Line", "ICON");
        leftDivider.setImageDrawable(drawable);
        rightDivider.setImageDrawable(drawable);
        childLeftDivider.setImageDrawable(drawable);

        backButton.setImageDrawable(cache.getDrawable("IME_Function_Back", "ICON"));

        Drawable expressionDrawable = cache.getDrawable("IME_Function_Expression", "ICONS");
        emojiStrip.setImageDrawable(expressionDrawable);
        // The child emoji strip gets its own instance, built from the constant state rather than
        // the object set on emojiStrip, so the two views hold separate drawable state. Nothing is
        // set on it when the drawable is missing.
        if (expressionDrawable != null) {
            childEmojiStrip.setImageDrawable(expressionDrawable.getConstantState().newDrawable());
        }
        childCustomStrip.setImageDrawable(cache.getDrawable("IME_Function_Third", "ICONS"));
        childExpressionStrip.setImageDrawable(cache.getDrawable("IME_Function_Symbol", "ICONS"));


    }

    boolean isPanelVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    boolean isEmojiBarVisible() {
        return isPanelVisible() && emojiBar.getVisibility() == View.VISIBLE;
    }

    boolean isMainBarVisible() {
        return isPanelVisible() && mainBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // Candidates are cleared on every tap, including one that returns early because the
        // listener reports its panel as showing.
        listener.clearCandidates();
        if (listener.isPanelShowing()) return;

        // The search strip flips its own selected flag on each tap that gets this far. This is
        // separate from selectedView, which the search case never sets.
        if (view == searchStrip) {
            if (view.isSelected()) {
                view.setSelected(false);
            } else {
                view.setSelected(true);
            }
        }

        // A second tap on the stored view closes it: candidates come back and the selection is
        // cleared. The match is against the stored view, which for the main emoji button is
        // childEmojiStrip rather than the button itself.
        if (selectedView == view) {
            listener.showCandidates();
            clearSelection();
            return;
        } else {
            clearSelection();
        }

        // The main row is checked first. showMainBar and showEmojiBar keep only one of the rows
        // visible.
        if (isMainBarVisible()) {
            handleMainClick(view);
        } else if (isEmojiBarVisible()) {
            handleEmojiClick(view);
        }

        // Marks whatever the handler stored. Cases that store nothing leave selectedView null, so
        // no button is marked selected.
        selectView(selectedView);
    }

    private void handleMainClick(View view) {

        switch (view.getId()) {
            case R.id.toolbar_logo:
                LogUtils.log(TAG, "onClick:" + LogUtils.formatState(logoView.getDrawableState()));
                // The store opens only while the logo is not in the activated state; an activated
                // logo ignores the tap.
                if (!StateSet.stateSetMatches(SkinDrawables.StateSets.activated, logoView.getDrawableState())) {
                    EventRecorder.getInstance().record(301);
                    openStore("goToTrending");
                }
                break;
            case R.id.menu_strip_emoji:
                EventRecorder.getInstance().record(201);
                listener.showSuggestions();
                selectedView = childEmojiStrip;
                break;
            case R.id.menu_strip_clipboard:
                selectedView = clipboardStrip;
                EventRecorder.getInstance().record(206);
                listener.setPanelMode(-21);
                break;
            case R.id.menu_strip_search:
                listener.setPanelMode(-19);
                break;
            case R.id.menu_strip_setting:
                EventRecorder.getInstance().record(205);
                selectedView = settingStrip;
                listener.showPanel();
                listener.setPanelMode(-6);
                break;
            case R.id.menu_strip_move_cursor:
                LogUtils.log(TAG, "moveCursor onClick");
                listener.hidePanel();
                listener.showCandidates();
                break;
            case R.id.toolbar_close_keyboard:
                listener.onPanelOpened();
                break;
        }
    }

    private void handleEmojiClick(View view) {
        // Handles taps while the emoji row is shown. Each of the three child buttons selects
        // itself and sets a panel mode, while close and back select nothing.
        switch (view.getId()) {
            case R.id.emoji_child_menu_strip_emoji:
                EventRecorder.getInstance().record(201);
                selectedView = childEmojiStrip;
                listener.setPanelMode(-11);
                break;
            case R.id.emoji_child_menu_strip_custom:
                EventRecorder.getInstance().record(202);
                selectedView = childCustomStrip;
                listener.setPanelMode(-15);
                break;
            case R.id.emoji_child_menu_strip_expression:
                EventRecorder.getInstance().record(204);
                selectedView = childExpressionStrip;
                listener.setPanelMode(-16);
                break;

            case R.id.toolbar_close_keyboard:
                listener.onPanelOpened();
                break;
            case R.id.toolbar_back:
                listener.showCandidates();
                break;
        }
    }

    /**
     * The given string is passed as the first argument to createTargetIntent, together with
     * "store" and 1007.
     */
    private void openStore(String packageName) {
        Intent intent = InputMethodHelper.createTargetIntent(packageName, "store", 1007);
        // The keyboard is hidden before the activity starts.
        listener.onPanelOpened();
        context.startActivity(intent);
    }

    /**
     * Each show method hides the other row and makes the root visible, so one call is enough even
     * after setPanelVisibility has hidden the root.
     */
    void showMainBar() {
        emojiBar.setVisibility(View.GONE);
        mainBar.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
    }

    void showEmojiBar() {
        mainBar.setVisibility(View.GONE);
        emojiBar.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the root only, so the
     * row that is shown stays the same.
     */
    public void setPanelVisibility(int visible) {
        rootView.setVisibility(visible);
    }

    private void selectView(View view) {
        if (view != null) view.setSelected(true);
    }

    void clearSelection() {
        if (selectedView != null) {
            deselectView(selectedView);
            selectedView = null;
        }
    }

    private void deselectView(View view) {
        if (view != null) view.setSelected(false);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press on the search strip, so no click follows it; any
        // other view returns false.
        if (view.getId() == R.id.menu_strip_search) {
            EventRecorder.getInstance().record(209);
            listener.setPanelMode(-20);
            return true;
        }
        return false;
    }

    public void setSearchSelected(boolean selected) {
        searchStrip.setSelected(selected);
    }

    /**
     * The cast to T is unchecked, so a mismatched view type fails with ClassCastException only
     * where the result is assigned. A missing id gives null.
     */
    @Nullable
    public final <T extends View> T findView(@IdRes int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * At the start of a long press the search, setting and move-cursor strips become activated,
     * the search and setting strips start shaking, and the listener's onPanelClosed is called.
     * onLongPressEnd undoes the first two steps.
     */
    @Override
    public void onLongPress() {
        activateStrips();
        startShakeAnimation();
        listener.onPanelClosed();
    }

    private void activateStrips() {
        LogUtils.log(TAG, "moveCursor state before:" + LogUtils.formatState(moveCursorStrip.getDrawableState()));
        moveCursorStrip.setActivated(true);
        LogUtils.log(TAG, "moveCursor state after:" + LogUtils.formatState(moveCursorStrip.getDrawableState()));
        searchStrip.setActivated(true);
        settingStrip.setActivated(true);
    }

    private ObjectAnimator searchShakeAnimator;
    private ObjectAnimator settingShakeAnimator;

    private void startShakeAnimation() {
        // Both animators are built on the first call only, so the shift uses the search strip's
        // width at that moment. For a 96 px wide strip the shift is 24 px: the search strip moves
        // 0, -24, 24, 0 over 2000 ms and the setting strip takes the mirrored path, repeating
        // until stopped.
        if (searchShakeAnimator == null) {

            float shift = this.searchStrip.getWidth() / 4f;
            searchShakeAnimator = ObjectAnimator.ofFloat(searchStrip, "translationX", 0f, -shift, shift, 0f);
            searchShakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
            searchShakeAnimator.setDuration(2000);

            settingShakeAnimator = ObjectAnimator.ofFloat(settingStrip, "translationX", 0f, shift, -shift, 0f);
            settingShakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
            settingShakeAnimator.setDuration(2000);
        }

        searchShakeAnimator.start();
        settingShakeAnimator.start();
    }

    private void stopShakeAnimation() {
        // The two animators are created together, so one null check covers both. end() jumps each
        // animator to its last value, translationX 0, which returns the strips to their resting
        // place.
        if (searchShakeAnimator != null) {
            searchShakeAnimator.end();
            settingShakeAnimator.end();
        }
    }

    private void deactivateStrips() {
        moveCursorStrip.setActivated(false);
        searchStrip.setActivated(false);
        settingStrip.setActivated(false);
    }

    @Override
    public void onLongPressEnd() {
        // Stops the shake before clearing activation, then asks the listener to refresh its panel.
        stopShakeAnimation();
        deactivateStrips();
        listener.refreshPanel();
    }

    @Override
    public void moveLeft() {
        // Horizontal moves pass a D-pad key code unchanged to the listener's setCandidateIndex;
        // vertical moves do nothing.
        dispatchCode(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    @Override
    public void moveUp() {

    }

    @Override
    public void moveRight() {
        dispatchCode(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    @Override
    public void moveDown() {

    }

    private void dispatchCode(int code) {
        listener.setCandidateIndex(code);
    }

    public View getMoveCursorView() {
        return moveCursorStrip;
    }
}
