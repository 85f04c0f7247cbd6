/*
 * Shows a full-screen overlay that introduces the fast-input bar above the keyboard and lets the
 * user enable or decline it. The constructor measures the main keyboard first, because the layout
 * it then builds positions the hand and tips from that band. show() queues the hand's swipes on
 * the handler before opening the popup. A button click updates the ShowFastinput preference and
 * calls dismiss(), which clears the one-time FastInputTips flag, cancels pending swipes and passes
 * control to GuideManager's no-lexicon guide.
 */
package com.melvalia.inputmethod.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.imecontrol.suggestions.SuggestionStripView;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.keyboard.MainKeyboardView;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class FastInputGuide {
	private static final String TAG = "b";
	private Context context;
	private SuggestionStripView anchorView;
	private PopupWindow popup;
	private TranslateAnimation leftAnimation;
	private TranslateAnimation rightAnimation;
	private MainKeyboardView keyboardView;
	private int keyboardWidth;
	private int keyboardHeight;
	private int tipHeight;
	private int tipTop;
	private FastInputGuideLayout layout;
	private ImageView handIcon;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			removeMessages(msg.what);
			if (handIcon == null) {
				return;
			}
			final int TYPE_RIGHT = 1;
			final int TYPE_LEFT = 2;
			switch (msg.what) {
				case TYPE_LEFT:
					handIcon.startAnimation(leftAnimation);
					break;
					
				case TYPE_RIGHT:
					handIcon.startAnimation(rightAnimation);
					break;
				default:
					break;
			}
		}
	};

	public FastInputGuide(FunnyIME ime, SuggestionStripView anchorView) {
		super();
		this.context = ime;
		this.keyboardView = ime.getMainKeyboard();
		this.anchorView = anchorView;
		int location[] = new int[2];
		// Without a keyboard view, the location stays (0,0) and both sizes stay 0, and show() then
		// refuses to open.
		if (keyboardView != null) {
			keyboardView.getLocationInWindow(location);
			keyboardWidth = keyboardView.getWidth();
			keyboardHeight = keyboardView.getHeight();
		}
		tipHeight = DisplayUtils.getFastInputHeight(keyboardHeight);
		// The band sits directly above the keyboard: with the keyboard top at y=1200 and a band
		// height of 100, tipTop is 1100.
		tipTop = location[1] - tipHeight;
		layout = new FastInputGuideLayout(ime);
		popup = new PopupWindow(layout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(null);
	}

	public void show() {
		if (popup != null && !popup.isShowing() && anchorView.isShown() 
				&& anchorView.getWindowToken() != null && keyboardView != null && keyboardView.getKeyboard() != null) {
			// The swipes are queued before the popup opens, and the first one waits 1000 ms.
			layout.startAnimations();
			popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	public void dismiss() {
		KeyboardProperties.FastInputTips.setValueAndApply(false);
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// The popup is closed first because showNoLexiconGuide returns early while this guide is
		// still showing. setGuideShowing(false) runs last, so the flag ends false even if the
		// no-lexicon popup was shown.
		GuideManager.getInstance(((FunnyIME)context)).showNoLexiconGuide();
		GuideManager.getInstance(((FunnyIME)context)).setGuideShowing(false);
	}

	public boolean isShowing() {
		if (popup != null) {
			return popup.isShowing();
		}
		return false;
	}

	private class FastInputGuideLayout extends RelativeLayout implements View.OnClickListener {
		private View contentView;
		private View tipsView;

		public FastInputGuideLayout(Context context) {
			super(context);
			inflateLayout(context);
		}

		private void inflateLayout(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Both layouts must contain the hand, ll_tips, add_later and fast_input_add ids,
			// because those views are looked up unconditionally below.
			if(DeviceUtils.isRtlLanguage()){
				contentView = inflater.inflate(R.layout.fast_input_dialog_arab, this);
			}else{
				contentView = inflater.inflate(R.layout.fast_input_dialog, this);
			}
			handIcon = (ImageView)contentView.findViewById(R.id.hand);
			RelativeLayout.LayoutParams handLp = (RelativeLayout.LayoutParams)handIcon.getLayoutParams();
			// Continuing the earlier numbers, the hand's top margin is 1100 + 50 = 1150 (mid-band)
			// and the tips view's is 1100 + 170 = 1270.
			handLp.topMargin = (int)(tipTop + tipHeight / 2f);
			tipsView = contentView.findViewById(R.id.ll_tips);
			RelativeLayout.LayoutParams tipsLp = (RelativeLayout.LayoutParams)tipsView.getLayoutParams();
			tipsLp.topMargin = (int)(tipTop + tipHeight * 1.7f);
			contentView.findViewById(R.id.add_later).setOnClickListener(this);
			contentView.findViewById(R.id.fast_input_add).setOnClickListener(this);
		}

		public void startAnimations() {
			handIcon.setVisibility(View.VISIBLE);
			// Offsets use integer half the keyboard width, e.g. 540 px for a 1080 px keyboard.
			// Each swipe starts from the hand's laid-out position.
			leftAnimation = new TranslateAnimation(0, -keyboardWidth/2, 0, 0);
			leftAnimation.setDuration(800);
			rightAnimation = new TranslateAnimation(0, keyboardWidth/2, 0, 0);
			rightAnimation.setDuration(800);
			rightAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only the right swipe hides the hand when it ends, so the sequence is: left
					// swipe at 1 s, right swipe at 2 s, then the hand disappears.
					handIcon.setVisibility(View.GONE);
				}
			});
			
			handler.sendEmptyMessageDelayed(2, 1000);
			handler.sendEmptyMessageDelayed(1, 2000);
		}

		@Override
		public void onClick(View v) {
			// Both buttons dismiss the guide. Each one changes the preference and the fast-input
			// view only when the current state differs from the chosen one.
			boolean showFastInput = KeyboardProperties.ShowFastinput.getValue();
			int viewId = v.getId();
			switch (viewId) {
				case R.id.fast_input_add:
					if(!showFastInput){
						KeyboardProperties.ShowFastinput.setValueAndApply(true);
						KeyboardSwitcher.getInstance().showFastInputView();
					}
					dismiss();
					break;
					
				case R.id.add_later:
					if (showFastInput) {
						KeyboardProperties.ShowFastinput.setValueAndApply(false);
						KeyboardSwitcher.getInstance().dissmissFastInputView();
					}
					dismiss();
					break;
					
				default:
					break;
			}
		}
		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Dims the whole overlay with 50% black, then clears the band above the keyboard back
			// to transparent inside a saved clip. Children are drawn afterwards, so the hand and
			// tips appear on top.
			canvas.drawColor(0x80000000);
			
			canvas.save();
			canvas.clipRect(0, tipTop, keyboardWidth, tipTop + tipHeight);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.restore();
			
			super.dispatchDraw(canvas);
		}
	}
}
