/*
 * Presents a bottom-anchored dialog for one custom font: a preview image loaded from the font's
 * logo URL, its display name, and a button that queues, cancels or confirms the download depending
 * on the font's numeric state. It registers a listener with CustomFontManager while its views are
 * built and removes it on dismiss. That listener writes state, max and progress into the same
 * CustomFontBean instance and redraws the button, the progress bar and the percent text. Closing
 * plays an exit animation and finishes the real dismiss only after it ends, guarded by the
 * dismissing and attached flags.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontManager;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.util.BackgroundExecutor2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.GradientColorUtils;
import com.melvalia.inputmethod.util.MainThreadHandler;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.hitap.inputmethod.R;

public class FontDownloadDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "h";

    private Context appContext;
    private ImageView previewImage;
    private Button downloadButton;
    private TextView nameView;

    private final LayoutInflater inflater;

    private ProgressBar progressBar;
    private TextView downloadProgressText;
    private CustomFontBean font;
    private View dialogPreview;
    // 标记鼠标事件时是否dismiss
    private boolean dismissOnTouchOutside;
    /**
     * Set on each accepted click and cleared by a delayed main-thread task, so clicks that arrive
     * while it is true are dropped.
     */
    private boolean clickLocked;
    private ViewGroup adContainer;
    // bg：加载广告时的背景
    private View adLoadingView;
    /**
     * Used as the content width only in landscape; it is computed once, when the dialog object is
     * constructed, from KeyboardLayout's scaling of 800.
     */
    private int dialogWidthPx = KeyboardLayout.getInstance().scaleWidth(800);

    /**
     * True from the start of the exit animation until the task posted after its end runs; while it
     * is true, further dismiss calls return early.
     */
    private boolean dismissing = false;

    public FontDownloadDialog(Context context, CustomFontBean font, boolean dismissOnTouchOutside) {
        super(context, R.style.ThemeKeyboardDialog);
        // Resources, animations, toasts and Glide loads below use this application context rather
        // than the dialog's own context.
        this.appContext = context.getApplicationContext();
        this.font = font;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void dismiss() {
        // The hook runs on every call, including calls that are then ignored because an exit
        // animation is already running.
        onBeforeDismiss();

        if (dismissing)
            return;
        stopLoadingAnimation();
        // Unregistering here stops download callbacks from updating this dialog's views once it
        // starts closing.
        CustomFontManager.getInstance().removeListener(downloadListener);
        Animation animation = AnimationUtils
                .loadAnimation(appContext, R.anim.push_theme_dialog_detail_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                dismissing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // dismiss only while the dialog is still attached to its window
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (attached) {
                            // Calls Dialog.dismiss directly, which skips this override so the exit
                            // animation is not started a second time.
                            FontDownloadDialog.super.dismiss();
                        }

                        // Cleared even when the window was not attached, so a later dismiss call
                        // can run the animation again.
                        dismissing = false;
                    }
                }, 10);
            }
        });
        // The animation runs on the preview view only; the window itself stays open until the
        // posted task above runs.
        dialogPreview.startAnimation(animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before refreshDownloadState, which hides the ad loading view that
        // setupViews looks up.
        setupViews();
        refreshDownloadState();
    }

    public void setupViews() { // preview content
        int layoutId = DeviceUtils.isRtlLanguage()?R.layout.font_download_dialog_ar:R.layout.font_download_dialog;
        FrameLayout previewLayout = (FrameLayout) inflater.inflate(layoutId, null);
        dialogPreview = previewLayout.findViewById(R.id.preview);
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.push_theme_dialog_detail_in);
        dialogPreview.startAnimation(animation);
        setContentView(previewLayout);
        adContainer = (ViewGroup) findViewById(R.id.adview);
        adLoadingView = findViewById(R.id.ad_loading);

        LinearLayout dialogContent = (LinearLayout) previewLayout.findViewById(R.id.dialog_content_theme);
        int dialogScreenWidthPx = appContext.getResources().getDisplayMetrics().widthPixels;
        int contentWidth;
        // In landscape the content is limited to dialogWidthPx; in portrait it spans the full
        // display width, and contentWidth then sizes the preview image below.
        if (HitapApp.initConfig().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentWidth = dialogWidthPx;
            ViewGroup.LayoutParams lp = dialogContent.getLayoutParams();
            lp.width = dialogWidthPx;
        } else {
            contentWidth = dialogScreenWidthPx;
            ViewGroup.LayoutParams lp = dialogContent.getLayoutParams();
            lp.width = dialogScreenWidthPx;
        }
        // Consuming every touch on the content keeps taps inside it from reaching onTouchEvent,
        // which would otherwise close the dialog on ACTION_UP.
        View.OnTouchListener onTouchLsn = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        dialogContent.setOnTouchListener(onTouchLsn);

        previewImage = (ImageView) previewLayout.findViewById(R.id.theme_preview);
        int imageHeight = 693;
        int imageWidth = 960;
        // Multiplying before dividing keeps integer precision; for example, a 1080 px content
        // width gives 693 * 1080 / 960 = 779 px.
        int imageViewHeight = imageHeight * contentWidth / imageWidth;
        ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
        lp.height = imageViewHeight;
        nameView = (TextView) previewLayout.findViewById(R.id.theme_name);
        nameView.setText(getDisplayName(font));

        GradientDrawable rawDrawable = (GradientDrawable) appContext.getResources().getDrawable(R.drawable.theme_preview_image_bg);
        Drawable placeholderDrawable = GradientColorUtils.applyPaletteColor(rawDrawable, 2);
        // The same palette-tinted drawable is shown while the image loads and if the load fails;
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
        Glide.with(appContext).load(font.logoUrl).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(placeholderDrawable).error(placeholderDrawable).into(previewImage);

        // From here until dismiss removes it, the dialog receives every download callback from the
        // manager.
        CustomFontManager.getInstance().addListener(downloadListener);

        progressBar = (ProgressBar) findViewById(R.id.theme_progressBar);
        if (DeviceUtils.isRtlLanguage()) {
            // In RTL layouts the bar starts full, because updateProgressText draws the remaining
            // amount, max minus progress, in that case.
            progressBar.setProgress(100);
        } else {
            progressBar.setProgress(0);
        }
        progressBar.setVisibility(View.GONE);
        downloadButton = (Button) findViewById(R.id.theme_downLoadBtn);
        downloadProgressText = (TextView) findViewById(R.id.tv_theme_download);
        downloadProgressText.setVisibility(View.GONE);

        downloadButton.setOnClickListener(this);
        progressBar.setOnClickListener(this);

        // 3: in queue, 1: downloading, 5: downloaded
        if (font.state == 3) {
            // Queued: the button stays visible but turns grey.
            downloadButton.setText(R.string.sticker_download_inqueueed);
            downloadButton.setBackgroundColor(Color.GRAY);
        } else if (font.state == 1) {
            // With a max of 0 nothing changes here, which also keeps updateProgressText from
            // dividing by zero.
            if (font == null || font.max == 0) {
            } else {
                progressBar.setMax((int) font.max);
                updateProgressText();

                downloadButton.setVisibility(View.GONE);
                downloadProgressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (font.state == 5) {
            downloadButton.setBackgroundColor(Color.GRAY);
            downloadButton.setText(R.string.ok);
        }

        // get status bar height.
        int statusHeight = DisplayUtils.getStatusBarHeight(appContext);
        // A status bar height of zero or less is replaced by 20 dp.
        if (statusHeight <= 0) {
            statusHeight = DisplayUtils.dpToPx(appContext, 20);
        }
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        // The window fills the display except for a status-bar strip and is pinned to the bottom;
        // for example, a 2340 px display with a 63 px status bar gives a 2277 px window.
        windowParams.height = displayMetrics.heightPixels - statusHeight;
        windowParams.width = displayMetrics.widthPixels;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(windowParams);
    }

    private void updateProgressText() {
        int curProgress = (int) font.progress;
        // 0.5 is added before the int cast; for example, progress 600 of max 1000 gives 60%, which
        // is at least 50, so the text turns colorPrimary, and in RTL the bar shows 1000 - 600 =
        // 400.
        int percent = (int) (font.progress * 100 / font.max + 0.5f);
        int barProgress = curProgress;
        if (DeviceUtils.isRtlLanguage()) {
            barProgress = (int) (font.max - font.progress);
        }
        if (percent >= 50) {
            downloadProgressText.setTextColor(appContext.getResources().getColor(R.color.colorPrimary));
        } else {
            downloadProgressText.setTextColor(Color.WHITE);
        }
        progressBar.setProgress(barProgress);
        downloadProgressText.setText(percent + "%");
    }

    private CustomFontManager.DownloadListener downloadListener = new CustomFontManager.DownloadListener() {
        @Override
        public void onProgress(CustomFontBean bean, long max, long progress) {
            // The match is by reference, so only callbacks for the exact bean instance given to
            // this dialog change it.
            if (FontDownloadDialog.this.font != null && FontDownloadDialog.this.font == bean) {
                // Each progress callback moves the bean to state 1 and copies max and progress
                // into it, truncated to int, before redrawing.
                FontDownloadDialog.this.font.state = 1;
                FontDownloadDialog.this.font.max = (int) max;
                FontDownloadDialog.this.font.progress = (int) progress;

                FontDownloadDialog.this.progressBar.setMax((int) FontDownloadDialog.this.font.max);
                updateProgressText();

                // INVISIBLE keeps the button's space in the layout while the bar and the percent
                // text are shown.
                downloadButton.setVisibility(View.INVISIBLE);
                downloadProgressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDownloadStart(CustomFontBean bean) {
            if (FontDownloadDialog.this.font != null
                    && FontDownloadDialog.this.font == bean) {
                // A start callback puts the bean in state 3, the same code used for a queued font,
                // and shows the bar without changing its progress.
                FontDownloadDialog.this.font.state = 3;

                progressBar.setVisibility(View.VISIBLE);

                downloadButton.setVisibility(View.INVISIBLE);
                downloadProgressText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDownloadSuccess(CustomFontBean bean) {
            if (FontDownloadDialog.this.font != null
                    && FontDownloadDialog.this.font == bean) {
                // On success the bean records state 5, the grey OK button is shown, and the dialog
                // then closes through the animated dismiss.
                FontDownloadDialog.this.font.state = 5;
                progressBar.setVisibility(View.GONE);

                downloadButton.setVisibility(View.VISIBLE);
                downloadProgressText.setVisibility(View.GONE);

                downloadButton.setBackgroundColor(Color.GRAY);
                downloadButton.setText(R.string.ok);
                dismiss();
            }
        }

        @Override
        public void onDownloadError(CustomFontBean bean, Throwable error, boolean fromCallback) {
            if (FontDownloadDialog.this.font != null
                    && FontDownloadDialog.this.font == bean) {
                // The toast is shown and the dialog closes only for this font's error.
                FontDownloadDialog.this.font.state = 4;
                ToastUtils2.showToast(appContext, R.string.text_download_failed);
                //下载失败后 关闭dialog
                dismiss();
            }
        }

        @Override
        public void onDownloadChanged(CustomFontBean bean) {
        }
    };

    /**
     * Whether the dialog's window is currently attached; the task posted by dismiss reads it.
     */
    boolean attached;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches that no view consumed, which excludes the content area; only
        // ACTION_UP closes the dialog, and every event is reported as handled.
        if (MotionEvent.ACTION_UP == event.getAction() && dismissOnTouchOutside) {
            dismiss();
        }
        return true;
    }

    /**
     * Empty hook called at the start of every dismiss call; subclasses can override it.
     */
    public void onBeforeDismiss() {
    }

    private String getDisplayName(CustomFontBean font) {
        if (font == null) {
            return "";
        }
        String name =font.showName;
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // A blank name or the literal text "null" is shown as an empty title.
        if ("null".equals(name)) {
            return "";
        }
        return name;
    }

    private void handleDownloadClick(final CustomFontBean font) {
        // Nothing happens when there is no font or no download URL.
        if (font == null || TextUtils.isEmpty(font.downloadUrl)) {
            return;
        }

        // States 0 and 4 start a download, 1 and 3 cancel it, and 5 closes the dialog; any other
        // state does nothing.
        switch (font.state) {
            case 0:
            case 4:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils2.showToast(getContext(), R.string.settings_net_unavailable);
                    return;
                }
                // A result of 0 leads to the space warning; any other result is stored on the bean
                // as spaceState.
                final int spaceState =
                        StorageSpaceUtils.checkInstallSpace(3145735L);
                if (spaceState == 0) {
                    // Builds a non-cancelable message whose button runs an empty action; no
                    // download is queued in this branch.
                    new MessageDialog.MessageDialogBuilder(getContext()).setMessage(
                            R.string.space_not_enough_tips).setCancelable(false).
                            setNegativeButton(R.string.ok, new Runnable() {
                                @Override
                                public void run() {
                                }
                            }).create();
                } else {
                    // The database update and the enqueue run off the main thread; the button
                    // changes are posted back to the main thread, since views may only be touched
                    // there.
                    BackgroundExecutor2.execute(new Runnable() {
                        @Override
                        public void run() {
                            font.state = 3;
                            font.spaceState = spaceState;
                            DbManager2.getInstance().update(font);
                            CustomFontManager.getInstance().addToQueue(font);

                            MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    downloadButton.setVisibility(View.VISIBLE);
                                    downloadProgressText.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);

                                    downloadButton.setText(R.string.sticker_download_inqueueed);
                                    downloadButton.setBackgroundColor(Color.GRAY);
                                }
                            });
                        }
                    });
                }
                break;
            case 1:
            case 3:
                // download cancel
                downloadButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                downloadProgressText.setVisibility(View.GONE);

                downloadButton.setText(R.string.theme_dialog_start_download_text);
                downloadButton.setBackgroundColor(appContext.getResources().getColor(R.color.colorPrimary));
                CustomFontManager.getInstance().cancelOrDelete(font);

                font.state = 0;
                font.progress = 0;
                DbManager2.getInstance().update(font);
                break;
            case 5:
                // A font that is already downloaded only closes the dialog.
                dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.theme_downLoadBtn:
            case R.id.theme_progressBar:
                // ignore repeated clicks within 200 ms
                if (clickLocked) {
                    return;
                }

                // Posting before setting the flag is harmless, because the task runs later on the
                // main thread, after this click has finished.
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 200);

                clickLocked = true;

                // A tap while offline shows a toast and closes the dialog, whatever state the font
                // is in.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils2.showToast(appContext, R.string.network_disable_tips);
                    dismiss();
                } else {
                    handleDownloadClick(font);
                }

                break;
        }
    }

    public void onSetup() {
    }

    /**
     * Runs the onSetup hook, then hides the ad loading view.
     */
    private void refreshDownloadState() {
        onSetup();
        stopLoadingAnimation();
    }

    private void stopLoadingAnimation() {
        // The background of the ad_loading view must be an AnimationDrawable, or the cast below
        // throws.
        if (adLoadingView != null) {
            ( (AnimationDrawable) adLoadingView.getBackground()).stop();
            adLoadingView.setVisibility(View.GONE);
        }
    }
}
