/*
 * Shows a bottom-anchored theme preview dialog with the theme's name, author, a Glide-loaded
 * preview image, share links and a download button. The constructor stores the application
 * context, the theme and the download callback; onCreate then inflates the layout (an RTL variant
 * when needed), sizes the content and the window, and loads the image. Clicks go to onClick, which
 * either opens a share target or runs the download path. Closing always goes through dismiss(),
 * which plays an exit animation first. The real dismissal happens only after a short delay, and is
 * guarded by the dismissing and attached flags, which the window attach and detach callbacks keep
 * current.
 */
package com.melvalia.inputmethod.keyboard.theme;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.GradientColorUtils;
import com.melvalia.inputmethod.util.MainThreadHandler;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.hitap.inputmethod.R;

public class ThemePreviewDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "b";
    private TextView nameView;
    private TextView authorView;
    private ImageView shareView;
    private ImageView facebookView;
    private ImageView previewView;
    private Button downloadButton;
    private ViewGroup adContainer;
    private ThemeBean theme;
    private LayoutInflater inflater;
    private Context appContext;
    private View previewContainer;
    private View adLoadingView;
    /**
     * Runs only from the download button, and only when the IME check does not divert and the
     * network is available; the dialog is dismissed right after.
     */
    private Runnable downloadAction;
    /**
     * Base width, rescaled once in the constructor through KeyboardLayout.scaleWidth; it is
     * applied only in landscape.
     */
    private int dialogWidth = 800;

    /**
     * True from the start of the exit animation until the delayed real dismissal runs; calls to
     * dismiss() during that time return at once.
     */
    private boolean dismissing;
    /**
     * Set and cleared by the window attach and detach callbacks so that the delayed
     * super.dismiss() is skipped for a window that is already gone.
     */
    boolean attached;

    public ThemePreviewDialog(Context context, ThemeBean theme,
                              Runnable downloadAction) {
        super(context, R.style.ThemeKeyboardDialog);
        dialogWidth = KeyboardLayout.getInstance().scaleWidth(dialogWidth);
        // The application context is used for inflation, resources, Glide and starting activities,
        // which is why the share intent below needs FLAG_ACTIVITY_NEW_TASK.
        this.appContext = context.getApplicationContext();
        this.theme = theme;
        this.inflater = LayoutInflater.from(appContext);
        this.downloadAction = downloadAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initialize();

    }

    public void initViews() {
        int layoutId;
        layoutId = DeviceUtils.isRtlLanguage() ? R.layout.theme_preview_dialog_ar
            : R.layout.theme_preview_dialog;

        // Inflated without a parent, so the root's XML layout params are not applied; the widths
        // are set explicitly below.
        ViewGroup root = (ViewGroup) inflater.inflate(layoutId, null);

        previewContainer = root.findViewById(R.id.preview);
        Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.push_theme_dialog_detail_in);
        previewContainer.startAnimation(anim);
        setContentView(root);

        adContainer = (ViewGroup) findViewById(R.id.adview);
        adLoadingView = findViewById(R.id.ad_loading);

        LinearLayout contentContainer = (LinearLayout) root.findViewById(R.id.dialog_content_theme);
        int width = 0;
        // In landscape the content takes the scaled fixed width, otherwise the full screen width;
        // either value then drives the preview height.
        if (HitapApp.initConfig().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentContainer.getLayoutParams().width = dialogWidth;
            width = dialogWidth;
        } else {
            DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            contentContainer.getLayoutParams().width = width;

        }
        // Consumes every touch on the content so it never reaches the dialog's onTouchEvent; only
        // touches outside the content can dismiss the dialog.
        contentContainer.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        previewView = (ImageView) root.findViewById(R.id.theme_preview);

        // Keeps a 320:244 aspect ratio with integer math, e.g. width 1080 gives 1080*244/320 =
        // 823.
        previewView.getLayoutParams().height = width * 244 / 320;

        nameView = (TextView) root.findViewById(R.id.theme_name);
        nameView.setText(getThemeName(theme));

        authorView = (TextView) root.findViewById(R.id.theme_author);
        String authorText = appContext.getResources().getString(R.string.skin_author, theme.author);
        authorView.setText(authorText);
        shareView = (ImageView) root.findViewById(R.id.share);
        facebookView = (ImageView) root.findViewById(R.id.facebook);
        shareView.setOnClickListener(this);
        facebookView.setOnClickListener(this);

        // Both share buttons are hidden when AppUtils.isMiBuild() is true.
        if (AppUtils.isMiBuild()) {
            shareView.setVisibility(View.GONE);
            facebookView.setVisibility(View.GONE);
        }

        GradientDrawable placeholderBackground = (GradientDrawable) appContext.getResources().getDrawable(R.drawable.theme_preview_image_bg);
        // The same tinted drawable serves as placeholder and error image, so a failed load leaves
        // the tinted background showing.
        Drawable loadingPlaceholder = GradientColorUtils.applyPaletteColor(placeholderBackground, 2);
        Glide.with(appContext)
                .load(theme.previewUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(loadingPlaceholder)
                .error(loadingPlaceholder)
                .into(previewView);

        downloadButton = (Button) findViewById(R.id.theme_downLoadBtn);
        downloadButton.setOnClickListener(this);

        int statusBarHeight = DisplayUtils.getStatusBarHeight(appContext);
        // Falls back to 20dp when the reported status bar height is zero or negative.
        if (statusBarHeight <= 0) {
            statusBarHeight = DisplayUtils.dpToPx(appContext, 20.0F);
        }
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        // The window fills the full screen width and the height below the status bar, anchored to
        // the bottom.
        lp.height = dm.heightPixels - statusBarHeight;
        lp.width = dm.widthPixels;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only touches that no view consumed; lifting the finger there closes the dialog.
        int action = event.getAction();
        if (MotionEvent.ACTION_UP == action) {
            dismiss();
        }
        return true;
    }

    /**
     * Returns "" for a null theme, an empty showName or the literal text "null", so the name view
     * never shows those.
     */
    private String getThemeName(ThemeBean theme) {
        if (theme == null) {
            return "";
        }

        String name = theme.showName;
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        if ("null".equals(name)) {
            return "";
        }

        return name;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.facebook:
                AppUtils.openFacebook(appContext);
                break;
            case R.id.share:
                Intent intent = new Intent(appContext, ShareToFBActivity.class);
                intent.putExtra("themePackageName", theme.packageName);
                intent.putExtra("themeLogoUrl",
                        theme.logoUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                break;
            case R.id.theme_downLoadBtn:
                // When this returns true the method returns without dismissing, so the dialog
                // stays open and the download does not start.
                if (InputMethodUtils.openImeSelectionIfNotDefault(appContext)) {
                    return;
                }
                // When offline, a toast is shown and the dialog closes without running the
                // download action.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils2.show(appContext, R.string.network_disable_tips);
                    dismiss();
                } else {
                    downloadAction.run();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        if(dismissing){
            return;
        }
        // The ad cleanup and the loading-animation stop run on every call that passes the guard,
        // before the exit animation starts.
        clearAdView();
        stopLoadingAnimation();

        Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.push_theme_dialog_detail_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                // The flag is set when the animation starts, not when dismiss() is called, so two
                // calls made before the animation starts both pass the guard.
                dismissing = true;
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // After a 10 ms delay the real dismissal runs, but only while the window is still
                // attached; the flag is reset in both cases so a later dismiss() can run again.
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (attached) {
                            ThemePreviewDialog.super.dismiss();
                        }
                        dismissing = false;
                    }
                }, 10);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        // The exit animation plays on the same container that received the entry animation in
        // initViews.
        previewContainer.startAnimation(anim);
    }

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

    private void stopLoadingAnimation() {
        if (adLoadingView != null) {
            // Stops the frame animation on the loading view's background and hides the view.
            AnimationDrawable animation = (AnimationDrawable) adLoadingView.getBackground();
            animation.stop();
            adLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after initViews, so the ad container and loading views already exist.
     */
    private void initialize() {
        loadAd();
    }

    public void clearAdView() {
        if (adContainer != null) {
        }
    }

    public void loadAd() {
    }
}
