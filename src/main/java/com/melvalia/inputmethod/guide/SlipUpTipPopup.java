/*
 * Builds a window-sized overlay that teaches an upward swipe on the key returned by
 * getGuideAnchorKey. That key's position is converted into window coordinates, and the overlay
 * adds a highlight, an up arrow at the key's left edge, a SlipHandView in direction 3, a
 * KeyHintView in direction 3 with isUpper false, and a tip text above the key. The hint view is
 * given the hand's onceDuration so the two animations share one cycle length. show() displays the
 * overlay only when the anchor is shown and attached. The layout's touch handler calls dismiss()
 * once the hand has finished its second pass.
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
 * 引导用户上滑输入大写字母(含大写字母的键)的Popup
 */
public class SlipUpTipPopup {
    private static final String TAG = "k";
    private PopupWindow popup;
    private View anchorView;
    private SlipUpTipLayout layout;
    private final static int tipTextSize = KeyboardLayout.getInstance().scaleWidth(50);

    public SlipUpTipPopup(FunnyIME context, View anchor) {
        anchorView = anchor;
        layout = new SlipUpTipLayout(context);
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // No background drawable is set, so the popup window adds no backdrop of its own behind
        // the layout.
        popup.setBackgroundDrawable(null);
    }

    public void show() {
        if (!popup.isShowing()) {
            if (anchorView != null && anchorView.isShown() && anchorView.getWindowToken() != null) {
                // NO_GRAVITY at (0, 0) puts the overlay at the window origin, matching the window
                // coordinates used for its children.
                popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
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

    private class SlipUpTipLayout extends RelativeLayout {

        private FunnyIME ime;

        public SlipUpTipLayout(FunnyIME context) {
            super(context);
            ime = context;
            addSlipUpHint();
        }

        private SlipHandView handView;

        private void addSlipUpHint() {
            MainKeyboardView mainKeyboard = ime.getMainKeyboard();
            // The key returned by getGuideAnchorKey is highlighted, animated and hinted. If it is null, the
            // overlay stays empty.
            Key letterKey = mainKeyboard.getKeyboard().getGuideAnchorKey();
            if (letterKey == null)
                return;
            float targetX = letterKey.getX();
            float targetY = letterKey.getY();
            int[] loc = new int[2];
            mainKeyboard.getLocationInWindow(loc);
            // The key is shifted into window coordinates.
            targetX += loc[0];
            targetY += loc[1];
            addView(new HighlightView(ime, new RectF(targetX, targetY, targetX + letterKey.getWidth(),
                    targetY + letterKey.getHeight())), new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView arrow = new ImageView(ime);
            arrow.setImageResource(R.drawable.arrow_up);
            // Unlike the other hint overlays, the arrow's left edge lines up with the key's left
            // edge, at the key's vertical middle.
            arrow.setX(targetX);
            arrow.setY(targetY + letterKey.getHeight() / 2);

            addView(arrow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 3: 向上划
            handView = new SlipHandView(ime, letterKey, 3);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(handView, layoutParams);
            //add character hint view to show hint tip
            KeyHintView keyHint = new KeyHintView(ime, letterKey, 3, false);
            keyHint.setOnceDuration(handView.getOnceDuration());
            addView(keyHint, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //添加引导文字
            TextView tipText = new TextView(ime);
            int textSize = tipTextSize;
            tipText.setText(R.string.slip_tips);
            tipText.setTextSize(DisplayUtils.scaleTextSize(ime, textSize));
            tipText.setGravity(Gravity.CENTER_HORIZONTAL);
            tipText.setTextColor(getResources().getColor(R.color.white));
            // The tip text's top is one key height above the key's top edge.
            tipText.setY(targetY - letterKey.getHeight());
            int screenW = ime.getResources().getDisplayMetrics().widthPixels;
            // The text block is three quarters of the screen width and is centred horizontally.
            LayoutParams textLayoutParams = new LayoutParams((int) (screenW / 4f * 3), ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayoutParams.addRule(CENTER_HORIZONTAL);
            addView(tipText, textLayoutParams);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Touches are ignored until the hand, if any, finishes its second pass, after which any touch
            // dismisses. The event still goes to super in both cases.
            if (handView == null || handView.isFinished()) {
                //划动结束了
                dismiss();
            }
            return super.onTouchEvent(ev);
        }
    }
}
