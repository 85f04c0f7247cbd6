/*
 * Shows a popup of screen height that asks the user to get a voice input app; its done button
 * opens a store listing and its cancel button just closes it. The popup is shown centered over an
 * anchor view. Every dismissal, whether by either button or by an outside touch, stores the
 * current time in KeyboardProperties.LastShowCommentDialogTime. The content view casts its context
 * to FunnyIME, so the popup must be created with that context.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class VoiceImeDownloadPopup {
    private View                   anchorView;
    private VoiceImeDownloadView   contentView;
    private PopupWindow            popupWindow;
    private BitmapDrawable         backgroundDrawable = new BitmapDrawable();

    public VoiceImeDownloadPopup(Context context, View anchorView) {
        this.anchorView = anchorView;
        contentView = new VoiceImeDownloadView(context);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(context));
        popupWindow.setBackgroundDrawable(backgroundDrawable);
        // With a background drawable set, an outside touch closes the popup and so triggers the
        // dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The stored value is System.currentTimeMillis, milliseconds since the epoch,
                // taken at the moment the popup closes.
                KeyboardProperties.LastShowCommentDialogTime.setValueAndApply(System.currentTimeMillis());
            }
        });
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // Shows only when the anchor is visible and attached to a window; otherwise the call does
        // nothing.
        if (popupWindow != null && anchorView != null && anchorView.isShown() && anchorView.getWindowToken() != null) {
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

    private class VoiceImeDownloadView extends RelativeLayout implements View.OnClickListener {
        private FunnyIME funnyIme;
        public VoiceImeDownloadView(Context context) {
            super(context);
            // A ClassCastException here means the popup was built with a context that is not a
            // FunnyIME.
            funnyIme = (FunnyIME) context;
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(
                    DeviceUtils.isRtlLanguage()?R.layout.download_voice_ime_dialog_ar:R.layout.download_voice_ime_dialog, this);
            TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancel);
            TextView downBtn = (TextView) dialogView.findViewById(R.id.done);
            cancelBtn.setOnClickListener(this);
            downBtn.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.done:
                    // With Google Play installed, a market intent for
                    // AppConfig.googleSearchPackage is started from the FunnyIME context;
                    // otherwise a view intent for AppConfig.developerStoreUrl is started.
                    if (AppUtils.isGooglePlayInstalled(funnyIme)) {
                        funnyIme.startActivity(AppUtils.buildMarketIntent(funnyIme, AppConfig.googleSearchPackage));
                    } else {
                        funnyIme.startActivity(AppUtils.buildUrlViewIntent(funnyIme, AppConfig.developerStoreUrl));
                    }
                    // Closing after launching the store also records the time through the dismiss
                    // listener.
                    dismiss();
                    break;
                case R.id.cancel:
                    // Cancel only closes the popup, and that also stores the time.
                    dismiss();
                    break;
            }
        }
    }
}
