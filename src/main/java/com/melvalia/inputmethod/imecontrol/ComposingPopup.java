/*
 * Shows the text being composed in a floating popup whose bottom edge sits on the anchor view's
 * top edge. setComposingState either fills the ComposingView and shows the popup, or clears the
 * view and hides the popup. Showing sizes the window from the container's measurement, then posts
 * placement to a Handler; dismissal cancels any placement still queued.
 */
package com.melvalia.inputmethod.imecontrol;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.ComposingSpan;
import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.PinyinQwertyInputLogic;
import com.melvalia.inputmethod.imecontrol.suggestions.ComposingView;
import com.hitap.inputmethod.R;

public class ComposingPopup {

    private  ComposingView composingView;
    private PopupWindow popupWindow;
    private LinearLayout container;
    private View anchorView;
    private Context context;

    public ComposingPopup(View anchorView) {
        this.anchorView = anchorView;
        context = anchorView.getContext();
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.composing_popup_container, null);
        composingView = (ComposingView) container.findViewById(R.id.composing_view);

        popupWindow = new PopupWindow(context);
        // Clipping off lets the window extend past screen bounds, which matters when the popup
        // sits above an anchor near the top; a null background and animation style 0 leave only
        // the container's own drawing and no transition.
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setAnimationStyle(0);
        popupWindow.setContentView(container);
    }

    public void applyTheme(SwitchThemeEvent switchThemeEvent) {
        composingView.applyTheme(switchThemeEvent);
    }

    public void setComposingState(ComposingSpan composingSpan,
                                  PinyinQwertyInputLogic.ImeState imeState, boolean show) {
        // The view is cleared before hiding so stale composing text is not drawn when the popup is
        // next shown.
        if (!show) {
            composingView.clear();
            hidePopup();
        } else {
            composingView.setComposing(composingSpan, imeState);
            showPopup();
        }
    }

    public void hidePopup() {
        if (popupWindow != null) {
            // Cancels any queued placement along with dismissing, so a pending run cannot reopen
            // the popup after it was hidden.
            popupUpdater.dismissPopup();
            popupWindow.dismiss();
        }
    }

    public void showPopup() {
        // Safe to call repeatedly: each call re-measures and queues one placement, and that
        // placement updates the window in place if it is already showing.
        popupUpdater.measureContainer();
    }

    /**
     * Built during field initialization with Handler's no-argument constructor, so its callbacks
     * run on the looper of the thread that constructs this popup.
     */
    private PopupUpdater popupUpdater = new PopupUpdater();

    /**
     * Measures the popup and places it just above the anchor view.
     */
    private class PopupUpdater extends Handler implements Runnable{

        private int[] location = new int[2];

        void measureContainer() {
            container.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(container.getMeasuredWidth());
            popupWindow.setHeight(container.getMeasuredHeight());
            // Placement is deferred to the handler so that the anchor's position in the window is
            // read when the posted message runs.
            post(this);
        }

        void dismissPopup() {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            removeCallbacks(this);
        }

        @Override
        public void run() {
            // Example: an anchor at (40, 900) in its window and a 120-pixel-tall popup give a
            // top-left corner of (40, 780), so the popup's bottom touches the anchor's top.
            anchorView.getLocationInWindow(location);
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT,
                        location[0], location[1] - popupWindow.getHeight());
            } else {
                popupWindow.update(location[0], location[1] - popupWindow.getHeight(),
                        popupWindow.getWidth(), popupWindow.getHeight());
            }
        }
    }
}
