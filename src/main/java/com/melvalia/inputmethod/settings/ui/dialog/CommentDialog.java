/*
 * Shows a "rate us"-style prompt as a dialog with a "later" and a "comment" button. The dialog
 * does not close when the user touches outside it. The constructor inflates a right-to-left or
 * left-to-right layout, wires both buttons to this dialog's onClick, and sets the content.
 * onCreate then stretches the window to the full screen. Both buttons end in dismiss(), which
 * stores the current time in KeyboardProperties.LastShowCommentDialogTime before closing. The
 * comment button also sets ClickedCommentButton to true and calls AppUtils.openGooglePlay with
 * this app's package name.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class CommentDialog extends Dialog implements android.view.View.OnClickListener {
    private TextView commentButton;
    private TextView laterButton;
    private TextView titleView;
    private Context context;

    public CommentDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is picked by DeviceUtils.isRtlLanguage(). Both layouts must define
        // dialog_content, bt_later, bt_comment and tv_title, or the findViewById calls below
        // return null and the following calls throw.
        View contentView = inflater.inflate(DeviceUtils.isRtlLanguage() ? R.layout.comment_dialog_ar : R.layout.comment_dialog, null);

        View root = contentView.findViewById(R.id.dialog_content);
        int width = KeyboardLayout.getInstance().getKeyboardHeight();
        int height = DisplayUtils.dpToPx(250);
        // Only the panel's width is overridden, and it is taken from KeyboardLayout's
        // getKeyboardHeight() in pixels. The panel's height stays as the layout file declares it.
        root.getLayoutParams().width = width;

        laterButton = (TextView) contentView.findViewById(R.id.bt_later);
        commentButton = (TextView) contentView.findViewById(R.id.bt_comment);
        laterButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        setContentView(contentView);
    }

    /**
     * Runs after the constructor has set the content. Setting the window to MATCH_PARENT in both
     * directions makes the dialog's window cover the screen, while the inner panel keeps the width
     * set in the constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Only the resource-id overload is redirected to the tv_title view. setTitle(CharSequence)
     * still goes to the base Dialog.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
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
            default:
                break;
        }
    }

    /**
     * Every close routed through dismiss(), from either button or from outside callers, writes the
     * timestamp before the base class removes the window.
     */
    @Override
    public void dismiss() {
        KeyboardProperties.LastShowCommentDialogTime.setValueAndApply(System.currentTimeMillis());
        super.dismiss();
    }
}
