/*
 * Wraps a ClipDialog as a panel window without a title, attached to another window's token. Size,
 * position and gravity are set by writing into the window's layout attributes. Subclasses load
 * content with setContentLayout or setContentView, adjust width, height, x, y or gravity, and then
 * call show with the token of the window the dialog should sit over.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BaseDialog {
    private ClipDialog dialog;
    private Context context;
    private WindowManager.LayoutParams params;

    public BaseDialog(@NonNull Context context) {
        this.context = context;
        dialog = new ClipDialog(context);
        // The setters below write into this attribute object and make no other call on the window.
        params = dialog.getWindow().getAttributes();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // make window params normal
        applyDefaults();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show(IBinder token) {
        // A panel window needs its parent's token, so the token is set just before showing.
        params.token = token;
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setContentLayout(int layout) {
        View content = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        int width = content.getLayoutParams().width;
        int height = content.getLayoutParams().height;
        // The size is taken from the layout root's attributes, which may be MATCH_PARENT or
        // WRAP_CONTENT rather than pixels; getHeight then returns that constant.
        dialog.setContentView(content, content.getLayoutParams());
        params.width = width;
        params.height = height;
    }

    public void setContentView(View view) {
        dialog.setContentView(view);
        // A view without layout parameters leaves the size unchanged.
        if (view.getLayoutParams() != null) {
            params.width = view.getLayoutParams().width;
            params.height = view.getLayoutParams().height;
        }
    }

    public int getHeight() {
        return params.height;
    }

    public void setWidth(int width) {
        params.width = width;
    }

    public void setHeight(int height) {
        params.height = height;
    }

    public void setX(int x) {
        params.x = x;
    }

    public void setY(int y) {
        params.y = y;
    }

    public void setGravity(int gravity) {
        params.gravity = gravity;
    }

    private void applyDefaults() {
        params.flags = adjustFlags(params.flags);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
    }

    /**
     * Clears a set of flags, then sets FLAG_ALT_FOCUSABLE_IM and FLAG_LAYOUT_IN_SCREEN. Because
     * FLAG_NOT_FOCUSABLE is cleared, the former places the window independently of the active
     * input method.
     */
    private int adjustFlags(int flags) {
        // clear related flags
        flags &= ~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);

        // set must flags
        flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        return flags;
    }
}
