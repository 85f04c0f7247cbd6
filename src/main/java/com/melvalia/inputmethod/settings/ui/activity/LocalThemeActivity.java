/*
 * Shows the user's themes in a tabbed ViewPager and acts on a tapped theme according to a mode
 * field: 0 applies it, 1 deletes it, 2 shares it. The header menu and its popup switch the mode,
 * and each mode change is passed to the pager adapter through refreshTheme. Applying a theme runs
 * on a background thread, shows a progress view and asks ThemeManager2 to install it with TAG as
 * the source. The result comes back as a sticky SwitchThemeEvent on the main thread, and onEvent
 * handles it. When launched with the "isFromDiy" extra, onResume moves to the second tab and
 * installs the theme named by "diy_theme_id". The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.diyTheme.DiyConfig;
import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.exception.AppInstallException;
import com.melvalia.inputmethod.keyboard.theme.ShareToFBActivity;
import com.melvalia.inputmethod.settings.ui.adapter.ThemePagerAdapter;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.dialog.ShareDialog2;
import com.melvalia.inputmethod.settings.ui.widget.ScrollIndicatorView;
import com.melvalia.inputmethod.settings.ui.widget.SolidScrollBar;
import com.melvalia.inputmethod.settings.ui.widget.IndicatorBinder;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.theme2.DefaultThemeHelper;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.FileUtils3;
import com.melvalia.inputmethod.util.MainThreadHandler;
import com.melvalia.inputmethod.util.BackgroundExecutor2;
import com.balysv.materialripple.MaterialRippleLayout;
import com.melvalia.inputmethod.view.SurfaceViewProgress;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支持从diy皮肤跳转而来(需要传两个参数:　isFromDiy 和　diy_theme_id,切换到第二个tab)
 */
