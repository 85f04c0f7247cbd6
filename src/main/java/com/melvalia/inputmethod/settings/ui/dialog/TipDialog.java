/*
 * Builds and shows a dialog with a title, a message, an icon sized from the keyboard height, and
 * up to two optional action buttons. The nested Builder collects texts and actions, inflates a
 * left-to-right or right-to-left layout, sizes its parts, and wires each button so that it closes
 * the dialog before running its action. create() also shows the dialog. onCreate stretches the
 * window to fill its parent. When an anchor view is present, it also attaches the window to that
 * view's window token as an attached dialog, so it can sit over the keyboard.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

public class TipDialog extends Dialog {

    /**
     * When non-null, its window token becomes the dialog's parent token in onCreate.
     */
    private View anchorView;

    public TipDialog(Context context, int theme, View anchorView) {
        super(context, theme);
        this.anchorView = anchorView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // MATCH_PARENT on both axes lets the layout centre or place the content itself within the
        // whole window.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // 键盘上添加对话框时需要下面设置
        if (anchorView != null) {
            layoutParams.token = anchorView.getWindowToken();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        }
        window.setAttributes(layoutParams);
        // This window is focusable, so FLAG_ALT_FOCUSABLE_IM stops it from taking over the input
        // method and lets it sit on top of the keyboard.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Collects the settings, then create() applies them. No setter here changes cancelable, so it
     * stays true.
     */
    public static class Builder {
        private Context context;
        private boolean cancelable = true;
        private String title;
        private String operateOneText;
        private Runnable operateOneAction;
        private String operateTwoText;
        private Runnable operateTwoAction;
        private View customView;
        private String message;
        private int contentWidth;

        public Builder(Context context) {
            this.context = context;

            // The content width equals the keyboard height, and the icon is a square of half that;
            // 600 px gives 600 px content and a 300 × 300 icon.
            contentWidth = KeyboardLayout.getInstance(context).getKeyboardHeight();
        }

        public Builder setTitle(int titleId) {
            this.title = (String) context.getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = (String) context.getText(messageId);
            return this;
        }

        /**
         * Passing -1 skips the button entirely. A null runnable still shows the button, but with
         * no click listener.
         */
        public Builder setOperateOne(int buttonText, Runnable runnable) {
            if (buttonText != -1) {
                this.operateOneText = (String) context.getText(buttonText);
                this.operateOneAction = runnable;
            }
            return this;
        }

        public Builder setOperateTwo(int buttonText, Runnable runnable) {
            if (buttonText != -1) {
                this.operateTwoText = (String) context.getText(buttonText);
                this.operateTwoAction = runnable;
            }
            return this;
        }

        /**
         * Inflates, sizes and wires the layout, then shows the dialog before returning it, so
         * callers receive a dialog that is already visible.
         */
        public TipDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TipDialog dialog = new TipDialog(context, R.style.CommonDialog, customView);
            View layout;
            if (DeviceUtils.isRtlLanguage()) {
                layout = inflater.inflate(R.layout.mail_list_import_tip_ar, null);
            } else {
                layout = inflater.inflate(R.layout.mail_list_import_tip, null);
            }


            View dialogContentView = layout.findViewById(R.id.dialog_content);
            ViewGroup.LayoutParams layoutParams = dialogContentView.getLayoutParams();
            layoutParams.width = contentWidth;

            View iconLayout = dialogContentView.findViewById(R.id.iv_pic);
            ViewGroup.LayoutParams iconLayoutParams = iconLayout.getLayoutParams();
            iconLayoutParams.height = contentWidth / 2;
            iconLayoutParams.width = contentWidth / 2;

            TextView dialogTitle = (TextView) layout.findViewById(R.id.dialog_title);
            dialogTitle.setText(title);
            TextView dialogMessage = (TextView) layout.findViewById(R.id.dialog_message);
            dialogMessage.setText(message);

            // A button becomes visible only when its text was set, and its height comes from the
            // keyboard's key padding.
            if (operateOneText != null) {
                TextView operateOne = (TextView) layout.findViewById(R.id.operate_one);
                operateOne.getLayoutParams().height = KeyboardLayout.getInstance().getKeyPadding();
                operateOne.setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.operate_one)).setText(operateOneText);
                if (operateOneAction != null) {
                    ((TextView) layout.findViewById(R.id.operate_one)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the action runs, so the action may open
                            // other UI without this dialog on top.
                            dialog.dismiss();
                            operateOneAction.run();
                        }
                    });
                }
            }
            if (operateTwoText != null) {
                TextView operateTwo = (TextView) layout.findViewById(R.id.operate_two);
                operateTwo.getLayoutParams().height = KeyboardLayout.getInstance().getKeyPadding();
                operateTwo.setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.operate_two)).setText(operateTwoText);
                if (operateTwoAction != null) {
                    ((TextView) layout.findViewById(R.id.operate_two)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            operateTwoAction.run();
                        }
                    });
                }
            }
            // The content view must be set before show(), so onCreate's window settings and the
            // inflated layout apply together.
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.show();

            return dialog;
        }
    }


}
