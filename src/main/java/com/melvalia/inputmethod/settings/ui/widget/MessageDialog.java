/*
 * Builds and shows a full-window message dialog with an optional title, a scrollable message and
 * up to two buttons with Runnable callbacks. The builder stores the strings and callbacks;
 * create() inflates a right-to-left or left-to-right layout, sizes its content and buttons from
 * values read from KeyboardLayout, then shows the dialog. Long messages are measured off-screen by
 * measureTextHeight, and past a threshold the content height and the scroll area are capped so the
 * text scrolls. Showing triggers onCreate, which stretches the window to match its parent. Each
 * button dismisses the dialog before its callback runs.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * Runs on first show. It makes the window MATCH_PARENT both ways so only the inflated content
     * sets the visible size.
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

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Setters overwrite earlier values and return the builder for chaining. create() both builds
     * and shows the dialog.
     */
    static public class MessageDialogBuilder {
        private Context context;

        private String title, message, positiveText, negativeText;
        private Runnable positiveListener, negativeListener;

        private boolean cancelable = true;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setTitle(int res) {
            this.title = (String) context.getText(res);
            return this;
        }

        public MessageDialogBuilder setMessage(int res) {
            this.message = (String) context.getText(res);
            return this;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * A resource id of -1 leaves any previous label and listener untouched. The same rule
         * applies to setNegativeButton.
         */
        public MessageDialogBuilder setPositiveButton(int res, Runnable onClickListener) {
            if (res != -1) {
                this.positiveText = (String) context.getText(res);
                this.positiveListener = onClickListener;
            }
            return this;
        }

        public MessageDialogBuilder setNegativeButton(int res, Runnable onClickListener) {
            if (res != -1) {
                this.negativeText = (String) context.getText(res);
                this.negativeListener = onClickListener;
            }
            return this;
        }


        public MessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context, R.style.CommonDialog);

            int contentId = DeviceUtils.isRtlLanguage() ? R.layout.common_dialog_ar : R.layout.common_dialog;
            View layout = inflater.inflate(contentId, null);
            View content = layout.findViewById(R.id.dialog_content);
            // The content box is given the width reported by KeyboardLayout.getKeyboardHeight().
            // measureTextHeight measures at that same width, so wrapping there matches the real
            // view.
            content.getLayoutParams().width = KeyboardLayout.getInstance(context).getKeyboardHeight();

            int dialogMaxHeight = KeyboardLayout.getInstance(context).getKeyboardHeight();
            final ScrollView sv_msg = (ScrollView) layout.findViewById(R.id.sv_message);

            TextView tv_title = (TextView) layout.findViewById(R.id.dialog_title);
            if (title == null) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }

            TextView tv_message = (TextView) layout.findViewById(R.id.dialog_message);
            // A message that is null or empty hides the message view. The title is hidden only
            // when it is null, so an empty title still takes its place.
            if (TextUtils.isEmpty(message)) {
                tv_message.setVisibility(View.GONE);
            } else {
                tv_message.setVisibility(View.VISIBLE);

                final int targetHeight = measureTextHeight(message);

                // The threshold is 73% of getOffsetY(). For example, with offsetY 1000 and
                // measured text 900, 900 exceeds 730, so the content height becomes 1000 and the
                // scroll view is fixed at 730. Shorter text keeps the layout's default sizes.
                if (targetHeight > (KeyboardLayout.getInstance(context).getOffsetY()) * 0.73) {
                    content.getLayoutParams().height = KeyboardLayout.getInstance(context).getOffsetY();
                    ViewGroup.LayoutParams params = sv_msg.getLayoutParams();
                    int retHeight = (int) ((KeyboardLayout.getInstance(context).getOffsetY()) * 0.73);
                    params.height = retHeight;
                }

                tv_message.setText(message);
            }

            RelativeLayout btLayout = (RelativeLayout) layout.findViewById(R.id.button_style_one);
            if (positiveText != null) {
                TextView operate = (TextView) layout.findViewById(R.id.operate_one);
                // Both button heights are set from KeyboardLayout's key padding, so the buttons
                // scale with the keyboard settings rather than the layout file.
                operate.getLayoutParams().height = KeyboardLayout.getInstance().getKeyPadding();

                btLayout.setVisibility(View.VISIBLE);
                operate.setVisibility(View.VISIBLE);
                operate.setText(positiveText);

                if (positiveListener != null) {
                    layout.findViewById(R.id.operate_one).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    positiveListener.run();
                                }
                            });
                }
            }
            // The negative button shows the shared button row on its own, so a dialog with only
            // this button still displays it.
            if (negativeText != null) {
                btLayout.setVisibility(View.VISIBLE);
                TextView operate2 = (TextView) layout.findViewById(R.id.operate_two);
                operate2.getLayoutParams().height = KeyboardLayout.getInstance().getKeyPadding();
                operate2.setVisibility(View.VISIBLE);
                operate2.setText(negativeText);

                if (negativeListener != null) {
                    layout.findViewById(R.id.operate_two).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    negativeListener.run();
                                }
                            });
                }
            }

            if (positiveText == null && negativeText == null) {
                btLayout.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // Exceptions from show() are discarded without logging, and the unshown dialog is
            // still returned.
            try {
                dialog.show();
            } catch (Exception e) {
            }

            return dialog;
        }

        /**
         * Lays out a throwaway TextView with the message's text size of 20sp and 5dp of extra line
         * spacing. The caller uses its height to decide whether the message needs a capped scroll
         * area.
         */
        private int measureTextHeight(String msg) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(KeyboardLayout.getInstance(context).getKeyboardHeight(), ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setLineSpacing(DisplayUtils.dpToPx(context, 5), 1.0f);
            textView.setText(msg);
            // Width is exact at the dialog content width and height is UNSPECIFIED, so the text
            // wraps and the view reports the height it wants.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    KeyboardLayout.getInstance(context).getKeyboardHeight(), View.MeasureSpec.EXACTLY);
            textView.measure(widthSpec, 0);
            // getMeasuredHeight is in pixels. The value is compared directly with 73% of
            // getOffsetY() in create().
            int heightDp = textView.getMeasuredHeight();
            return heightDp;
        }
    }
}
