/*
 * Builds a window-sized overlay that teaches the left swipe on the delete key. The constructor
 * finds the first key with CODE_DELETE among the keyboard's sorted keys and converts its position
 * into window coordinates. It then adds a highlight, a left arrow, an animated SlipHandView in
 * direction 1 and a tip text above the key. Touches are ignored until the hand finishes its second
 * pass, and after that any touch dismisses the overlay. If there is no main keyboard or no delete
 * key, the overlay stays empty, and any touch dismisses it.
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

import java.util.List;

/**
 * 引导用户滑动删除的Popup
 */
public class SlipDeleteTipPopup {
    private static final String TAG = "i";
    private PopupWindow popup;
    private View anchorView;
    private SlipDeleteTipLayout layout;
    private final static int tipTextSize = KeyboardLayout.getInstance().scaleWidth(50);

    public SlipDeleteTipPopup(FunnyIME context, View anchor) {
        anchorView = anchor;
        layout = new SlipDeleteTipLayout(context);
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(null);
    }

    public void show() {
        if (!popup.isShowing()) {
            if (anchorView != null && anchorView.isShown() && anchorView.getWindowToken() != null) {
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

    private class SlipDeleteTipLayout extends RelativeLayout {

        private FunnyIME ime;

        public SlipDeleteTipLayout(FunnyIME context) {
            super(context);
            ime = context;
            addSlipDeleteHint();
        }

        /**
         * This field stays null until addSlipDeleteHint finds a delete key; the null check below
         * relies on that.
         */
        Key targetKey = null;
        private SlipHandView handView;

        private void addSlipDeleteHint() {
            MainKeyboardView mainKeyboard = ime.getMainKeyboard();
            if (mainKeyboard == null) {
                return;
            }
            // The keys are searched in sorted order, and the first delete key found is used.
            List<Key> keys = mainKeyboard.getKeyboard().getSortedKeys();
            //寻找删除键 -5
            for (Key key : keys) {
                if (key.getCode() == Key.CODE_DELETE) {
                    targetKey = key;
                    break;
                }
            }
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
            arrow.setImageResource(R.drawable.arrow_left);
            // The arrow starts half a key width to the left of the key's left edge; a key at x 950
            // that is 120 wide gives 890. The arrow sits at the key's vertical middle.
            arrow.setX(targetX - targetKey.getWidth() / 2);
            arrow.setY(targetY + targetKey.getHeight() / 2);

            addView(arrow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 1: 向左划
            handView = new SlipHandView(ime, targetKey, 1);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The hand view is added after the highlight and the arrow, so it is drawn above both.
            addView(handView, layoutParams);
            //添加引导文字
            TextView tipText = new TextView(ime);
            int textSize = tipTextSize;
            tipText.setText(R.string.slip_del_tip);
            tipText.setTextSize(DisplayUtils.scaleTextSize(ime, textSize));
            tipText.setGravity(Gravity.CENTER_HORIZONTAL);
            tipText.setTextColor(getResources().getColor(R.color.white));
            // The tip text's top is one key height above the key's top edge.
            tipText.setY(targetY - targetKey.getHeight());
            int screenW = ime.getResources().getDisplayMetrics().widthPixels;
            LayoutParams textLayoutParams = new LayoutParams((int) (screenW / 4f * 3), ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayoutParams.addRule(CENTER_HORIZONTAL);
            addView(tipText, textLayoutParams);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // This calls the outer popup's dismiss(). The event goes on to super whether or not
            // the popup was dismissed.
            if (handView == null || handView.isFinished()) {
                //划动结束了
                dismiss();
            }
            return super.onTouchEvent(ev);
        }
    }
}
