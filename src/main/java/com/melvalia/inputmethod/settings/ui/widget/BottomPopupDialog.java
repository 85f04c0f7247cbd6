/*
 * Shows a confirmation popup pinned to the bottom of the screen inside a PopupWindow, sized to
 * cover the keyboard area. The nested Builder records a title and up to two button labels with
 * actions. Its showAt inflates the common popup layout, wires each present button to dismiss the
 * popup and then run its action, and calls show(). show() does nothing unless the anchor is
 * visible and attached, so a returned dialog may never appear; isShowing and dismiss both tolerate
 * a null window.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.ui.dialog.ForecastingDialog;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class BottomPopupDialog {

    @SuppressWarnings("unused")
    private static final String TAG = ForecastingDialog.class.getSimpleName();
    
	private PopupWindow popupWindow;
	private KeyboardLayoutParams keyboardParams;
	private View anchorView;
	private Context context;
	
	public BottomPopupDialog(Context context, View contentView, View anchorView, KeyboardLayoutParams keyboardParams) {
		this.context = context;
		this.keyboardParams = keyboardParams;
		this.anchorView = anchorView;
		// The window starts at full size; show() later replaces only the height with the computed
		// keyboard-area height, so the width stays MATCH_PARENT.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
	}
	
	public void show() {
		// Showing needs a visible anchor that holds a window token, since showAtLocation uses that
		// token. Otherwise the call does nothing, and a repeat call while the popup is already
		// showing is ignored.
		if (popupWindow != null && !isShowing() && anchorView != null && anchorView.isShown() 
				&& anchorView.getWindowToken() != null) { 
			int totalHeight;
			// Without layout params the base height is the full display height; otherwise it is
			// keyboardHeight + keyboardFastHeight + keyboardMenuHeight, e.g. 600 + 100 + 80 = 780
			// px.
			if (keyboardParams == null) {
				totalHeight = context.getResources().getDisplayMetrics().heightPixels;
			} else {
				totalHeight = keyboardParams.keyboardHeight + keyboardParams.keyboardFastHeight 
						+ keyboardParams.keyboardMenuHeight;
			}
			// portraitGap is added on top, or ratioBase when portraitGap is 0; with the 780 px
			// above and a portraitGap of 40, the popup becomes 820 px tall.
			int keyboardHeight = KeyboardSize.portraitGap == 0 ? KeyboardSize.ratioBase : KeyboardSize.portraitGap;
			totalHeight = totalHeight + keyboardHeight;
			popupWindow.setHeight(totalHeight);
			// The y offset of the navigation bar height lifts the popup's bottom edge above the
			// navigation bar.
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, DisplayUtils.getNavigationBarHeight(context));
			
		}
	}
	
	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		} else {
			return false;
		}
	}
	
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private Runnable positiveAction;
        private Runnable negativeAction;
        private boolean cancelable = true;
        private KeyboardLayoutParams keyboardParams;
        
        public Builder(Context context) {
            this.context = context;
        }
        
        public Builder setTitle(int titleId) {
        	title = (String) context.getText(titleId);
        	return this;
        }
        
		public Builder setKeyboardParams(KeyboardLayoutParams keyboardParams) {
		    this.keyboardParams = keyboardParams;
			return this;
		}

        public Builder setPositiveButton(int textId, Runnable action) {
			// -1 means no button: the label and action both stay null, so showAt skips that button
			// and leaves its view as the layout defines it.
			if (textId != -1) {
				positiveText = (String) context.getText(textId);
				positiveAction = action;
            }
        	return this;
        }
        
        public Builder setNegativeButton(int textId, Runnable action) {
            if (textId != -1) {
            	negativeText = (String) context.getText(textId);
            	negativeAction = action;
            }
        	return this;
        }

		public BottomPopupDialog showAt(View anchorView) {
			View layout;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			layout = inflater.inflate(R.layout.common_popup_window, null);
			// The dialog is built before the listeners are attached so that their click handlers
			// can capture it and dismiss it.
			final BottomPopupDialog dialog = new BottomPopupDialog(context, layout, anchorView, keyboardParams);
			View contentView = layout.findViewById(R.id.dialog_content);
			// The content box takes its width and height from the shared KeyboardLayout values, so
			// its inner size follows the current keyboard dimensions.
			contentView.getLayoutParams().width = KeyboardLayout.getInstance(context).getKeyboardHeight();
			contentView.getLayoutParams().height = KeyboardLayout.getInstance(context).getKeyHeight();
			
			TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
			TextView messageText = (TextView) layout.findViewById(R.id.dialog_message);
			RelativeLayout.LayoutParams messageTextLayoutParams = (RelativeLayout.LayoutParams) messageText
					.getLayoutParams();
			// With no title (null or empty) the title view is removed and the message is centred
			// horizontally; with a title the message is left-aligned beneath it.
			if (TextUtils.isEmpty(title)) {
				messageTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				messageText.setGravity(Gravity.CENTER_HORIZONTAL);
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(title);
				messageText.setGravity(Gravity.LEFT);
			}
			
			messageText.setText(message);

			// A button is made visible only when its label was set; a label with a null action is
			// shown but gets no click listener.
			if (positiveText != null) {
				TextView deleteText = (TextView) layout
						.findViewById(R.id.operate_one);
				deleteText.setVisibility(View.VISIBLE);
				deleteText.setText(positiveText);
				if (positiveAction != null) {
					((TextView) layout.findViewById(R.id.operate_one))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The popup is dismissed before the action runs, so the action
									// always finds it already closed.
									dialog.dismiss();
									positiveAction.run();
								}
							});
				}
			}
			
			if (negativeText != null) {
				TextView cancelText = (TextView) layout
						.findViewById(R.id.operate_two);
				cancelText.setVisibility(View.VISIBLE);
				cancelText.setText(negativeText);
				if (negativeAction != null) {
					((TextView) layout.findViewById(R.id.operate_two))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									negativeAction.run();
								}
							});
				}
			}
			// show() may decline to display; the dialog is returned either way so the caller can
			// still check isShowing or dismiss it.
			dialog.show();
			return dialog;
		}
    }
	
}