public class LocalThemeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LocalThemeActivity";
    private RelativeLayout headerView;
    private PopupWindow menuPopup;
    private Context context;
    private boolean isRtl;
    /**
     * 0 normal (apply), 1 delete, 2 share; it decides what onThemeSelected and onClick do.
     */
    private int mode = 0;
    private ViewPager viewPager;
    private IndicatorBinder tabHelper;
    private ThemePagerAdapter pagerAdapter;
    private ImageView menuIcon;
    private MaterialRippleLayout menuContainer;
    private SurfaceViewProgress progressView;
    private ScrollIndicatorView tabIndicator;
    /**
     * Width of the tab indicator bar, taken from KeyboardLayout's scaling of 8 when the activity
     * object is constructed.
     */
    private int indicatorWidth = KeyboardLayout.getInstance().scaleWidth(8);
    private RelativeLayout rootLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = (RelativeLayout) View.inflate(this, R.layout.my_theme_activity2, null);
        setContentView(rootLayout);
        EventBus.getDefault().register(this);
        // The application context, not the activity, is used below for toasts, resource lookups
        // and intents.
        context = getApplicationContext();
        isRtl = DeviceUtils.isRtlLanguage();
        // initViews adds the progress view before the header, and builds the popup before the
        // pager, so the click handlers have their views ready.
        initViews();
    }

    private void initViews() {
        progressView = new SurfaceViewProgress(this);
        rootLayout.addView(progressView);
        initHeader();
        initMenuPopup();
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabIndicator = (ScrollIndicatorView) findViewById(R.id.theme_tab_indicator);
        // The tab strip gets the same height as KeyboardLayout's bar height.
        tabIndicator.getLayoutParams().height = KeyboardLayout.getInstance().getBarHeight();
        tabIndicator.setScrollBar(new SolidScrollBar(context,getResources().getColor(R.color.white),indicatorWidth));
        tabHelper = new IndicatorBinder(tabIndicator,viewPager);
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.setOnThemeSelectedListener(itemListener);
        tabHelper.setAdapter(pagerAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets onResume see the extras of a relaunch, not only those of the
        // first start.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // handleDiyIntent reads "isFromDiy" again, so it must run before the extra is removed.
        // Removing the extra stops later resumes from installing the DIY theme a second time.
        if (intent != null && intent.getBooleanExtra("isFromDiy", false)) {
            tabHelper.setCurrentItem(1, false);
            // Passing false only installs the theme; the DIY share dialog is not shown from here.
            handleDiyIntent(false);
            intent.removeExtra("isFromDiy");
        }
    }

    private void initHeader() {
        if (isRtl) {
            headerView = (RelativeLayout) ((ViewStub) findViewById(R.id.my_theme_headview_ar)).inflate();
        } else {
            headerView = (RelativeLayout) ((ViewStub) findViewById(R.id.my_theme_headview)).inflate();
        }
        headerView.findViewById(R.id.iv_menu).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_down_out);
            }
        });
        ((TextView)headerView.findViewById(R.id.tv_title)).setText(R.string.hitap_store_my_theme);
        menuIcon = (ImageView)headerView.findViewById(R.id.iv_menu);
        menuIcon.setVisibility(View.VISIBLE);
        menuContainer = (MaterialRippleLayout) headerView.findViewById(R.id.mrl_menu_contianer);
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    showMenuPopup();
                } else {
                    enterNormalMode();
                }
            }
        });
    }

    private void initMenuPopup() {
        // The RTL variant of the menu layout is chosen from a fresh DeviceUtils check, not from
        // the isRtl field.
        View popupView = LayoutInflater.from(this).inflate(DeviceUtils.isRtlLanguage() ? R.layout.my_theme_menu_ar : R.layout.my_theme_menu, null);
        if (menuPopup == null) {
            menuPopup = new PopupWindow(popupView);
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
            menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setOutsideTouchable(true);
            menuPopup.setAnimationStyle(isRtl ? R.style.MyThemeMenuAnim_Ar : R.style.MyThemeMenuAnim);
        }
        Button deleteButton = (Button)popupView.findViewById(R.id.my_theme_menu_delete);
        Button shareButton = (Button) popupView.findViewById(R.id.my_theme_menu_share);
        // Both popup buttons go to this activity's onClick, which switches on the view id.
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * The popup is dismissed and the icon becomes the confirm image; the adapter is refreshed only
     * when the mode really changes.
     */
    private void enterDeleteMode() {
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuIcon.setImageResource(R.drawable.my_theme_ok);
        }
        if (mode != 1) {
            mode = 1;
            pagerAdapter.refreshTheme(mode);
        }
    }

    private void enterShareMode() {
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuIcon.setImageResource(R.drawable.my_theme_ok);
        }
        if (mode != 2) {
            mode = 2;
            pagerAdapter.refreshTheme(mode);
        }
    }

    /**
     * Unlike the enter methods, this sets the menu icon even when the popup is null.
     */
    private void enterNormalMode() {
        menuIcon.setImageResource(R.drawable.icon_menu);
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        if (mode != 0) {
            mode = 0;
            pagerAdapter.refreshTheme(mode);
        }
    }

    private void showMenuPopup() {
        if (menuPopup!=null){
            // The popup is raised by 34 dp so it sits over the icon; left-to-right layouts also
            // move it 56 dp to the left.
            final int offset = DisplayUtils.dpToPx(context, 34.0F);
            if (DeviceUtils.isRtlLanguage()) {
                menuPopup.showAsDropDown(menuIcon, 0, -offset);
            } else {
                menuPopup.showAsDropDown(menuIcon,  - DisplayUtils.dpToPx(context, 56.0F), -offset);
            }
        }
    }

    /**
     * Runs on the BackgroundExecutor2 thread (see onThemeSelected), so the toast is posted back to
     * the UI thread and showProgress does its own posting.
     */
    private void applyTheme(ThemeBean themeBean) {
        if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
            return ;
        }
        // An install request goes out only for a theme other than the current one; picking the
        // current theme just shows a toast.
        if(!DefaultThemeHelper.isCurrentTheme(themeBean)) {
            showProgress();
            ThemeManager2.getInstance().installThemeFrom(themeBean.themeId, TAG);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.showToast(context,R.string.setting_lan_use);
                }
            });
        }
    }

    /**
     * Sticky delivery means a result posted while this subscriber is not registered is still
     * handed over when it registers.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchThemeEvent event){
        // Only results of installs started with this class's TAG are handled; the DIY install from
        // handleDiyIntent uses the same TAG, so its result also ends up here.
        if (!TAG.equals(event.fromClass)) {
            return;
        }
        // Removing the sticky event keeps it from being delivered again to a later registration.
        EventBus.getDefault().removeStickyEvent(event);
        hideProgress();
        // On success the preview screen opens; on failure the theme's database record is removed
        // and a long toast is shown.
        if (event.success) {
            Intent intent = new Intent(context, ThemePreviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
        } else {
            String failedThemeId = event.themeId;
            ThemeBean failedTheme = new ThemeBean();
            failedTheme.themeId = failedThemeId;
            DbManager2.getInstance().removeThemeRecord(failedThemeId);
            Toast.makeText(context, "install theme failure", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Current and system themes are refused with a toast. Wallpaper themes are deleted and their
     * files at themePath removed. Skin and pre-installed themes are deleted and their package
     * uninstalled. Any other type is left alone.
     */
    private void deleteTheme(ThemeBean themeBean) {
        if (DefaultThemeHelper.isCurrentTheme(themeBean)) {
            ToastUtils2.showToast(context, R.string.enabled_theme_no_delete);
        } else if (themeBean.themeType == ThemeBean.THEME_SYSTEM_TYPE) {
            ToastUtils2.showToast(context, R.string.default_theme_no_delete);
        } else {
            if (themeBean.themeType == ThemeBean.THEME_WALLPAPER_TYPE) {
                ThemeManager2.getInstance().deleteTheme(themeBean.themeId);
                String themePath = themeBean.themePath;
                File file = new File(themePath);
                if (file.exists()) {
                    FileUtils3.deleteFile(file);
                    // Both the file helper and the directory helper are called on the same path.
                    FileUtils3.deleteDirectory(file);
                }
                if (DefaultThemeHelper.isCurrentTheme(themeBean)) {
                    ThemeBean defaultTheme = DefaultThemeHelper.createDefaultTheme();
                    ThemeManager2.getInstance().installThemeFrom(defaultTheme.themeId, TAG);
                }
            } else if (themeBean.themeType == ThemeBean.THEME_SKIN_TYPE
                    || themeBean.themeType == ThemeBean.THEME_PRE_INSTALL_TYPE){
                ThemeManager2.getInstance().deleteTheme(themeBean.themeId);
                // The package is uninstalled only when AppUtils reports Google Play as installed;
                // an AppInstallException is printed and the deletion goes on.
                if (AppUtils.isGooglePlayInstalled(context)) {
                    try {
                        AppUtils.uninstallApp(context, themeBean.packageName);
                    } catch (AppInstallException e) {
                        e.printStackTrace();
                    }
                }
                if (DefaultThemeHelper.isCurrentTheme(themeBean)) {
                    ThemeBean defaultTheme = DefaultThemeHelper.createDefaultTheme();
                    ThemeManager2.getInstance().installThemeFrom(defaultTheme.themeId, TAG);
                    File enableFile = new File(AppConfig.enableThemeIdFile);
                    if (enableFile.exists()) {
                        enableFile.delete();
                    }
                }
            }
        }
    }

    private void shareTheme(ThemeBean themeBean) {
        // Only skin themes can be shared; all other types get the cannot-share toast.
        if (themeBean.themeType == ThemeBean.THEME_SKIN_TYPE) {
            showShareDialog(themeBean);
        } else {
            ToastUtils2.showToast(context, R.string.my_theme_can_not_share);
        }
    }

    private ShareDialog2 shareDialog;
    private void showShareDialog(final ThemeBean bean) {
        // Any earlier dialog is dismissed first, so at most one share dialog is open at a time.
        if (shareDialog != null) shareDialog.dismiss();
        shareDialog = new ShareDialog2.ShareDialogBuilder(this)
                .setCancelable(true)
                .setTitle(bean.showName)
                .setImageUrl(bean.previewUrl)
                .setOperateOne(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.openFacebook(context);
                    }
                })
                .setOperateTwo(new Runnable() {
                    @Override
                    public void run() {
                        // The second action starts ShareToFBActivity with the theme's package name
                        // and logo URL.
                        Intent intent = new Intent(context, ShareToFBActivity.class);
                        intent.putExtra("themePackageName", bean.packageName);
                        intent.putExtra("themeLogoUrl", bean.logoUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .create();

        shareDialog.show();
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        // In normal mode the button id picks delete or share mode. In any other mode, any click on
        // these buttons returns to normal mode.
        if (mode == 0) {
            switch (vid) {
                case R.id.my_theme_menu_delete:enterDeleteMode();break;
                case R.id.my_theme_menu_share:enterShareMode();break;
                default:
                    menuPopup.dismiss();break;
            }
        } else {
            enterNormalMode();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no view consumed first closes an open popup, and is consumed when it does.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back works in stages: close the popup, then leave delete or share mode, and only then
        // exit with the slide-down animation.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else if (mode != 0){
            enterNormalMode();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.activity_down_out);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears Glide's in-memory image cache when the screen is destroyed.
        Glide.get(context).clearMemory();
    }

    private ThemePagerAdapter.OnThemeSelectedListener itemListener = new ThemePagerAdapter.OnThemeSelectedListener() {
        @Override
        public void onThemeSelected(Fragment fragment, View view, int position, final ThemeBean themeBean) {
            switch (mode) {
                // Applying goes through BackgroundExecutor2; delete and share run directly on the
                // calling thread.
                case 0: BackgroundExecutor2.execute(new Runnable() {
                    @Override
                    public void run() {
                        applyTheme(themeBean);
                    }
                });break;
                case 1: deleteTheme(themeBean);break;
                case 2: shareTheme(themeBean);break;
            }
        }
    };

    private void showProgress() {
        // Called from the background thread that applies the theme: the views change on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressView != null) {
                    // The old progress view is removed and hidden, and a new one is added, so each
                    // install shows a freshly built view.
                    rootLayout.removeView(progressView);
                    progressView.hide();
                }
                progressView = new SurfaceViewProgress(LocalThemeActivity.this);
                rootLayout.addView(progressView);
                if (progressView != null)progressView.show();
            }
        });
    }

    private void hideProgress() {
        // The progress view is removed 300 ms later on the main thread; the field keeps its
        // reference, which the next showProgress replaces.
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressView != null) {
                    rootLayout.removeView(progressView);
                    progressView.hide();
                }
            }
        },300);
    }

    private void handleDiyIntent(boolean isShareFacebook) {
        Intent intent = getIntent();
        boolean isFromDiy = intent.getBooleanExtra("isFromDiy", false);
        if (isFromDiy) {
            String diyThemeId = intent.getStringExtra("diy_theme_id");
            ThemeManager2.getInstance().installThemeFrom(diyThemeId, TAG);
            // When true and the preview image at DiyConfig.previewPath exists, a share dialog for
            // the DIY theme is also shown.
            if (isShareFacebook) {
                //预览图片,选择分享
                    File file = null;
                    try {
                        file = new File(DiyConfig.previewPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (file != null && file.exists()) {
                        new com.melvalia.inputmethod.diyTheme.ShareDialog2.Builder(LocalThemeActivity.this)
                                .setShareAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The share action stops with a toast when the target app
                                        // is not installed.
                                        if (!AppUtils.isPackageInstalled(context, "com.facebook.katana")) {
                                            ToastUtils2.showToast(context, R.string.no_facebook_app);
                                            return;
                                        }
                                        try {
                                            Uri uri = Uri.fromFile(new File(DiyConfig.previewPath));
                                            shareImageToApp("com.facebook.katana",uri);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create(diyThemeId).show();
                    }
            }
        }
    }

    private void shareImageToApp(String app,Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        PackageManager pm = getPackageManager();
        // Lists activities that accept an ACTION_SEND of any image type.
        List<ResolveInfo> list = pm.queryIntentActivities( shareIntent, 0);
        boolean hasTargetApp = false;
        if(!list.isEmpty()){
            for(ResolveInfo resInfo : list){
                // The first activity whose lowercased package name or class name contains the
                // given app string is picked. The argument is compared as it stands, so it has to
                // be lowercase to match.
                if (resInfo.activityInfo.packageName.toLowerCase().contains(app) ||
                        resInfo.activityInfo.name.toLowerCase().contains(app)){
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage(resInfo.activityInfo.packageName);
                    hasTargetApp = true;
                    break;
                }
            }
            // When no activity matches, no intent is started.
            if (!hasTargetApp) return;
            startActivity(shareIntent);
        }
    }

}
