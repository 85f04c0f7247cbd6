/*
 * Shows a placeholder in the emoji panel when no emoji package is present: an icon, a tip and a
 * button that either opens the Play store listing or downloads the package through EmojiManager.
 * bindDownloadButton builds one DownloadCallback and hands it both to a download already running
 * and to each download the button starts, so both paths end in the same UI updates. Callback
 * results are posted to the main thread. There an error stops the button animation, and a success
 * asks the owning emoji layout to show its emoji page. showNoPackageState is the other state, with
 * the button hidden.
 */
package com.melvalia.inputmethod.keyboard.expression;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.melvalia.inputmethod.download.DownloadCallback;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiManager;
import com.melvalia.inputmethod.settings.ui.dialog.CommonPopupDialog;
import com.melvalia.inputmethod.settings.ui.holder.BaseItemHolder;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.MainThreadHandler;
import com.hitap.inputmethod.R;

import java.io.File;

public class EmojiDownloadView extends BaseItemHolder {
    /**
     * Null unless this holder was created inside an ExpressionEmojiSymolLayout, in which case a
     * successful download leaves the panel unchanged.
     */
    private ExpressionEmojiSymolLayout emojiLayout;

    private ImageView iconView;
    private TextView tipView;
    private Button downloadButton;
    /**
     * Loaded once in createView and reused as the button background while a download runs; error
     * handling stops it and puts the static background back.
     */
    private AnimationDrawable downloadAnimation;

    public EmojiDownloadView(Context context, ViewGroup parent) {
        super(context, parent);
        if (parent instanceof ExpressionEmojiSymolLayout) {
            emojiLayout = (ExpressionEmojiSymolLayout) parent;
        }
    }

    @Override
    protected View createView() {
        View rootView = inflater.inflate(R.layout.download_emoji_layout, parent, false);
        iconView = (ImageView) rootView.findViewById(R.id.emoji_icon);
        tipView = (TextView) rootView.findViewById(R.id.emoji_tip);
        downloadButton = (Button) rootView.findViewById(R.id.emoji_download_bt);
        downloadAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.emoji_downloading);
        return rootView;
    }

    @Override
    public void bind(Object... data) {

    }

    public void bindDownloadButton() {
        iconView.setImageResource(R.drawable.emoji_icon);

        int textColor = ThemeColorCache.getInstance().getColor("dialog_text_color");
        // Integer.MIN_VALUE is treated as "no themed color", and then the layout's own text color
        // stays.
        if (textColor != Integer.MIN_VALUE) {
            tipView.setTextColor(textColor);
        }
        tipView.setText(R.string.no_emoji_tips);
        final DownloadCallback<File> callback = new DownloadCallback<File>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Only a failure whose message is exactly "error_state" opens the download dialog,
                // but every failure resets the button.
                final boolean showDialog = "error_state".equals(throwable.getMessage());
                // Download callbacks may arrive off the UI thread, so view changes are posted to
                // the main thread.
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (showDialog) {
                            showDownloadDialog();
                        }
                        downloadAnimation.stop();
                        downloadButton.setBackgroundResource(R.drawable.emoji_download);
                    }
                });
            }

            @Override
            public void onSuccess(File file) {
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception here, including one from the main-thread assertion, is
                            // swallowed, so a failed page switch leaves the placeholder showing.
                            Util.assertMainThread();
                            if (emojiLayout != null) {
                                emojiLayout.showEmojiPage();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // A download already in progress gets this view's callback and the running animation. The
        // click listener is set in either case so a failed download can be retried.
        if (EmojiManager.getInstance().isDownloading()) {
            downloadButton.setBackgroundDrawable(downloadAnimation);
            downloadAnimation.start();
            EmojiManager.getInstance().setCallback(callback);
        }
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With Play installed the user is sent to the store listing, and no download
                    // or animation starts here.
                    if (AppUtils.isGooglePlayInstalled(context)) {
                        AppUtils.openGooglePlay(context, "com.hitap2.emoji");
                    } else {
                        EmojiManager.getInstance().downloadEmoji(callback);
                        MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                downloadButton.setBackgroundDrawable(downloadAnimation);
                                downloadAnimation.start();
                            }
                        });
                    }
                }
            });
    }

    public void showNoPackageState() {
        downloadButton.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.emoji_icon);

        int textColor = ThemeColorCache.getInstance().getColor("symbol_text_color");
        // Unlike bindDownloadButton, this applies the color without checking for
        // Integer.MIN_VALUE.
        tipView.setTextColor(textColor);
        tipView.setText(R.string.no_emoji_package);
    }

    private void showDownloadDialog() {
        // The dialog is anchored to the top of the view hierarchy this holder's view belongs to,
        // not to the holder's view itself.
        CommonPopupDialog dialog = new CommonPopupDialog(context, getRootView().getRootView());
        dialog.show();
    }
}
