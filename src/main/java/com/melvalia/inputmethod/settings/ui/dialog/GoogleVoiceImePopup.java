/*
 * Shows a prompt that points the user to the system input-method settings to turn on a voice input
 * method. It is displayed as a full-width, screen-height PopupWindow centred over an anchor view,
 * and is built and shown the same way as CommentPopup. The inner view sizes an icon beside the
 * description so that its width matches the measured height of the title text. The "done" button
 * launches Settings.ACTION_INPUT_METHOD_SETTINGS. The Context given to the constructor must be a
 * FunnyIME, because the inner view casts it. Closing the popup writes the same
 * LastShowCommentDialogTime key that the comment prompts write.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class GoogleVoiceImePopup {
    private BitmapDrawable background = new BitmapDrawable();
    private Context context;
    private PopupWindow popupWindow;
    private GoogleVoiceImeView contentView;
    private View anchorView;

    public GoogleVoiceImePopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        contentView = new GoogleVoiceImeView(context);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(context));
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This is the same preference key CommentDialog and CommentPopup write, so closing
                // this popup also updates the stored time of the last comment prompt.
                KeyboardProperties.LastShowCommentDialogTime.setValueAndApply(System.currentTimeMillis());
            }
        });
    }

    public void show() {
        // The popup is shown only for a visible anchor that has a window token, and never while it
        // is already showing.
        if (!isShowing() && popupWindow != null && anchorView != null && anchorView.isShown() && anchorView.getWindowToken() != null) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns the height, in pixels, of the given text as it would be drawn at 16sp with 5dp of
     * added line spacing. It does this by measuring a throwaway TextView.
     */
    private int measureTextHeight(String text) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new ViewGroup.LayoutParams(
                KeyboardLayout.getInstance(context).getKeyboardHeight(),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setLineSpacing(DisplayUtils.dpToPx(context, 5), 1);
        tv.setText(text);
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED on both axes, so the width in the layout
        // params does not constrain the view and the text does not wrap. The result covers only
        // the text's explicit lines.
        tv.measure(0, 0);
        return tv.getMeasuredHeight();
    }

    private class GoogleVoiceImeView extends RelativeLayout implements View.OnClickListener {
        private FunnyIME imeService;

        public GoogleVoiceImeView(Context context) {
            super(context);
            // Casting here throws ClassCastException if the popup was created with any context
            // other than a FunnyIME.
            imeService = (FunnyIME) context;
            View root = LayoutInflater.from(context).inflate(DeviceUtils.isRtlLanguage() ? R.layout.download_voice_ime_dialog_ar : R.layout.download_voice_ime_dialog, this);
            TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
            TextView tvDes = (TextView) root.findViewById(R.id.tv_des);

            tvTitle.setText(R.string.active_google_voice_ime);
            tvDes.setText(R.string.google_voice_ime);

            Drawable tick = context.getResources().getDrawable(R.drawable.active_google_voice_ime);
            // The icon is sized from the title string's measured height, not from the
            // description's, which keeps it in proportion to one line of 16sp text.
            int height = measureTextHeight(context.getResources().getString(R.string.active_google_voice_ime));
            // The width is set to the measured height and the height is scaled by the drawable's
            // aspect ratio, using integer division after multiplying. For example, a measured
            // height of 60 and a 48x32 icon give bounds of 60 by 60*32/48 = 40.
            tick.setBounds(0, 0, height, height * tick.getIntrinsicHeight() / tick.getIntrinsicWidth());
            // In right-to-left languages the icon goes on the right of the description; otherwise
            // it goes on the left.
            if (DeviceUtils.isRtlLanguage()) {
                // setCompoundDrawables uses the bounds set above rather than the intrinsic size,
                // so the size computed above is what is drawn.
                tvDes.setCompoundDrawables(null, null, tick, null);
            } else {
                tvDes.setCompoundDrawables(tick, null, null, null);
            }
            tvDes.setCompoundDrawablePadding(DisplayUtils.dpToPx(context, 10));

            root.findViewById(R.id.cancel).setOnClickListener(this);
            TextView tvDone = (TextView) root.findViewById(R.id.done);
            tvDone.setOnClickListener(this);
            tvDone.setText(R.string.go_to_active_google_voice_ime);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dismiss();
                    break;

                case R.id.done:
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // input-method service, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (AppUtils.startActivitySafely(imeService, intent, null)) {
                        imeService.startActivity(intent);
                    }
                    dismiss();
                    break;
            }
        }
    }
}
