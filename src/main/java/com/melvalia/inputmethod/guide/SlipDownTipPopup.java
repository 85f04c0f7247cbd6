/*
 * Builds a window-sized overlay that teaches a downward swipe on the key returned by
 * getGuideAnchorKey. isUpper picks the tip string and is passed on to KeyHintView. The layout adds
 * a highlight, a down arrow, a SlipHandView in direction 4, a KeyHintView that uses the hand's
 * cycle duration, and a tip text above the key. show() swallows any exception from showAtLocation,
 * leaving the popup hidden. dismiss() is called from the layout's touch handler once the hand has
 * finished.
 */
package com.melvalia.inputmethod.guide;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.MainKeyboardView;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

/**
 * 引导用户下滑切换大小写键的popup
 */
public class SlipDownTipPopup {
    private static final String TAG = "j";
    private PopupWindow popup;
    private View anchorView;
    private SlipDownTipLayout layout;
    private final static int tipTextSize = KeyboardLayout.getInstance().scaleWidth(50);
    /**
     * This flag is read while the layout is being constructed, to choose the tip text and the hint
     * mode.
     */
    private boolean isUpper;

    public SlipDownTipPopup(FunnyIME context, View anchor, boolean isUpper) {
        anchorView = anchor;
        // This must be assigned before the layout is created on the next line, because
        // addSlipDownHint reads it during construction.
        this.isUpper = isUpper;
        layout = new SlipDownTipLayout(context);
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // No background drawable is set, so the popup window adds no backdrop of its own behind
        // the layout.
        popup.setBackgroundDrawable(null);
    }

    public void show() {
        if (!popup.isShowing()) {
            if (anchorView != null && anchorView.isShown() && anchorView.getWindowToken() != null) {
                try {
                    // Any exception thrown here is caught and dropped, so show() returns normally
                    // and the popup is simply not displayed.
                    popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean isShowing() {
        if (popup != null) {
            return popup.isShowing();
        } else {
            return false;
        }
    }

    public boolean dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    private class SlipDownTipLayout extends RelativeLayout {

        private FunnyIME ime;

        public SlipDownTipLayout(FunnyIME context) {
            super(context);
            ime = context;
            addSlipDownHint();
        }

        private SlipHandView handView;

        private void addSlipDownHint() {
            MainKeyboardView mainKeyboard = ime.getMainKeyboard();
            // The key returned by getGuideAnchorKey is highlighted, animated and hinted. If it is null, the
            // overlay stays empty.
            Key targetKey = mainKeyboard.getKeyboard().getGuideAnchorKey();
            if (targetKey == null)
                return;
            float targetX = targetKey.getX();
            float targetY = targetKey.getY();
            int[] loc = new int[2];
            mainKeyboard.getLocationInWindow(loc);
            // The key is shifted into window coordinates.
            targetX += loc[0];
            targetY += loc[1];
            addView(new HighlightView(ime, new RectF(targetX, targetY, targetX + targetKey.getWidth(),
                    targetY + targetKey.getHeight())), new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView arrow = new ImageView(ime);
            arrow.setImageResource(R.drawable.arrow_down);
            // The arrow's top-left is at the key's centre, half its width and half its height in
            // from the key's top-left.
            arrow.setX(targetX + targetKey.getWidth() / 2);
            arrow.setY(targetY + targetKey.getHeight() / 2);

            addView(arrow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 4: 向下划
            handView = new SlipHandView(ime, targetKey, 4);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(handView, layoutParams);
            //add character hint view to show hint tip
            KeyHintView keyHint = new KeyHintView(ime, targetKey, 4, isUpper);
            // The hint view receives the duration the hand computed from the key size, so both
            // animations share one cycle length.
            keyHint.setOnceDuration(handView.getOnceDuration());
            addView(keyHint, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //添加引导文字
            TextView tipText = new TextView(ime);
            int textSize = tipTextSize;
            // The tip string matches the case that the hint view was given.
            if (isUpper) {
                tipText.setText(R.string.slip_down_upper_tip);
            }else {
                tipText.setText(R.string.slip_down_lower_tip);
            }
            tipText.setTextSize(DisplayUtils.scaleTextSize(ime, textSize));
            tipText.setGravity(Gravity.CENTER_HORIZONTAL);
            tipText.setTextColor(getResources().getColor(R.color.white));
            // The tip text's top is one key height above the key's top edge.
            tipText.setY(targetY - targetKey.getHeight());
            int screenW = ime.getResources().getDisplayMetrics().widthPixels;
            // The text block is three quarters of the screen width and is centred horizontally.
            LayoutParams textLayoutParams = new LayoutParams((int) (screenW / 4f * 3), ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayoutParams.addRule(CENTER_HORIZONTAL);
            addView(tipText, textLayoutParams);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Touches are ignored until the hand finishes its second pass, after which any touch
            // dismisses; with no hand, any touch dismisses. The event still goes to super in both cases.
            if (handView == null || handView.isFinished()) {
                //划动结束了
                dismiss();
            }
            return super.onTouchEvent(ev);
        }
    }
}
