/*
 * Shows a bottom-anchored dialog that previews one theme and lets the user download, cancel,
 * install or share it. initViews builds the layout, registers themeListener with
 * ThemeDownloadManager and wires up the buttons. startDownload queues or cancels the download, and
 * the listener callbacks update the shared ThemeBean, persist it through ThemeDao and drive the
 * progress bar. After a successful download the theme is applied and installed in the background,
 * and a stateStart message marks installation as started so outside taps stop dismissing. dismiss
 * plays an exit animation, unregisters the listener and cancels a download still in progress.
 */
package com.melvalia.inputmethod.keyboard.theme;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.TaskQueue;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.ThemeDao;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.theme.ThemeDownloadListener;
import com.melvalia.inputmethod.settings.theme.ThemeDownloadManager;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.BackgroundExecutor2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.GradientColorUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.MainThreadHandler;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.melvalia.inputmethod.view.MyProgressBar;
import bolts.Continuation;
import bolts.Task;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.Locale;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.Callable;

public class ThemeDownloadDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "a";
	private Context appContext;
	private LayoutInflater layoutInflater;
	private ImageView previewImage;
	private TextView nameView;
	private TextView authorView;
	private ImageView facebookButton;
	private ImageView shareButton;
	private Button downloadButton;
	private ThemeBean themeBean;
	private ViewGroup adContainer;
	private View adLoadingView;

	private MyProgressBar progressBar;
	private View previewView;
	/**
	 * Set by the stateStart message. Once it is true, onTouchEvent no longer dismisses the dialog
	 * on outside taps.
	 */
	private boolean installStarted;

	/**
	 * Fixed content width scaled from a base of 800 by KeyboardLayout; it is used only in
	 * landscape.
	 */
	private int dialogWidth = KeyboardLayout.getInstance().scaleWidth(800);
	private ThemeDownloadDialog dialogRef;
	private ThemeDao themeStore;
	private final int stateStart = 1;
	private final int stateEnd = 2;

	private ViewGroup adView;
	/**
	 * Holds the primary colour, not a width. It is the download button's idle background.
	 */
	private int dialogWidthUnused;
	/**
	 * Main text colour, reused as the download button background while a download runs or when the
	 * theme is already downloaded.
	 */
	private int textColor;
	/**
	 * Tracked by the attach and detach callbacks so the delayed super.dismiss() runs only while
	 * the window is still attached.
	 */
	boolean attachedToWindow;
	private String themeKey;
	/**
	 * When true, the button shows the install label, gets no click listener, and sharing keeps the
	 * dialog open.
	 */
	private boolean alreadyDownloaded;
	private boolean cancelOnTouch;

	public ThemeDownloadDialog(Context context, ThemeBean bean, String themeKey, boolean onlyUpdate, boolean cancelOnOutsideTouch) {
		super(context, R.style.ThemeKeyboardDialog);
		appContext = context.getApplicationContext();
		themeBean = bean;
		layoutInflater = LayoutInflater.from(appContext);
		dialogRef = this;
		alreadyDownloaded = onlyUpdate;
		this.themeKey = themeKey;
		cancelOnTouch = cancelOnOutsideTouch;
		themeStore = DbManager2.getThemeDao();
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the dialog, so
	 * messages sent from the background install task are handled there. stateEnd closes the
	 * dialog.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case stateStart:
				installStarted = true;
				messageHandler.removeMessages(stateStart);
				break;
			case stateEnd:
				messageHandler.removeMessages(stateEnd);
				dialogRef.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Guards against re-entry while the exit animation plays. It is set when the animation starts
	 * and cleared after the delayed real dismiss.
	 */
	private boolean dismissing = false;

	@Override
	public void dismiss() {
		if (dismissing) {
			return;
		}
		hideLoading();
		releaseAd();
		ThemeDownloadManager.getInstance().removeListener(themeListener);
		Animation outAnim = AnimationUtils.loadAnimation(appContext, R.anim.push_theme_dialog_detail_out);
		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				dismissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The real dismiss is deferred 10 ms past the animation end and is skipped if the
				// window has already detached.
				MainThreadHandler.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (attachedToWindow) {
							ThemeDownloadDialog.super.dismiss();
						}
						dismissing = false;
					}
				}, 10);
			}
		});
		previewView.startAnimation(outAnim);
		// This runs right after the animation is started, not at its end, so an unfinished
		// download is cancelled as soon as dismiss begins.
		resetDownloadState();
	}

	/**
	 * Themes that are null, downloaded or in any state other than DOWNLOADING are left untouched.
	 * A DOWNLOADING theme is reset to NONE, cancelled and saved, so it is not left marked active
	 * after the dialog closes.
	 */
	public void resetDownloadState() {
		if (themeBean == null) {
			return;
		}

		if (themeBean.state == ThemeBean.DOWNLOADED) {
			return;
		}
		if (themeBean.state == ThemeBean.DOWNLOADING) {
			themeBean.state = ThemeBean.NONE;
			ThemeDownloadManager.getInstance().cancelDownload(themeBean);
			themeStore.saveTheme(themeBean);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first, because hideLoading in initDialog relies on adLoadingView
		// being set.
		initViews();
		initDialog();
	}

	@SuppressLint("StringFormatInvalid")
	public void initViews() {
		dialogWidthUnused = appContext.getResources().getColor(R.color.colorPrimary);
		textColor = appContext.getResources().getColor(R.color.text_color_main);
		boolean isRtl = DeviceUtils.isRtlLanguage();
		FrameLayout contentView = (FrameLayout) layoutInflater.inflate(
				isRtl ? R.layout.theme_download_dialog_ar : R.layout.theme_download_dialog, null);
		previewView = contentView.findViewById(R.id.preview);

		Animation pushAnim = AnimationUtils.loadAnimation(appContext, R.anim.push_theme_dialog_detail_in);
		previewView.startAnimation(pushAnim);
		setContentView(contentView);

		// The ad container id comes from the com.facebook.ads resource class, so the inflated
		// layout must declare that id.
		adContainer = (ViewGroup) findViewById(com.facebook.ads.R.id.ad_container);
		adView = (LinearLayout) adContainer.findViewById(R.id.adview);
		adLoadingView = findViewById(R.id.ad_loading);
		LinearLayout dialogContentView = (LinearLayout) contentView.findViewById(R.id.dialog_content_theme);
		int width = 0;
		// Landscape uses the fixed scaled width and portrait spans the full screen width. The
		// chosen width also sizes the preview image below.
		if (HitapApp.initConfig().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dialogContentView.getLayoutParams().width = dialogWidth;
			width = dialogWidth;
		} else {
			width = appContext.getResources()
					.getDisplayMetrics().widthPixels;
			dialogContentView.getLayoutParams().width = width;
		}

		// Consuming every touch on the content keeps taps inside it from reaching onTouchEvent, so
		// only taps outside the content can dismiss.
		dialogContentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		previewImage = (ImageView) contentView.findViewById(R.id.theme_preview);
		int themePreviewHeight = 244;
		int themePreviewWidth = 320;
		// Keeps a 320:244 aspect ratio. For example, width 1080 gives 1080 * 244 / 320 = 823 px
		// after integer division.
		previewImage.getLayoutParams().height = width * themePreviewHeight / themePreviewWidth;
		nameView = (TextView) contentView.findViewById(R.id.theme_name);
		nameView.setText(getDisplayName(themeBean));
		authorView = (TextView) contentView.findViewById(R.id.theme_author);
		String format;

		Resources res = appContext.getResources();
		try {
			format = res.getString(R.string.skin_author, themeBean.author);
		}
		// fall back to English formatting when the localized format string is invalid
		catch (UnknownFormatConversionException uface) {
			Configuration config = res.getConfiguration();
			Locale prevLocale = config.locale;
			try {
				config.locale = Locale.ENGLISH;
				res.updateConfiguration(config, null);
				format = res.getString(R.string.skin_author, themeBean.author);
			}
			// restore config
			finally {
				config.locale = prevLocale;
				res.updateConfiguration(config, null);
			}
		}
		authorView.setText(format);
		shareButton = (ImageView) contentView.findViewById(R.id.share);
		facebookButton = (ImageView) contentView.findViewById(R.id.facebook);
		shareButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		GradientDrawable gradientdrawable = (GradientDrawable) appContext
				.getResources().getDrawable(R.drawable.theme_preview_image_bg);
		Drawable gradientDrawable = GradientColorUtils.applyPaletteColor(
				gradientdrawable, 2);

		// The tinted gradient is shown both while the preview loads and if the load fails.
		Glide.with(appContext).load(themeBean.previewUrl).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(gradientDrawable).error(gradientDrawable).into(previewImage);

		// Paired with removeListener in dismiss.
		ThemeDownloadManager.getInstance().addListener(themeListener);
		progressBar = (MyProgressBar) findViewById(R.id.theme_progressBar);
		// An RTL bar starts full because its progress is drawn reversed; see onDownloadProgress.
		if (DeviceUtils.isRtlLanguage()) {
			progressBar.setProgress(100);
		} else {
			progressBar.setProgress(0);
		}
		progressBar.setVisibility(View.GONE);
		downloadButton = (Button) findViewById(R.id.theme_downLoadBtn);
		downloadButton.setBackgroundColor(dialogWidthUnused);

		// An already-downloaded theme gets no click handler here, so the button only serves as a
		// label.
		if (alreadyDownloaded) {
			downloadButton.setText(R.string.theme_dialog_start_install_text);
			downloadButton.setBackgroundColor(textColor);
		} else {
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without a network, the dialog closes with a toast instead of queuing a
					// download.
					if (!NetworkUtils.isNetworkAvailable()) {
						ToastUtils2.showToast(appContext, R.string.network_disable_tips);
						dismiss();
					} else {
						startDownload(themeBean);
					}
				}
			});
		}

		int statusBarHeight;
		// Falls back to 20 dp when the reported status bar height is zero or less. The window then
		// fills the screen height minus that amount and is anchored to the bottom.
		if ((statusBarHeight = DisplayUtils.getStatusBarHeight(appContext))
				<= 0) {
			statusBarHeight = DisplayUtils.dpToPx(appContext, 20.0F);
		}

		Window window = getWindow();
		WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
		DisplayMetrics dpMetrics = appContext.getResources()
				.getDisplayMetrics();
		wmLayoutParams.height = dpMetrics.heightPixels - statusBarHeight;
		wmLayoutParams.width = dpMetrics.widthPixels;
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(wmLayoutParams);
	}

	private void hideLoading() {
		if (adLoadingView != null) {
			((AnimationDrawable) adLoadingView.getBackground()).stop();
			adLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedToWindow = true;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attachedToWindow = false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Action 1 is ACTION_UP. An outside tap dismisses only if cancelOnTouch allows it and
		// installation has not started. Returning true consumes every touch.
		if (1 == event.getAction() && !installStarted) {
			if (cancelOnTouch) {
				dismiss();
			}
		}
		return true;
	}

	/**
	 * Returns an empty string for a null bean, an empty name or the literal text "null".
	 */
	private String getDisplayName(ThemeBean t) {
		if (t == null)
			return "";
		String name = t.showName;
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		if ("null".equals(name)) {
			return "";
		}
		return name;
	}

	private void startDownload(final ThemeBean bean) {
		// Does nothing for a null theme or one without a download URL. The button acts by state:
		// DOWNLOADING cancels and closes the dialog, DOWNLOADED only marks install as started, and
		// any other state queues a new download.
		if (bean != null && !TextUtils.isEmpty(bean.packageDownloadUrl)) {
			if (bean.state == ThemeBean.DOWNLOADING) {
				logDownload("==========THEMEdownlaoddailog========dostartdownload===1111111===>");
				bean.state = ThemeBean.NONE;
				ThemeDownloadManager.getInstance().cancelDownload(bean);
				themeStore.saveTheme(bean);
				downloadButton.setText(R.string.theme_dialog_start_download_text);
				downloadButton.setBackgroundColor(dialogWidthUnused);
				// stateEnd goes through the handler, so dismiss runs after this click handling
				// returns.
				Message message = messageHandler.obtainMessage(stateEnd);
				messageHandler.sendMessage(message);
			} else if (bean.state == ThemeBean.DOWNLOADED) {
				logDownload("==========THEMEdownlaoddailog========dostartdownload===222222===>");
				downloadButton.setText(R.string.theme_dialog_start_install_text);
				downloadButton.setBackgroundColor(dialogWidthUnused);
				downloadButton.setEnabled(false);
				messageHandler.sendEmptyMessage(stateStart);
			} else {
				logDownload("==========THEMEdownlaoddailog========dostartdownload===333333===>");
				// 3145729 bytes = 3 MiB plus one byte
				final int installSpaceState = StorageSpaceUtils
						.checkInstallSpace(3145729L);
				// A state of 0 means too little space: a message dialog is built and the button is
				// reset. Any other value is stored on the bean as spaceState.
				if (installSpaceState == 0) {
					MessageDialog.MessageDialogBuilder dialogBuilder = new MessageDialog.MessageDialogBuilder(getContext());
					dialogBuilder.setMessage(R.string.space_not_enough_tips).setCancelable(false).setNegativeButton(R.string.ok, new Runnable() {

						@Override
						public void run() {
						}
					}).create();

					downloadButton.setText(R.string.theme_dialog_start_download_text);
					downloadButton.setBackgroundColor(dialogWidthUnused);
				} else {
					// The state change, the download request and the database save run off the UI
					// thread. The button and progress bar changes are posted back through
					// downloadButton.
					BackgroundExecutor2.execute(new Runnable() {

						@Override
						public void run() {
							bean.state = ThemeBean.INQUEUE;
							bean.spaceState = installSpaceState;
							ThemeDownloadManager.getInstance().download(
									bean);
							themeStore.saveTheme(bean);
							downloadButton.post(new Runnable() {
								@Override
								public void run() {
									downloadButton.setText(R.string.theme_dialog_cancel_download_text);
									downloadButton.setBackgroundColor(textColor);
									progressBar.setVisibility(View.VISIBLE);
								}
							});
						}
					});
				}

			}
		}
	}

	private ThemeDownloadListener themeListener = new ThemeDownloadListener() {

		@Override
		public void onDownloadCancelled(ThemeBean bean) {
		}

		// Updates the dialog's own themeBean, while the background task stamps and applies the
		// callback's bean.
		@Override
		public void onDownloadSuccess(final ThemeBean bean, final File apkFile) {
			final long thisTime = System.currentTimeMillis();

			if (themeBean != null) {

				themeBean.themePath = apkFile.getAbsolutePath();

				// Re-checks the same 3145729-byte headroom before keeping the file. If the check
				// fails, the file at the callback bean's themePath is deleted and the button
				// returns to the download label.
				if (StorageSpaceUtils
						.checkInternalSpace(3145729L)) {
					themeBean.setState(ThemeBean.DOWNLOADED);
					themeBean.themeDate = thisTime;
					logDownload("==========THEMEdownlaoddailog========mThemeBean.themePath======>" + themeBean.themePath);
					themeStore.saveTheme(themeBean);
					progressBar.setVisibility(View.GONE);

					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setText(R.string.theme_dialog_start_install_text);
					downloadButton.setEnabled(false);
					// Apply and install run on background threads. stateStart is sent only after
					// the install is enqueued, so outside taps can still dismiss the dialog until
					// then.
					Task.callInBackground(new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							bean.themeDate = thisTime;
							// 3145729 bytes stay reserved only while applyTheme runs.
							StorageSpaceUtils.addInternalUsage(3145729L);
							ThemeManager2.getInstance().applyTheme(bean);
							StorageSpaceUtils.releaseInternalUsage(3145729L);
							TaskQueue.getInstance().enqueue(new Continuation() {
								@Override
								public Object then(Task task) throws Exception {
									ThemeManager2.getInstance().installThemeFrom(themeBean.themeId, themeKey);
									return null;
								}
							}, Task.BACKGROUND_EXECUTOR);
							messageHandler.sendEmptyMessage(stateStart);
							return null;
						}
					});
				} else {
					MessageDialog.MessageDialogBuilder dialogBuilder = new MessageDialog.MessageDialogBuilder(getContext());
					dialogBuilder.setMessage(R.string.space_not_enough_tips).setCancelable(false).setNegativeButton(R.string.ok, new Runnable() {

						@Override
						public void run() {
						}
					}).create();
					File file = new File(bean.themePath);
					if (file.exists()) {
						file.delete();
					}
					downloadButton.setText(R.string.theme_dialog_start_download_text);
					downloadButton.setBackgroundColor(dialogWidthUnused);
				}
			}
		}

		@Override
		public void onDownloadStart(ThemeBean bean) {
			if (themeBean != null) {
				themeBean.state = ThemeBean.DOWNLOADING;
				logDownload("==========THEMEdownlaoddailog========onStart======>");
				themeStore.saveTheme(themeBean);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onDownloadProgress(ThemeBean bean, long max, long progress, boolean acceptRanges) {
			if (themeBean != null) {
				// Byte counts are narrowed to int for the progress bar, so sizes above
				// Integer.MAX_VALUE do not fit.
				themeBean.max = (int) max;
				themeBean.progress = (int) progress;

				if (themeBean.getState() != ThemeBean.DOWNLOADING) {
					themeBean.state = ThemeBean.DOWNLOADING;
				}
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(themeBean.max);
				int p = themeBean.progress;
				int percent = themeBean.progress * 100 / themeBean.max;
				// the RTL progress bar fills from the opposite side
				if (DeviceUtils.isRtlLanguage()) {
					// For example, max 200 and progress 50 set the bar to 50 in LTR but to 200 -
					// 50 = 150 in RTL.
					p = themeBean.max - themeBean.progress;
				}
				progressBar.setProgress(p);
			}
		}

		@Override
		public void onDownloadError(ThemeBean bean, Throwable error, boolean onFailure) {
			// Marks the callback's bean as FAILURE without saving it here, then closes the dialog.
			// dismiss still resets themeBean if that bean is DOWNLOADING.
			LogUtils.d("ttt", "onFail---error--->" + error.toString());
			error.printStackTrace();
			bean.setState(ThemeBean.FAILURE);
			ToastUtils2.showToast(appContext, R.string.text_download_failed);
			dismiss();
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share:
			Intent intent = new Intent(appContext, ShareToFBActivity.class);
			intent.putExtra("themePackageName", themeBean.packageName);
			intent.putExtra("themeLogoUrl", themeBean.logoUrl);
			// The activity is started from the application context, which needs
			// FLAG_ACTIVITY_NEW_TASK because it is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			// The dialog stays open for an already-downloaded theme and closes otherwise.
			if (!alreadyDownloaded) {
				dismiss();
			}
			break;
		case R.id.facebook:
			AppUtils.openFacebook(appContext);
			break;
		default:
			break;
		}
	}

	private void initDialog() {
		// The ad load is requested before the loading animation is hidden.
		loadAd();
		hideLoading();
	}

	public void releaseAd() {
		ViewGroup adView = this.adView;
	}

	public void loadAd() {
	}

	private void logDownload(String logStr) {
	}
}
