/*
 * Shows the same comment prompt as CommentDialog, but as a full-width, screen-height PopupWindow
 * centred over an anchor view. The constructor builds the inner CommentPopupView and the window
 * and registers a dismiss listener. show() only displays the popup when the anchor is visible and
 * attached to a window. Any close, from a button, an outside touch or dismiss(), runs the
 * listener, which stores the current time in LastShowCommentDialogTime. Pressing the comment
 * button also sets ClickedCommentButton and calls AppUtils.openGooglePlay.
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

import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class CommentPopup {
    /**
     * A non-null background is given to the PopupWindow so that setOutsideTouchable can close it
     * on outside touches. On older platform versions a popup without a background ignores those
     * touches.
     */
    private BitmapDrawable background = new BitmapDrawable();
    private PopupWindow popupWindow;
    private CommentPopupView popupView;
    private View anchorView;

    public CommentPopup(Context context, View anchorView) {
        this.anchorView = anchorView;
        popupView = new CommentPopupView(context);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(context));
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(true);
        // The dismiss listener is the single place the timestamp is written, so it covers button
        // presses, outside touches and external dismiss() calls alike.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                KeyboardProperties.LastShowCommentDialogTime.setValueAndApply(System.currentTimeMillis());
            }
        });
    }

    public void show() {
        // The popup is shown only when the anchor is visible and has a window token, because
        // showAtLocation with a detached anchor fails when adding the window. The isShowing()
        // check keeps a second call from showing it twice.
        if (!isShowing() && popupWindow != null && anchorView != null && anchorView.isShown() && anchorView.getWindowToken() != null) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0 , 0);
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
     * This is a non-static inner class, so dismiss() in onClick resolves to
     * CommentPopup.dismiss(). That closes the PopupWindow and triggers the timestamp listener.
     */
    private class CommentPopupView extends RelativeLayout implements View.OnClickListener {
        private Context context;
        public CommentPopupView(Context context) {
            super(context);
            this.context = context;
            // The layout is inflated with this view as its parent and attached to it. findViewById
            // on the returned root therefore searches the popup's own content.
            View root = LayoutInflater.from(context).inflate(DeviceUtils.isRtlLanguage() ? R.layout.comment_dialog_ar : R.layout.comment_dialog, this);
            TextView laterButton = (TextView) root.findViewById(R.id.bt_later);
            TextView commentButton = (TextView) root.findViewById(R.id.bt_comment);
            laterButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_later:
                    dismiss();
                    break;
                case R.id.bt_comment:
                    KeyboardProperties.ClickedCommentButton.setValueAndApply(true);
                    AppUtils.openGooglePlay(context, context.getPackageName());
                    dismiss();
                    break;
            }
        }
    }
}
