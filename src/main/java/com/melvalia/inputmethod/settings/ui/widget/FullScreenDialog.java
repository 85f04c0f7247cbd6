/*
 * Builds and shows an alert dialog whose window fills the screen. The nested builder collects a
 * title, up to two button labels with Runnable callbacks, a cancelable flag and an optional
 * content background. create() inflates a right-to-left or left-to-right layout, fills in the
 * views and shows the dialog. Showing triggers onCreate, which widens the window to match its
 * parent. Each button dismisses the dialog before running its callback, and the button row is
 * hidden when neither label was set.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

public class FullScreenDialog extends Dialog {
    public FullScreenDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Runs when the dialog is first shown. It sets the window to MATCH_PARENT in both directions
     * so the layout's own content view decides what is visible.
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
     * Setters return the builder so calls can be chained, and each setter overwrites any earlier
     * value. Nothing is created or shown until create() is called.
     */
    static public class AlertDialogBuilder {
        private Context context;

        private String title, positiveText, negativeText;
        private Runnable positiveListener, negativeListener;

        private boolean cancelable = true;

        private Drawable background;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setTitle(int res) {
            this.title = (String) context.getText(res);
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(String text, Runnable onClickListener) {
            this.positiveText = text;
            this.positiveListener = onClickListener;
            return this;
        }

        /**
         * A resource id of -1 is ignored, so the earlier label and listener stay as they were. Any
         * other id replaces both the text and the callback.
         */
        public AlertDialogBuilder setPositiveButton(int res, Runnable onClickListener) {
            if (res != -1) {
                this.positiveText = (String) context.getText(res);
                this.positiveListener = onClickListener;
            }
            return this;
        }

        public AlertDialogBuilder setNegativeButton(String negativeText, Runnable onClickListener) {
            this.negativeText = negativeText;
            this.negativeListener = onClickListener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int res, Runnable onClickListener) {
            if (res != -1) {
                this.negativeText = (String) context.getText(res);
                this.negativeListener = onClickListener;
            }
            return this;
        }


        /**
         * Builds a new dialog on every call and shows it before returning, so callers don't call
         * show() themselves. Labels that are null leave their button in the layout's default
         * state.
         */
        public FullScreenDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FullScreenDialog dialog = new FullScreenDialog(context, R.style.CommonDialog);

            int contentId = DeviceUtils.isRtlLanguage() ? R.layout.common_alert_dialog_ar : R.layout.common_alert_dialog;
            View layout = inflater.inflate(contentId, null);

            View content = layout.findViewById(R.id.dialog_content);
            // The content background is replaced only when a drawable was supplied. Otherwise the
            // layout's own background stays.
            if (background != null) {
                content.setBackgroundDrawable(background);
            }
            TextView tv_title = (TextView) layout.findViewById(R.id.dialog_title);
            if (title == null) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }
            RelativeLayout btLayout = (RelativeLayout) layout.findViewById(R.id.button_style_one);

            // 按钮：确定
            if (positiveText != null) {
                TextView operate = (TextView) layout.findViewById(R.id.operate_one);
                btLayout.setVisibility(View.VISIBLE);
                operate.setVisibility(View.VISIBLE);
                operate.setText(positiveText);

                // A label without a listener still shows the button, but tapping it does nothing,
                // not even dismissing. With a listener, the dialog is dismissed first and the
                // Runnable runs afterwards.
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

            // 按钮：取消
            if (negativeText != null) {
                btLayout.setVisibility(View.VISIBLE);
                TextView operate2 = (TextView) layout.findViewById(R.id.operate_two);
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

            // With no button labels the whole button row is removed, so a title-only dialog shows
            // no empty strip.
            if (positiveText == null && negativeText == null) {
                btLayout.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // Exceptions from show(), such as a window that can no longer host the dialog, are
            // printed and swallowed. The dialog object is still returned unshown.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dialog;
        }
    }
}
