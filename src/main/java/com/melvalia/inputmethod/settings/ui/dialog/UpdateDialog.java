/*
 * Shows a version-update dialog with a version name, release notes that switch to a bounded
 * scrolling area when they are long, a progress bar, and one clickable view that runs an action
 * supplied by the caller. The constructor inflates and sizes the layout, and onCreate stretches
 * the window to full screen. Callers then fill it in through setVersionName, setUpdateContent,
 * setOnConfirmAction and setDownloadProgress.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

/**
 * 更新版本的对话框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private Runnable confirmAction;
    private ProgressBar progressBar;
    private TextView cancelView;
    private Context context;
    private TextView updateContentView;
    private TextView versionNameView;
    private ScrollView scrollView;

    public UpdateDialog(Context context) {
        super(context, R.style.CommonDialog);
        // Touches outside the content do not close this dialog.
        setCanceledOnTouchOutside(false);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.download_dialog, null);
        View viewContent = view.findViewById(R.id.dialog_content);
        scrollView = (ScrollView) view.findViewById(R.id.sv_message);
        ViewGroup.LayoutParams layoutParams = viewContent.getLayoutParams();
        // The content width comes from getKeyboardHeight(); measureTextHeight uses the same value,
        // so its result matches the real text width.
        layoutParams.width = KeyboardLayout.getInstance(context).getKeyboardHeight();
        this.versionNameView = (TextView) view.findViewById(R.id.version_name);
        this.updateContentView = (TextView) view.findViewById(R.id.update_content);
        this.progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
        this.cancelView = (TextView) view.findViewById(R.id.download_cancel);
        this.cancelView.setOnClickListener(this);
        this.context = context;
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void setUpdateContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            // 当高度>设置的最高高度时，使用ScrollView
            if (measureTextHeight(content) > KeyboardLayout.getInstance(context).getKeyboardHeight()) {
                // Only notes taller than that value get a fixed scroll height of 70% of
                // getOffsetY(); for example, 1000 px gives 700 px. Shorter notes keep the layout's
                // own height.
                ViewGroup.LayoutParams svLayoutParams = scrollView.getLayoutParams();
                svLayoutParams.height = (int) (KeyboardLayout.getInstance(context).getOffsetY() * 0.7);
            }
            // Null or empty content leaves both the current text and the scroll height unchanged.
            updateContentView.setText(content);
        }
    }

    public void setVersionName(String versionName) {
        if (!TextUtils.isEmpty(versionName)) {
            // The name is passed to the version_name string resource as its format argument.
            versionNameView.setText(context.getString(R.string.version_name, versionName));
        }
    }

    public void setOnConfirmAction(Runnable onConfirmAction) {
        this.confirmAction = onConfirmAction;
    }

    @Override
    public void onClick(View view) {
        // cancelView is the only view registered with this listener, so clicking it runs
        // confirmAction when one is set.
        if (confirmAction != null)
            confirmAction.run();
    }

    public void setDownloadProgress(final int totalBytes, final int downloadBytes) {
        // The max is set before the progress so that the progress is clamped against the new
        // total.
        progressBar.setMax(totalBytes);
        progressBar.setProgress(downloadBytes);
    }

    private int measureTextHeight(String text) {
        // A detached TextView with the same width as the notes, 16 sp text and 5 dp extra line
        // spacing is measured to predict their height.
        TextView updateMsgTxtView = new TextView(context);
        updateMsgTxtView.setLayoutParams(new ViewGroup.LayoutParams(KeyboardLayout.getInstance(context).getKeyboardHeight(),ViewGroup.LayoutParams.WRAP_CONTENT));
        updateMsgTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        updateMsgTxtView.setLineSpacing(DisplayUtils.dpToPx(context, 5), 1);
        updateMsgTxtView.setText(text);
        // EXACTLY fixes the wrap width, while an UNSPECIFIED height lets the view report the full
        // height of all wrapped lines.
        updateMsgTxtView.measure(View.MeasureSpec.makeMeasureSpec(KeyboardLayout.getInstance(context).getKeyboardHeight(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return updateMsgTxtView.getMeasuredHeight();
    }
}
