/*
 * Builds and shows a full-screen share dialog with an optional remote preview image, a title, a
 * close button and two operation buttons that run actions supplied by the caller. The caller sets
 * values on a ShareDialogBuilder through chained setters and then calls create, which inflates the
 * layout, binds the views, sets the content and cancelability, and shows the dialog in one step.
 * When the dialog's onCreate runs, it stretches the window to fill the screen and, if an anchor
 * view is held, attaches the window to that view's window.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hitap.inputmethod.R;

public class ShareDialog2 extends Dialog {

    private View anchorView;

    public ShareDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // An attached dialog window needs a parent window token, so this takes it from the anchor
        // view. With no anchor, the default window type and token are kept.
        if (anchorView != null) {
            lp.token = anchorView.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        }
        window.setAttributes(lp);
        // FLAG_ALT_FOCUSABLE_IM reverses the window's usual input-method behaviour for its focus
        // state, so this focusable dialog does not take the input-method connection the way it
        // normally would.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public static class ShareDialogBuilder {
        private String title;
        private String imageUrl;
        /**
         * Built dialogs can be cancelled with back unless setCancelable(false) is called before
         * create.
         */
        private boolean cancelable = true;
        private Runnable operateOneAction;
        private Runnable operateTwoAction;
        private Context context;

        public ShareDialogBuilder(Context context) {
            this.context = context;
        }

        public ShareDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ShareDialogBuilder setOperateOne(Runnable operateOneAction) {
            this.operateOneAction = operateOneAction;
            return this;
        }

        public ShareDialogBuilder setOperateTwo(Runnable operateTwoAction) {
            this.operateTwoAction = operateTwoAction;
            return this;
        }

        public ShareDialogBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values and has already shown it
         * by the time it returns, so the caller only keeps the instance in order to dismiss it.
         */
        public ShareDialog2 create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ShareDialog2 dialog = new ShareDialog2(context, R.style.CommonDialog);
            View layout = inflater.inflate(R.layout.theme_share_dialog_layout,
                    null);
            ImageView pic = (ImageView) layout.findViewById(R.id.iv_pic);
            // A null or empty URL makes no request, and the image view keeps what the layout
            // defines. A failed load shows the theme preview drawable instead.
            if(!TextUtils.isEmpty(imageUrl)) {
                Glide.with(context)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .error(R.drawable.theme_preview)
                        .into(pic);
            }
            layout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            TextView titleView =  (TextView) layout.findViewById(R.id.dialog_title);
            titleView.setText(title);
            // A button with no action set gets no listener, so tapping it neither dismisses the
            // dialog nor runs anything. When an action is set, the dialog is dismissed before the
            // action runs.
            if(operateOneAction != null) {
                layout.findViewById(R.id.operate_one).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        operateOneAction.run();
                    }
                });
            }
            if(operateTwoAction != null) {
                layout.findViewById(R.id.operate_two).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        operateTwoAction.run();
                    }
                });
            }

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }

    }
}
