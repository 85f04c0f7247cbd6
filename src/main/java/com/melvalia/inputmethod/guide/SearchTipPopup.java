/*
 * Builds a window-sized overlay that highlights the suggestion strip's search view, puts a hand
 * image at the centre of that view and places a tip text below it. The whole layout is built once,
 * in the constructor, from where the search view is in the window at that moment. If the strip or
 * its search view is null, the overlay is left empty. show() displays it at the window origin only
 * when the anchor is shown and attached, and dismiss() reports whether it closed anything.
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
import com.melvalia.inputmethod.imecontrol.suggestions.SuggestionStripView;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

/**
 * 引导用户用搜索按钮来搜索
 */
public class SearchTipPopup {
    private static final String TAG = "h";
    private PopupWindow popup;
    private View anchorView;
    private SearchTipLayout layout;
    /**
     * The size is computed once, when the class loads, from the KeyboardLayout singleton's scaled
     * width of 50.
     */
    private final static int tipTextSize = KeyboardLayout.getInstance().scaleWidth(50);

    public SearchTipPopup(FunnyIME context, View anchor) {
        anchorView = anchor;
        layout = new SearchTipLayout(context);
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // No background drawable is set, so the popup window adds no backdrop of its own behind
        // the layout.
        popup.setBackgroundDrawable(null);
    }

    public void show() {
        if (!popup.isShowing()) {
            if (anchorView != null && anchorView.isShown() && anchorView.getWindowToken() != null) {
                // NO_GRAVITY at (0, 0) puts the overlay at the window origin, so child positions
                // taken from getLocationInWindow line up without shifting.
                popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            }
        }
    }

    public boolean dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    private class SearchTipLayout extends RelativeLayout {

        private FunnyIME keyboard;

        public SearchTipLayout(FunnyIME context) {
            super(context);
            keyboard = context;
            addSearchHighlight();
        }

        private void addSearchHighlight() {
            SuggestionStripView stripView = keyboard.getSuggestionStrip();
            if (stripView == null)
                return;
            View searchView = stripView.getSearchView();
            if (searchView == null)
                return;
            int[] searchViewLoc = new int[2];
            // The rect is the view's window top-left plus its size; a search view at (900, 20)
            // that is 80 by 60 gives RectF(900, 20, 980, 80).
            searchView.getLocationInWindow(searchViewLoc);
            addView(new HighlightView(keyboard,
                            new RectF(searchViewLoc[0], searchViewLoc[1],
                                    searchViewLoc[0] + searchView.getWidth(),
                                    searchViewLoc[1] + searchView.getHeight())),
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            //add hand
            ImageView hand = new ImageView(keyboard);
            hand.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The hand's top-left is placed at the search view's centre, which is (940, 50) in
            // that example.
            hand.setX(searchViewLoc[0] + searchView.getWidth() / 2);
            hand.setY(searchViewLoc[1] + searchView.getHeight() / 2);
            hand.setImageResource(R.drawable.hand);
            int handSize = ViewGroup.LayoutParams.WRAP_CONTENT;
            addView(hand, new RelativeLayout.LayoutParams(handSize, handSize));
            TextView tipText = new TextView(keyboard);
            int textSize = tipTextSize;
            tipText.setText(R.string.search_icon_tip);
            tipText.setTextSize(DisplayUtils.scaleTextSize(keyboard, textSize));
            tipText.setGravity(Gravity.CENTER_HORIZONTAL);
            tipText.setTextColor(getResources().getColor(R.color.white));
            // The text's top is set two view heights below the view's top (20 + 120 = 140 in the
            // example), which leaves one height of space under the search view.
            tipText.setY(searchViewLoc[1] + searchView.getHeight() * 2);
            int screenW = keyboard.getResources().getDisplayMetrics().widthPixels;
            // The text block is three quarters of the screen width (810 of 1080 px) and is centred
            // horizontally.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (screenW / 4f * 3), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_HORIZONTAL);
            addView(tipText, layoutParams);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are passed straight to super, so this layout does not dismiss itself on
            // touch.
            return super.onTouchEvent(event);
        }
    }
}
