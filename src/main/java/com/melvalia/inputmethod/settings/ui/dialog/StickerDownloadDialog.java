/*
 * Shows a sticker pack (name, preview image and logo) in a bottom-anchored dialog with one button,
 * which queues, cancels or confirms a download depending on the sticker's state. initLayout
 * registers a StickerDownloadListener with the StickerDownloadManager singleton, and dismiss
 * removes it. Progress, start and success callbacks update the shared StickerBean and the button,
 * progress bar and percent label, but only when the callback's bean is the same instance this
 * dialog holds. dismiss plays a slide-out animation on the preview and closes the window 10 ms
 * after it ends, if the window is still attached. Button taps are debounced for 200 ms.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.annotation.SuppressLint;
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
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.StickerDao;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.settings.ui.listener.StickerDownloadListener;
import com.melvalia.inputmethod.settings.ui.listener.StickerDownloadManager;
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

public class StickerDownloadDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "k";

    /**
     * Holds the application context set in the constructor; it is used for inflation, resources,
     * Glide and toasts.
     */
    private Context context;

    private View previewView;

    private TextView nameView;
    private ImageView previewImage;

    private ViewGroup adContainer;

    /**
     * 防止快速重复点击
     */
    private boolean clickLocked;

    /**
     * Content width used only in landscape; portrait uses the full display width.
     */
    private int dialogWidth = KeyboardLayout.getInstance().scaleWidth(800);

    private TextView downloadStatusView;
    private Button downloadButton;
    private ProgressBar progressBar;
    /**
     * When true, a finger lifted outside the content area closes the dialog. Touches inside are
     * consumed by the content's touch listener.
     */
    private boolean cancelOnTouch;

    /**
     * 是否已附加到窗口
     **/
    boolean attached;
    private ImageView logoImage;
    /**
     * Square size, in pixels, that Glide resizes the logo to.
     */
    private int logoSize;
    /**
     * Its background is cast to AnimationDrawable and stopped by hideAdLoading.
     */
    private View adLoadingView;

    /**
     * The sticker is kept by reference, so state and progress written by the listener and by
     * clicks land in the caller's bean.
     */
    public StickerDownloadDialog(Context context, StickerBean sticker, boolean cancelOnTouch) {
        super(context, R.style.ThemeKeyboardDialog);
        logoSize = KeyboardLayout.getInstance(StickerDownloadDialog.this.context).scaleWidth(200);
        this.context = context.getApplicationContext();
        this.sticker = sticker;
        this.cancelOnTouch = cancelOnTouch;
    }

    /**
     * True from the start of the hide animation until the delayed close runs. dismiss calls in
     * that window return early, so the animation is not restarted.
     */
    private boolean animating;

    @Override
    public void dismiss() {
        // clearAds runs before the animating check, so it runs on every call, including ignored
        // ones.
        clearAds();
        if (animating) {
            return;
        }
        hideAdLoading();

        // Removing the listener before the animation stops progress callbacks from touching views
        // while the dialog closes.
        StickerDownloadManager.getInstance().removeListener(downloadListener);
        Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.push_theme_dialog_detail_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 稍后关闭，仅在仍附加到窗口时调用
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (StickerDownloadDialog.this.attached) {
                            StickerDownloadDialog.super.dismiss();
                        }
                        // The flag is reset even when the window was already detached, so a later
                        // dismiss can run again.
                        animating = false;
                    }
                }, 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Only the preview view animates; the window itself stays until the delayed
        // super.dismiss().
        previewView.startAnimation(hideAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();

        setupDialog();
    }

    /**
     * Picks a mirrored layout for right-to-left languages, sizes the content and window, starts
     * the image loads, registers the download listener and sets the button to match the sticker's
     * current state.
     */
    public void initLayout() {
        int layoutId;
        if (DeviceUtils.isRtlLanguage()) {
            layoutId = R.layout.sticker_download_dialog_ar;
        } else {
            layoutId = R.layout.sticker_download_dialog;
        }
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(layoutId, null);
        previewView = layout.findViewById(R.id.preview);
        Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.push_theme_dialog_detail_in);
        // The entry animation starts on the preview before the layout becomes the content view.
        previewView.startAnimation(startAnimation);
        setContentView(layout);

        adContainer = (ViewGroup) findViewById(R.id.adview);
        adLoadingView = findViewById(R.id.ad_loading);

        LinearLayout dialogContent = (LinearLayout) layout.findViewById(R.id.dialog_content_theme);

        int dialogContentWidth;
        // Orientation comes from HitapApp.initConfig()'s resources, not from this dialog's
        // context.
        Configuration configuration = HitapApp.initConfig().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = dialogContent.getLayoutParams();
            layoutParams.width = dialogWidth;
            dialogContentWidth = dialogWidth;
        } else {
            dialogContentWidth = context.getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams = dialogContent.getLayoutParams();
            layoutParams.width = dialogContentWidth;
        }

        // Consuming every touch here keeps taps inside the content from reaching onTouchEvent,
        // which would otherwise dismiss when cancelOnTouch is set.
        dialogContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        logoImage = (ImageView)layout.findViewById(R.id.sticker_top_icon);

        previewImage = (ImageView) layout.findViewById(R.id.theme_preview);
        // Keeps a 960:693 preview ratio. For example, a width of 1080 gives 1080 × 693 / 960 = 779
        // after integer division.
        previewImage.getLayoutParams().height = dialogContentWidth * 693 / 960;
        nameView = (TextView) layout.findViewById(R.id.theme_name);
        nameView.setText(getDisplayName(sticker));

        GradientDrawable gradientDrawable = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.theme_preview_image_bg);

        // The palette-tinted gradient serves as both placeholder and error image, so a failed load
        // still shows a coloured block.
        Drawable tempGradientDrawable = GradientColorUtils.applyPaletteColor(gradientDrawable, 2);

        Glide.with(context)
                .load(sticker.previewUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(tempGradientDrawable)
                .error(tempGradientDrawable)
                .into(previewImage);

        Glide.with(context)
                .load(sticker.logoUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(logoSize, logoSize)
                .dontAnimate()
                .into(logoImage);
        StickerDownloadManager.getInstance().addListener(downloadListener);

        progressBar = (ProgressBar) findViewById(R.id.theme_progressBar);
        // 从右到左的语言进度条反向显示
        if (DeviceUtils.isRtlLanguage()) {
            progressBar.setProgress(100);
        } else {
            progressBar.setProgress(0);
        }

        progressBar.setVisibility(View.GONE);
        downloadButton = (Button) findViewById(R.id.theme_downLoadBtn);
        downloadStatusView = (TextView) findViewById(R.id.tv_theme_download);
        downloadStatusView.setVisibility(View.GONE);
        downloadButton.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        // INQUEUE shows the grey queued label and DOWNLOADED shows a grey OK. DOWNLOADING switches
        // to the progress bar only when max is nonzero, because updateProgress divides by max. Any
        // other state keeps the layout's default button.
        if (sticker.state == StickerBean.INQUEUE) {
            downloadButton.setText(R.string.sticker_download_inqueueed);
            downloadButton.setBackgroundColor(Color.GRAY);
        } else if (sticker.state == StickerBean.DOWNLOADING) {
            if (sticker != null) {
                if (sticker.max != 0) {
                    updateProgress();
                    downloadButton.setVisibility(View.GONE);
                    downloadStatusView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } else if (sticker.state == StickerBean.DOWNLOADED) {
            downloadButton.setBackgroundColor(Color.GRAY);
            downloadButton.setText(R.string.ok);
        }

        // 跟随系统导航栏 高度变化
        int navBarHeight = DisplayUtils.getNavigationBarHeight(context);
        // A nav bar height of zero or less falls back to 20 dp.
        if (navBarHeight <= 0) {
            navBarHeight = DisplayUtils.dpToPx(context, 20.0F);
        }

        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // In pixels
        attrs.height = metrics.heightPixels - navBarHeight;
        attrs.width = metrics.widthPixels;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attrs);
    }

    /**
     * Needs a nonzero max. The percent is progress × 100 / max, plus 0.5 before the int cast; 500
     * of 1000 gives 50. In right-to-left mode the bar value is max − progress, so 300 of 1000 sets
     * the bar to 700, while the label still reads 30%.
     */
    private void updateProgress() {
        int progress = (int) sticker.progress;
        int percent = (int) ((sticker.progress * 100 / sticker.max) + 0.5F);
        if (DeviceUtils.isRtlLanguage()) {
            progress = (int) (sticker.max - sticker.progress);
        }

        // The label colour switches to colorPrimary at 50% and above, and is white below that.
        if (percent >= 50) {
            downloadStatusView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            downloadStatusView.setTextColor(Color.WHITE);
        }
        progressBar.setProgress(progress);
        downloadStatusView.setText(percent + "%");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The attached flag is read by dismiss's delayed close, to skip super.dismiss() once the
        // window is gone.
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Receives touches that no child consumed. Only ACTION_UP with cancelOnTouch dismisses, and
     * every event is reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            if (cancelOnTouch) {
                dismiss();
            }
        }
        return true;
    }

    /**
     * A null bean, an empty name or the literal text "null" all give an empty title.
     */
    private String getDisplayName(StickerBean bean) {
        if (bean == null) {
            return "";
        }
        String displayName = bean.showName;

        if (TextUtils.isEmpty(displayName)) {
            return "";
        }

        if ("null".equals(displayName)) {
            return "";
        }

        return displayName;
    }


    private StickerBean sticker;
    private StickerDownloadListener downloadListener = new StickerDownloadListener() {

        @Override
        public void onStickerChanged(StickerBean sticker) {

        }

        @Override
        public void onDownloadProgress(StickerBean sticker, long max, long progress) {
            // Identity comparison: only updates for this exact bean instance change the UI. max
            // and progress are narrowed to int before they are stored and used.
            if (StickerDownloadDialog.this.sticker != null && StickerDownloadDialog.this.sticker == sticker) {
                StickerDownloadDialog.this.sticker.state = StickerBean.DOWNLOADING;
                StickerDownloadDialog.this.sticker.max = (int) max;
                StickerDownloadDialog.this.sticker.progress = (int) progress;

                // The bar's max is set before updateProgress, so the bar value and the percent use
                // the same scale.
                progressBar.setMax((int) StickerDownloadDialog.this.sticker.max);
                updateProgress();

                downloadButton.setVisibility(View.INVISIBLE);
                downloadStatusView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDownloadSuccess(StickerBean sticker) {

            // After the UI changes to the finished OK state, dismiss runs at once and plays the
            // exit animation.
            if (StickerDownloadDialog.this.sticker != null && StickerDownloadDialog.this.sticker == sticker) {
                StickerDownloadDialog.this.sticker.state = StickerBean.DOWNLOADED;
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadStatusView.setVisibility(View.GONE);
                downloadButton.setBackgroundColor(Color.GRAY);
                downloadButton.setText(R.string.ok);

                dismiss();
            }
        }

        @Override
        public void onDownloadError(StickerBean sticker, Throwable t, boolean onUiThread) {
            if (StickerDownloadDialog.this.sticker != null && StickerDownloadDialog.this.sticker == sticker) {
                // FAILURE sends the next tap through handleDownloadClick's retry branch. The toast
                // appears only for this bean, but dismiss below runs for an error on any sticker.
                StickerDownloadDialog.this.sticker.state = StickerBean.FAILURE;
                ToastUtils2.showToast(context, R.string.text_download_failed);
            }
            dismiss();
        }

        @Override
        public void onDownloadStarted(StickerBean sticker) {
            if (StickerDownloadDialog.this.sticker != null && StickerDownloadDialog.this.sticker == sticker) {
                StickerDownloadDialog.this.sticker.state = StickerBean.INQUEUE;
                progressBar.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
                downloadStatusView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Does nothing when the bean is null or has no download URL. NONE or FAILURE starts a
     * download. DOWNLOADING or INQUEUE cancels it, then resets the bean to NONE with zero progress
     * and saves it. DOWNLOADED just closes the dialog.
     */
    private void handleDownloadClick(final StickerBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.downloadUrl)) {
            return;
        }
        final StickerDao dao = DbManager2.getStickerDao();
        switch (bean.state) {
            case StickerBean.NONE:
            case StickerBean.FAILURE:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils2.showToast(getContext(), R.string.settings_net_unavailable);
                    return;
                }

                // A result of 0 is treated as not enough space: a message dialog is built through
                // create() and nothing is queued. Any other result is stored on the bean as
                // spaceState.
                final int spaceState = StorageSpaceUtils.checkInstallSpace(3145735L);
                if (spaceState == 0) {
                    new MessageDialog.MessageDialogBuilder(getContext())
                            .setMessage(R.string.space_not_enough_tips)
                            .setCancelable(false)
                            .setNegativeButton(R.string.ok, new Runnable() {
                                @Override
                                public void run() {

                                }
                            })
                            .create();
                    return;
                }
                // The database save and the queueing run on the background executor. The button
                // update is posted back with View.post, because views must be changed on the main
                // thread.
                BackgroundExecutor2.execute(new Runnable() {
                    @Override
                    public void run() {

                        bean.state = StickerBean.INQUEUE;
                        bean.spaceState = spaceState;
                        dao.saveSticker(bean);
                        StickerDownloadManager.getInstance().queueDownload(bean);
                        downloadButton.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadButton.setVisibility(View.VISIBLE);
                                downloadStatusView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                downloadButton.setText(R.string.sticker_download_inqueueed);
                                downloadButton.setBackgroundColor(Color.GRAY);
                            }
                        });
                    }
                });
                break;
            case StickerBean.DOWNLOADING:
            case StickerBean.INQUEUE:
                downloadButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                downloadStatusView.setVisibility(View.GONE);
                downloadButton.setText(R.string.theme_dialog_start_download_text);
                downloadButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                // The UI resets before the manager cancels, and the saved row is cleared to NONE
                // with zero progress.
                StickerDownloadManager.getInstance().cancelDownload(bean);
                bean.state = StickerBean.NONE;
                bean.progress = 0;
                dao.saveSticker(bean);
                break;
            case StickerBean.DOWNLOADED:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.theme_downLoadBtn || id == R.id.theme_progressBar) {
            // Taps within 200 ms of the last accepted one are ignored. The release is scheduled on
            // the main handler, the same thread that sets the lock.
            if (clickLocked) {
                return;
            }
            // 锁定200毫秒，避免用户快速点击
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 200);
            clickLocked = true;
            // When offline, the dialog shows a toast and closes instead of starting the state
            // switch.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils2.showToast(context, R.string.network_disable_tips);
                dismiss();
            } else {
                handleDownloadClick(sticker);

            }
        }
    }

    private void hideAdLoading() {
        if (adLoadingView != null) {
            ((AnimationDrawable) adLoadingView.getBackground()).stop();
            adLoadingView.setVisibility(View.GONE);
        }
    }

    private void setupDialog() {
        // Called from onCreate after initLayout, so the ad loading animation is stopped before the
        // dialog first appears.
        onCleanup();
        hideAdLoading();
    }

    public void clearAds() {
        ViewGroup adContainer = this.adContainer;
    }

    public void onCleanup() {

    }

}
