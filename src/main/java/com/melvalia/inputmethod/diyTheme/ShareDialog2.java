/*
 * Full-screen dialog that previews the saved custom theme image and offers a share button.
 * Builder.create inflates a layout chosen by text direction, paints it with DiyConfig's background
 * color, shows the bitmap decoded from DiyConfig.previewPath, wires the cancel and share buttons,
 * and shows the dialog before returning it.
 */
package com.melvalia.inputmethod.diyTheme;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

public class ShareDialog2 extends Dialog {

    public ShareDialog2(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Both dimensions match the parent so the dialog window covers the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public static class Builder {
        private Context context;
        private Runnable shareAction;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setShareAction(Runnable shareAction) {
            this.shareAction = shareAction;
            return this;
        }

        public ShareDialog2 create(String version) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ShareDialog2 dialog = new ShareDialog2(context);
            View layout = inflater.inflate(DeviceUtils.isRtlLanguage() ? R.layout.share_diy_theme_ar : R.layout.share_diy_theme, null);
            View view = layout.findViewById(R.id.ll_share_diy_theme);
            view.setBackgroundColor(DiyConfig.getInstance().getBackgroundColor());
            // The container's width is set to the keyboard height reported by KeyboardLayout.
            view.getLayoutParams().width = KeyboardLayout.getInstance(context).getKeyboardHeight();
            // decodeFile yields null if the preview file is missing or cannot be decoded, and the
            // image view is then given null.
            final Bitmap bm = BitmapFactory.decodeFile(DiyConfig.previewPath);
            ImageView imageView = (ImageView) layout.findViewById(R.id.iv_diy_preview);
            imageView.setImageBitmap(bm);
            layout.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then runs the share action only if one was set.
                    dialog.dismiss();
                    if (shareAction != null) shareAction.run();
                }
            });
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.setContentView(layout);
            // Any exception from show is swallowed, and the dialog is returned whether or not it
            // appeared.
            try {
                dialog.show();
            } catch (Exception e) {
            }
            return dialog;
        }
    }
}
