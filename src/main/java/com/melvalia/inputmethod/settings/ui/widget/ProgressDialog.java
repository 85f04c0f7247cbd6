/*
 * Shows a progress dialog stretched to fill the screen, with an optional message and an optional
 * frame animation. The Builder picks one of two layouts based on DeviceUtils.isRtlLanguage(),
 * sizes the content box from KeyboardLayout, starts the animation when loading is requested, and
 * displays the dialog from create(). onCreate widens the window after the theme is applied.
 * dismiss stops the animation before closing, so it does not keep running once the dialog is gone.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

public class ProgressDialog extends Dialog {

	/**
	 * Set only by the Builder when loading is on, and null otherwise; dismiss checks for null
	 * before stopping it.
	 */
	private AnimationDrawable loadingAnimation;
	
	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// This runs after super.onCreate, when the window exists; setting MATCH_PARENT here
		// overrides the window size that comes from the CommonDialog theme.
		Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
	}
	
	@Override
	public void dismiss() {
		// The field holds this dialog's own animation when it showed loading.
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
		super.dismiss();
	}
	
	public static class Builder {
		/**
		 * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
		 * called.
		 */
		private boolean cancelable = true;
	    private Context context;
	    private String message;
	    private boolean showLoading;
	    private Drawable background;
	    
	    public Builder(Context context) {
	    	this.context = context;
	    }

	    public Builder setMessage(int messageId) {
	        this.message = (String) context.getText(messageId);
	        return this;
	    }
	    
	    public Builder setCancelable(boolean cancelable) {
	    	this.cancelable = cancelable;
	    	
	    	return this;
	    }
	    
	    public Builder setLoading(boolean loading) {
	    	showLoading = loading;
	    	return this;
	    }

	    @SuppressWarnings("deprecation")
		public ProgressDialog create() {
	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        final ProgressDialog dialog = new ProgressDialog(context, R.style.CommonDialog);
	        View layout = inflater.inflate(DeviceUtils.isRtlLanguage() ? R.layout.common_progress_dialog_ar : R.layout.common_progress_dialog, null);
	        View contentView = layout.findViewById(R.id.dialog_content);
	        contentView.getLayoutParams().width = KeyboardLayout.getInstance(context).getKeyboardHeight();
	        contentView.getLayoutParams().height = KeyboardLayout.getInstance(context).getKeyHeight();
	        if (background != null) {
	        	contentView.setBackgroundDrawable(background);
	        }
	        TextView messageText = (TextView) layout.findViewById(R.id.dialog_message);
	        // A null or empty message hides the text view entirely instead of leaving a blank
	        // line.
	        if (TextUtils.isEmpty(message)) {
	        	messageText.setVisibility(View.GONE);
	        } else {
	        	messageText.setVisibility(View.VISIBLE);
	        	messageText.setText(message);
	        }
	        if (showLoading) {
	        	View loading = layout.findViewById(R.id.loading);
	        	loading.setVisibility(View.VISIBLE);
	        	View imageView = loading.findViewById(R.id.iv_loding);
	        	// The loading image's background must be an AnimationDrawable for this cast.
	        	// Starting it before show() means it is already running when the dialog appears.
	        	dialog.loadingAnimation = (AnimationDrawable) imageView.getBackground();
	        	dialog.loadingAnimation.start();
	        }
	        
	        dialog.setContentView(layout);
	        dialog.setCancelable(cancelable);
	        // Any exception thrown by show() is caught, so create() still returns the dialog even
	        // when it was not displayed. Calling dismiss on it still stops the animation.
	        try {
	        	dialog.show();
	        } catch (Exception e) {
	        }
	        
	        return dialog;
	    }
	}
	
}
