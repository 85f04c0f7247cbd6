/*
 * Shows a keyboard-resize overlay in a PopupWindow anchored to the suggestion strip, and applies
 * the sizes the user picks there. show() builds the popup the first time it is needed, reads the
 * stored offsets from KeyboardSize, and gives the overlay its starting frame. The callback set in
 * createPopup receives the overlay's results. A resize stores the new offsets and persists them
 * per orientation, and a reset restores the default candidate offset. Either one then relayouts
 * the input view and suggestion strip and switches to the alpha keyboard. setSuggestionStrip must
 * be called before show(), or show() does nothing.
 */
package com.melvalia.inputmethod.keyboard.resize;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.imecontrol.suggestions.SuggestionStripView;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutSet;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.util.DisplayUtils;

public class KeyboardResizePopup {
    /**
     * Created lazily by the first show() and reused after that; dismiss() is a no-op until then.
     */
    private PopupWindow popupWindow;
    /**
     * Anchor for the popup and source of its height; while null, show() returns at once.
     */
    private SuggestionStripView suggestionStrip;
    private KeyboardResizeView resizeView;
    private Context context;
    private FunnyIME ime;

    public KeyboardResizePopup(FunnyIME ime) {
        this.ime = ime;
        // The application context is kept for resources, the orientation check and saving resize
        // info.
        this.context = ime.getApplicationContext();
    }

    public void setSuggestionStrip(SuggestionStripView suggestionStrip) {
        this.suggestionStrip = suggestionStrip;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void createPopup() {

        resizeView = new KeyboardResizeView(context);
        // The MATCH_PARENT size here is temporary: show() resets the width to the screen width and
        // the height to the strip's visible height before each display.
        popupWindow = new PopupWindow(resizeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setTouchable(true);

        resizeView.setCallback(new KeyboardResizeView.ResizeCallback() {

             // Stores the first three values, saves them for the current orientation, rebuilds the
             // input view and strip layout, refreshes the layout set, and then shows the alpha
             // keyboard with the new size.
             @Override
             public void onResized(int topOffset, int bottomOffset, int candidateOffset, int leftOffset) {
                 KeyboardSize.setTopOffset(topOffset);
                 KeyboardSize.setBottomOffset(bottomOffset);
                 KeyboardSize.setCandidateOffset(candidateOffset);

                 boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                 KeyboardSize.saveResizeInfo(context, isLandscape);

                 KeyboardSwitcher.getInstance().resizeInputView();
                 suggestionStrip.clearSuggestions();
                 suggestionStrip.updateLayout();
                 KeyboardLayoutSet.onKeyboardThemeChanged();

                 ime.switchToAlphaKeyboard(true);
             }

             @Override
             public void onDismiss() {
                 KeyboardResizePopup.this.dismiss();
             }

             // Only the candidate offset is set here. The overlay has already cleared the stored
             // resize info through KeyboardSize.resetResizeInfo before calling this.
             @Override
             public void onReset() {
                 KeyboardSize.setCandidateOffset(ResourceUtils.getDefaultKeyboardHeight(context.getResources()));

                 KeyboardSwitcher.getInstance().resizeInputView();
                 suggestionStrip.clearSuggestions();
                 suggestionStrip.updateLayout();
                 KeyboardLayoutSet.onKeyboardThemeChanged();

                 ime.switchToAlphaKeyboard(true);
                 // The dismiss must come first, because show() returns early while the popup is
                 // still showing.
                 dismiss();

                 // 回到初始尺寸时，需要更新尺寸信息
                 show();
             }
        });
    }

    /**
     * Clears suggestions and any open more-suggestions panel so the overlay is not covered. The
     * frame it passes is built from stored offsets. For example, with a 1080px wide screen,
     * getTopOffset 40 and getBottomOffset 60, the frame runs from x=40 to x=1020.
     */
    public void show() {

        if (null == suggestionStrip) {
            return;
        }

        suggestionStrip.dismissMoreSuggestions();
        suggestionStrip.clearSuggestions();

        if (popupWindow == null) {
            createPopup();
        }

        if (popupWindow.isShowing()) {
            return;
        }

        KeyboardLayoutParams params = ime.getKeyboardLayoutParams();
        int suggestionsStripHeight = DisplayUtils.getVisibleRect(suggestionStrip).height();
        int stripLocation[] = new int[2];
        suggestionStrip.getLocationOnScreen(stripLocation);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // getTopOffset holds the left inset and getBottomOffset the right inset, because the
        // overlay reports them in that order through onResized.
        int left = KeyboardSize.getTopOffset();
        // The frame top is the display height minus the status bar and the three keyboard section
        // heights.
        int top = metrics.heightPixels - DisplayUtils.getStatusBarHeight(context) - (params.keyboardFastHeight + params.keyboardHeight + params.keyboardMenuHeight);
        int right = metrics.widthPixels - KeyboardSize.getBottomOffset();

        // Must run before setRectSize so that the height and width limits match the current
        // orientation before any drag.
        resizeView.refreshSizes();

        popupWindow.setWidth(metrics.widthPixels);
        // 高度取候选栏的，而不是全屏
        popupWindow.setHeight(suggestionsStripHeight);

        Rect rect = new Rect(left, top, right, suggestionsStripHeight);
        resizeView.setRectSize(rect);

        // If showing fails, the stack trace is printed and the popup is dismissed, so the next
        // show() tries again.
        try {
            popupWindow.showAtLocation(suggestionStrip, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }
}
