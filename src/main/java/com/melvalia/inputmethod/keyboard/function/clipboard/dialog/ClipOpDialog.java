/*
 * A dialog offering delete and pin or unpin for one clip, created with that clip's pin state. It
 * measures its own content so its height is in pixels, which lets callers centre it. Button
 * presses are reported through Listener, and a pinned clip can't be deleted from here.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvalia.inputmethod.util.ViewClickUtil;
import com.hitap.inputmethod.R;

public class ClipOpDialog extends BaseDialog implements View.OnClickListener {
    private TextView pinButton;
    private boolean pinned;
    private View deleteButton;
    private ClipOpDialog.Listener listener;

    public ClipOpDialog(@NonNull Context context, boolean pinned) {
        super(context);
        this.pinned = pinned;

        View content = LayoutInflater.from(context).inflate(R.layout.dialog_clip_op, new
                FrameLayout(context), false);
        setContentView(content);

        // init view
        ViewClickUtil.measure(content);
        // The measured pixel height replaces the layout's own value, so getHeight returns a usable
        // number.
        setHeight(content.getMeasuredHeight());
        // In landscape the width is at most 400 dp. In portrait it is the screen width less 20 dp
        // on each side, e.g. 1080 - 2 * 60 = 960 px at three pixels per dp.
        int width = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                Math.min(SizeUtils.dp2px(400), ScreenUtils.getScreenWidth()) :
                ScreenUtils.getScreenWidth() - SizeUtils.dp2px(20) * 2;
        setWidth(width);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteButton = getDialog().findViewById(R.id.delete_text);
        pinButton = (TextView) getDialog().findViewById(R.id.pin_text);
        // The label names the action the button will take: unpin for a pinned clip, pin otherwise.
        if (pinned) {
            pinButton.setText(context.getResources().getString(R.string.unpin_text));
        } else {
            pinButton.setText(context.getResources().getString(R.string.pin_text));
        }

        // listener
        deleteButton.setOnClickListener(this);
        pinButton.setOnClickListener(this);
    }

    public void setListener(ClipOpDialog.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_text:
                // A pinned clip only gets a toast, and the dialog stays open.
                if (pinned) {
                    // pop toast
                    ToastUtils.showShort(R.string.unpin_notify);
                } else {
                    if (listener != null) {
                        listener.onDelete();
                    }
                    dismiss();
                }
                break;
            case R.id.pin_text:
                if (listener != null) {
                    // This passes the state from construction, not the new state; the listener
                    // does the flip.
                    listener.onPinToggle(pinned);
                }

                dismiss();
                break;
        }
    }

    /**
     * onDelete fires only for unpinned clips, and onPinToggle receives the state the dialog was
     * opened with.
     */
    public interface Listener {
        void onDelete();
        void onPinToggle(boolean pinned);
    }


}
