/*
 * A confirm dialog for clearing the clipboard, built from dialog_clear_clipboard and sized to the
 * orientation. Cancel only dismisses the dialog, while confirm runs the listener given to
 * setConfirmListener and then dismisses it.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.hitap.inputmethod.R;

public class ClearClipboardDialog extends BaseDialog {

    private View confirmButton;
    private View cancelButton;

    public ClearClipboardDialog(@NonNull Context context) {
        super(context);
        
        initViews(context);
    }

    void initViews(Context context) {

        setContentLayout(R.layout.dialog_clear_clipboard);
        // In landscape the width is at most 400 dp. In portrait it is the screen width less 30 dp
        // on each side, e.g. 1080 - 2 * 90 = 900 px at three pixels per dp.
        int width = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                Math.min(SizeUtils.dp2px(400), ScreenUtils.getScreenWidth()) :
                ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30) * 2;
        setWidth(width);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        setGravity(gravity);

        // These are looked up after setContentLayout, so the views exist; setConfirmListener needs
        // confirmButton to be set here.
        confirmButton = getDialog().findViewById(R.id.operate_right);
        cancelButton = getDialog().findViewById(R.id.operate_left);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public ClearClipboardDialog setConfirmListener(final DialogInterface.OnDismissListener listener) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss-listener type is used as a confirm callback and runs before the
                // dialog closes.
                listener.onDismiss(getDialog());
                dismiss();
            }
        });
        return this;
    }
}
