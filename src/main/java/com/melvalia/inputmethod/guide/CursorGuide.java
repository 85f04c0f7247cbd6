/*
 * Shows a full-screen overlay that points at the cursor icon in the suggestion strip. The
 * constructor builds the whole overlay at once: a HighlightView dims everything except the icon's
 * window rectangle, a hand image sits at the icon's centre, and a tip text appears below it. The
 * hand's sideways motion starts on the layout's first dispatchDraw, so it runs only once the popup
 * is actually drawn.
 */
package com.melvalia.inputmethod.guide;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.imecontrol.suggestions.SuggestionStripView;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class CursorGuide {
	private static final String TAG = "a";
	private View anchorView;
	private PopupWindow popup;
	private CursorGuideLayout guideLayout;
	/**
	 * Computed once when the class loads, using KeyboardLayout's width scaling, and converted to
	 * sp for the tip text.
	 */
	private static final int textSize = KeyboardLayout.getInstance().scaleWidth(50);

	public CursorGuide(FunnyIME ime, View anchorView) {
		super();
		this.anchorView = anchorView;
		guideLayout = new CursorGuideLayout(ime);
		popup = new PopupWindow(guideLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(null);
	}
	
    public void show(){	
        // Skips silently if the popup is already open, or if the anchor is hidden or not attached
        // to a window, because showAtLocation needs its window token. Nothing retries later.
        if(!popup.isShowing() && anchorView != null && anchorView.isShown() && anchorView.getWindowToken() != null){
        	popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }
    
    /**
     * Returns true only when an open popup was actually closed.
     */
    public boolean dismiss(){
        if(popup != null && popup.isShowing()){
            popup.dismiss() ;
            return true;
        }
        return false;
    }
    
    

    private class CursorGuideLayout extends RelativeLayout{
    	private FunnyIME ime;
    	private ImageView handIcon;
    	private ObjectAnimator handAnim;
		public CursorGuideLayout(FunnyIME ime) {
			super(ime);
			this.ime = ime;
			addGuideViews();
		}
		
		/**
		 * All children are placed from the cursor icon's position when the layout is built. If the
		 * strip or its cursor view is missing, the layout stays empty. Example: an icon at window
		 * (100, 20) sized 60x60 gives a clear rectangle (100,20)-(160,80), a hand at (130, 50),
		 * and a tip starting at y = 20 + 2*60 = 140.
		 */
		private void addGuideViews(){
			SuggestionStripView strip = ime.getSuggestionStrip();
			if(strip == null) {
				return;
			}
			
			View cursorIcon = strip.getCursorView();
			if(cursorIcon == null){
				return ;
			}
			int location[] = new int[2];
			cursorIcon.getLocationInWindow(location);
			HighlightView highlight = new HighlightView(ime, new RectF(location[0], location[1], location[0] + cursorIcon.getWidth(), location[1] + cursorIcon.getHeight()));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.addView(highlight, lp);
			
			handIcon = new ImageView(ime);
			handIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			handIcon.setX(location[0] + cursorIcon.getWidth()/2);
			handIcon.setY(location[1] + cursorIcon.getHeight()/2);
			handIcon.setImageResource(R.drawable.hand);
			RelativeLayout.LayoutParams handLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(handIcon, handLp);
			
			TextView textView = new TextView(ime);
			textView.setText(R.string.cursor_icon_tip);
			textView.setTextSize(DisplayUtils.pxToSp(ime, textSize));
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setY(location[1] + (2 * cursorIcon.getHeight()));
			DisplayMetrics dm = ime.getResources().getDisplayMetrics();
			float contentWidth = dm.widthPixels;
			// The tip is three quarters of the screen width and centred, e.g. 810 px on a 1080 px
			// screen.
			RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams((int)(contentWidth/4f*3), LayoutParams.WRAP_CONTENT);
			tipLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			this.addView(textView, tipLp);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}
		
		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			animateHand();
		}
		
		/**
		 * dispatchDraw calls this on every redraw, so the handAnim guard makes sure the animation
		 * is created only once. The hand moves left by its own width, back, right by its own
		 * width, and back again, over 1500 ms (four legs of 375 ms).
		 */
		private void animateHand() {
			if (handIcon == null || handAnim != null) {
				return;
			}
			float tx = handIcon.getTranslationX();
			final float leftX = tx - handIcon.getWidth();
			final float rightX = tx + handIcon.getWidth();
			ObjectAnimator anim = ObjectAnimator.ofFloat(handIcon, View.TRANSLATION_X, tx, leftX, tx, rightX, tx);
			anim.setDuration(1500);
			handAnim = anim;
			anim.start();
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			 return super.onTouchEvent(event);
		}
    }
}
