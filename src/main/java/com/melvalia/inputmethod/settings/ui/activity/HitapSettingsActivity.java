/*
 * Hosts the keyboard's settings screen, where a side drawer of menu items swaps the fragment shown
 * in the container and sets the toolbar title, both looked up in a FragmentRegistry by menu id or
 * tag. onCreate registers for EventBus events, sets up topic subscriptions and picks an RTL or LTR
 * layout. It then schedules a delayed message that handles notice or update intents, or else
 * checks for an upgrade, and it starts the ad SDK. Update downloads are tracked through
 * downloadId: while it is set, a content observer on the downloads provider reopens the download
 * dialog. onStart and onStop toggle isStopped, which stops dialogs from being shown while the
 * screen is not visible.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvalia.inputmethod.AppInitializer;
import com.melvalia.inputmethod.event.PreferenceChangedEvent;
import com.melvalia.inputmethod.event.ReloadEvent;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.push.TopicSubscriptionManager;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.fragmentmanager.BaseFragmentManagerActivity;
import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;
import com.melvalia.inputmethod.settings.fragmentmanager.FragmentRegistry;
import com.melvalia.inputmethod.settings.ui.bean.SettingEntry;
import com.melvalia.inputmethod.settings.ui.bean.UpgradeResult;
import com.melvalia.inputmethod.settings.ui.dialog.CommentDialog;
import com.melvalia.inputmethod.settings.ui.dialog.TipDialog;
import com.melvalia.inputmethod.settings.ui.dialog.UpdateDialog2;
import com.melvalia.inputmethod.settings.ui.listener.Refreshable;
import com.melvalia.inputmethod.settings.ui.listener.SettingsObserver;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ProgressDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.imecontrol.permissions.PermissionRequestManager;
import com.melvalia.inputmethod.imecontrol.permissions.PermissionUtils;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.update.UpdateManager;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.InputMethodHelper;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.util.NotificationUtil;
import com.melvalia.inputmethod.util.StatusBarUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.hitap.inputmethod.R;
import com.daldarel.Sdk;
import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.InterstitialAdFetcher;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HitapSettingsActivity extends BaseFragmentManagerActivity {

    private static final String TAG = "HitapSettingsActivity";

    /**
     * Content URI watched by contentObserver, registered with notifyForDescendants true, so
     * changes to any single download row also arrive.
     */
    private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    /**
     * Caller code from the call_from extra, with -1 meaning none; onStop resets it, and
     * onUpgradeFound resets it after using a value of 1001 to skip one upgrade dialog.
     */
    private int callFrom = -1;
    /**
     * -2 means no download started here; any other value is what UpdateDialog2.startDownload
     * returned and lets download notifications reopen the dialog.
     */
    private long downloadId = -2;

    /**
     * When true, back goes straight to the superclass instead of closing the drawer or asking for
     * a second press.
     */
    private boolean pressOneBack = false;

    /**
     * Time of the last back press that showed the press-twice toast; starts at 0, so the first
     * press always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Static, so every instance shares it; only ever set to false in this class, when resources
     * are not initialized or call_from is 1001 or 1005.
     */
    public static boolean adsEnabled = true;

    private boolean isRtl;
    private boolean isStopped = false;

    /**
     * Gravity.RIGHT for right-to-left languages and Gravity.LEFT otherwise; every open, close and
     * isDrawerOpen call uses it so the drawer is driven from the side the chosen layout puts it
     * on.
     */
    private int drawerGravity;

    private Context appContext;

    /**
     * Same object as this, kept so anonymous listeners can hand the activity to dialog builders.
     */
    private Activity activity;

    private DrawerLayout drawerLayout;

    private NavigationView navigationView;

    private TextView titleView;

    private TipDialog mailListDialog;

    /**
     * Built only when AppInitializer is not yet initialized; the ReloadEvent subscriber dismisses
     * it.
     */
    private ProgressDialog resourceInitDialog;

    private MessageDialog upgradeDialog;

    private UpdateDialog2 downloadDialog;

    private SettingsObserver contentObserver;

    /**
     * Main-looper handler: what 0 and 1 only show toasts, and what 2 runs the startup update
     * chain.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.no_facebook_app));
                    break;
                case 1:
                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.network_disable_tips));
                    break;
                case 2:
                    // getIntent is read when the message runs, so an intent set by onNewIntent
                    // during the delay is the one handled; each step runs only if the previous one
                    // did not handle it.
                    if (!InputMethodUtils.handleNoticeIntent(activity, getIntent())) {
                        if (!handleUpdateIntent(getIntent())) {
                            checkUpgrade();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resolves tags and menu ids to SettingEntry objects and also supplies the tag-to-class map
     * the base class builds fragments from.
     */
    private FragmentRegistry entryRegistry = new FragmentRegistry();
    
    /**
     * Sticky, so a ReloadEvent posted before registration is still delivered; it closes the init
     * dialog unless the activity is finishing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadEvent event) {
        if (resourceInitDialog != null && resourceInitDialog.isShowing() && !isFinishing()) {
            resourceInitDialog.dismiss();
        }
    }

    /**
     * Lets BaseFragmentManagerActivity turn the tags passed to showFragment into fragment classes.
     */
    @Override
    public Map<String, Class<? extends BaseManagerFragment>> getFragmentClasses() {
        return entryRegistry.getTagClassMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        activity = this;
        EventBus.getDefault().register(this);
        TopicSubscriptionManager.getInstance().setContext(appContext);
        TopicSubscriptionManager.getInstance().registerLocaleReceiver();
        TopicSubscriptionManager.getInstance().refreshTopics();

        isRtl = DeviceUtils.isRtlLanguage();
        drawerGravity = isRtl ? Gravity.RIGHT : Gravity.LEFT;
        int layoutId = DeviceUtils.isRtlLanguage() ? R.layout.settings_main_page_ar : R.layout.settings_main_page;
        setContentView(layoutId);
        // With shared resources not ready, ads are turned off and a non-cancelable loading dialog
        // is built; dismissing it posts a sticky PreferenceChangedEvent so subscribers reload
        // preferences.
        if (!AppInitializer.getInstance().isInitialized()) {
            adsEnabled = false;
            resourceInitDialog = new ProgressDialog.Builder(this).setMessage(R.string.base_resource_init_tips).setLoading(true).setCancelable(false).create();
            resourceInitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().postSticky(new PreferenceChangedEvent());
                }
            });
        }
        // While this message is pending, handleIntent skips handleUpdateIntent, so update extras
        // are not acted on twice at launch.
        handler.sendEmptyMessageDelayed(2, 300L);

        scheduleRatingPrompt();
        registerSettingsObserver();

        // initViews must come before handleIntent, which opens the drawer and checks menu items
        // through drawerLayout and navigationView.
        initViews();
        setupNavigation();
        handleIntent(getIntent());
        initAds();
    }

    /**
     * Initializes the ad SDK from the remote_config XML, gives unityInitConfig this activity,
     * builds the AdHub singleton, then fetches an interstitial; onNewIntent repeats this only when
     * AdHub.getBuildedInstance returns null.
     */
    private void initAds() {
        Sdk.init(getApplicationContext(), R.xml.remote_config, false);
        AdHub.UnityInitConfig unityInitConfig = new AdHub.UnityInitConfig();
        unityInitConfig.unityApplicationId = getString(R.string.unity_app_id);
        unityInitConfig.test = false;
        unityInitConfig.activity = this;
        AdHub.getSingletonBuilder(this).setDaldaRelAdSource("http://adx.daldarel.com/apidomain/apiStaticUrl/Hitap").setUnityConfig(unityInitConfig).build();
        InterstitialAdFetcher.get();
    }
    
    @Override
    protected void applyStatusBarTint() {
        // Status bar behind the drawer gets the primary color at the alpha read from resources.
        int color = getResources().getColor(R.color.colorPrimary);
        int alpha = getResources().getInteger(R.integer.status_bar_alpha);
        StatusBarUtils.setColorForDrawerLayout(this, (DrawerLayout) findViewById(R.id.drawerlayout), color, alpha);
    }

    private void registerSettingsObserver() {
        contentObserver = new SettingsObserver(null);
        contentObserver.setListener(new SettingsObserver.OnChangeListener() {
            @Override
            public void onChanged(boolean selfChange) {
                // The change callback is posted to the main-thread handler so the download dialog
                // is only touched on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only while a download started here is tracked; showDownloadDialog reuses
                        // a dialog that is already showing, so repeated notifications do not stack
                        // dialogs.
                        if (downloadId != -2) {
                            showDownloadDialog();
                            downloadDialog.checkDownloadStatus();
                        }
                    }
                });
            }
        });
        getContentResolver().registerContentObserver(DOWNLOADS_URI, true, contentObserver);
    }

    /**
     * Reads caller extras each time an intent arrives. Example: call_from 1001 with no tag
     * disables ads, opens the drawer, falls back to the store page and, unless message 2 is still
     * pending, applies any update extras. Page views are recorded for every caller except 1002,
     * 1003 and 1004.
     */
    private void handleIntent(Intent intent) {
        callFrom = intent.getIntExtra("call_from", -1);
        pressOneBack = intent.getBooleanExtra("press_one_back", false);
        if (callFrom == 1001 || callFrom == 1005) {
            adsEnabled = false;
            drawerLayout.openDrawer(drawerGravity);
        }
        String tag = intent.getStringExtra("tag");
        if (TextUtils.isEmpty(tag)) {
            tag = "store";
            if (!handler.hasMessages(2)) {
                handleUpdateIntent(intent);
            }
        }
        // A tag with no registry entry returns null and leaves the current page unchanged.
        SettingEntry item = entryRegistry.getEntryByTag(tag);
        if (item != null) {
            showPage(item.itemId, tag);
        }
        if (callFrom != 1002 && callFrom != 1003 && callFrom != 1004) {
            DailyStatistics.getInstance().recordPv(1);
        }
    }
    
    /**
     * 初始化对应的页面
     */
    public void showPage(int itemId, String tag) {
        // Checks the drawer item whose id matches and copies its title to the toolbar; if none
        // matches, the title stays as it was and only the fragment changes.
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (itemId == item.getItemId()) {
                item.setChecked(true);
                setTitle(item.getTitle());
                break;
            }
        }
        super.showFragment(tag, false, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first because handleIntent, message 2 and onActivityResult all read
        // getIntent.
        setIntent(intent);
        handleIntent(getIntent());
        if (AdHub.getBuildedInstance() == null) {
            initAds();
        }

    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        // Toolbar button opens the drawer rather than leaving, and records page view 101.
        findViewById(R.id.rv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyStatistics.getInstance().recordPv(101);
                drawerLayout.openDrawer(drawerGravity);
            }

        });
        titleView = (TextView) findViewById(R.id.tv_title);
        navigationView = (NavigationView) findViewById(R.id.navigationview);
        navigationView.setItemIconTintList(null);
        // Passes drawer open and close on to the current fragment, if there is one.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                BaseManagerFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                BaseManagerFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onDrawerClosed(drawerView);
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the custom title view; null titles and calls made before initViews are
        // ignored.
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getResources().getString(titleId));
    }

    private void setupNavigation() {
        navigationView.setNavigationItemSelectedListener(navigationListener);
    }

    /**
     * Returns true only when a different fragment was shown, so only then is the item marked
     * selected. External links, the page already showing, or no current fragment return false. Ids
     * with no registry entry return false at once without closing the drawer; every other item
     * closes it 200 ms later.
     */
    private NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int itemId = item.getItemId();
            SettingEntry entry = entryRegistry.getEntryById(itemId);
            if (entry == null) {
                return false;
            }
            // -1 marks entries that have no page-view code.
            if (entry.pvuvType != -1) {
                DailyStatistics.getInstance().recordPv(entry.pvuvType);
            }
            boolean selfHandled = false;
            // follow and rate open outside apps through AppUtils and keep the current page
            // selected.
            if (itemId == R.id.follow) {
                AppUtils.openFacebook(appContext);
            } else if (itemId == R.id.rate) {
                AppUtils.openGooglePlay(appContext, getPackageName());
            } else {
                BaseManagerFragment fragment = getCurrentFragment();
                if (fragment != null && fragment.getClass() != entry.fragmentClass) {
                    showPage(itemId, entry.tag);
                    selfHandled = true;
                }
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    drawerLayout.closeDrawer(drawerGravity);

                }
            }, 200);

            return selfHandled;
        }
    };

    /**
     * Hands ServerApi a callback plus 432000 * 1000L; the callback shows CommentDialog only while
     * the activity is started.
     */
    private void scheduleRatingPrompt() {

        // 获取下次评论弹框的规则
        ServerApi.checkCommentDialog(new Refreshable() {
            @Override
            public void refresh() {
                if (!isStopped) {
                    CommentDialog dialog = new CommentDialog(activity );
                    dialog.show();
                }
            }
        }, 432000 * 1000L);
    }

    public void checkUpgrade() {

        // Does nothing unless InputMethodUtils.isImeEnabled is true. With no network or a failed
        // check, it falls back to the one-time contacts import tip.
        if (InputMethodUtils.isImeEnabled(this)) {
            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                return;
            }
            if (NetworkUtils.isNetworkAvailable()) {
                UpdateManager.getInstance().checkUpgrade(new UpdateManager.UpdateListener() {

                    @Override
                    public void onUpgradeFound(final UpgradeResult result) {
                        // A launch with call_from 1001 swallows this one result and resets
                        // callFrom, so the next check shows the dialog; the import tip is not
                        // offered in this case.
                        if (callFrom == 1001) {
                            callFrom = -1;
                        } else {
                            // Checked again here because another check may have opened a dialog
                            // while this one was waiting for the server.
                            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                                return;
                            }
                            upgradeDialog = new MessageDialog.MessageDialogBuilder(activity).setTitle(R.string.find_new_version).setMessage(result.description).setNegativeButton(R.string.later_again, new Runnable() {
                                @Override
                                public void run() {
                                    // Postponing only records true in pref_has_new_version.
                                    DefaultProperties.pref_has_new_version.setValueAndApply(true);
                                }
                            }).setPositiveButton(R.string.update_immediately, new Runnable() {
                                @Override
                                public void run() {
                                    // about 32 MB of free space is required for the update
                                    if (StorageSpaceUtils.checkSdcardSpace(33554442L)) {
                                        // Any status other than 1 or 2 does nothing after the
                                        // space check passes.
                                        if (result.status == 1) {
                                            // 执行升级
                                            showDownloadDialog();
                                            downloadId = downloadDialog.startDownload(result.fileDownloadUrl);
                                        } else if (result.status == 2) {
                                            // 跳转到google play应用市场去更新
                                            AppUtils.openGooglePlay(getApplicationContext(), getPackageName());
                                        }
                                    } else {
                                        showSpaceNotEnoughDialog();
                                    }
                                }
                            }).create();
                        }
                    }

                    @Override
                    public void onUpgradeFailed(Throwable ex) {
                        showMailListImportDialog();
                    }
                });
            } else {
                showMailListImportDialog();
            }
        }
    }

    public void showSpaceNotEnoughDialog() {
        // Its only action is empty and it cannot be cancelled, so it serves purely as a notice.
        new MessageDialog.MessageDialogBuilder(activity).setMessage(R.string.space_not_enough_tips).setCancelable(false).setPositiveButton(R.string.ok, new Runnable() {
            @Override
            public void run() {
            }
        }).create();
    }

    protected void showDownloadDialog() {
        // Clears notification 3 first; a new UpdateDialog2 is made only when none is showing, so
        // callers can use downloadDialog right after this returns.
        NotificationUtil.cancelNotification(appContext, 3);
        if (downloadDialog == null || downloadDialog.isShowing() == false) {
            downloadDialog = new UpdateDialog2(activity);
            downloadDialog.show();
        }
    }

    protected void dismissDownloadDialog() {
        // Nulling the field makes the next showDownloadDialog build a fresh dialog.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    private void showMailListImportDialog() {
        // The preference is cleared before the isStopped check, so the tip is offered at most
        // once, even when it is not shown.
        if (DefaultProperties.pref_mail_list_import_tip.getValue()) {
            DefaultProperties.pref_mail_list_import_tip.setValueAndApply(false);
            if (!isStopped) {
                mailListDialog = null;
                mailListDialog = new TipDialog.Builder(activity).setTitle(R.string.mail_list_import).setMessage(R.string.mail_list_import_describe).setOperateTwo(R.string.import_later, new Runnable() {
                    @Override
                    public void run() {
                    }
                }).setOperateOne(R.string.import_immediately, new Runnable() {
                    @Override
                    public void run() {

                        // Opens the import screen at once if contacts permission is held, or after
                        // a granted request; a denial does nothing.
                        if (!PermissionUtils.hasAllPermissions(getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
                            PermissionRequestManager.getInstance(getApplicationContext()).requestPermissions(new PermissionRequestManager.PermissionCallback2() {

                                @Override
                                public void onResult(boolean granted) {
                                    if (granted) {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, MailListImportActivityDialog.class);
                                        startActivity(intent);
                                    }
                                }
                            }, null, Manifest.permission.READ_CONTACTS);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(activity, MailListImportActivityDialog.class);
                            startActivity(intent);
                        }
                    }
                }).create();
            }
        }
    }

    protected void dismissMailListDialog() {
        if (mailListDialog != null) {
            mailListDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful result for 1006 reruns the update flow: the intent's update extras
            // first, then a server check.
            case 1006:
                if (RESULT_OK == resultCode) {
                    if (!handleUpdateIntent(getIntent())) {
                        checkUpgrade();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * update_channel 1 downloads update_url in the app when storage allows, and a missing URL
     * leaves it unhandled. Channel 2 opens the store page, and any other value, including the
     * default 0, returns false. Example: channel 1 with too little space shows the space dialog
     * and returns false, so callers go on to checkUpgrade.
     */
    private boolean handleUpdateIntent(Intent intent) {
        boolean handled = false;
        int mode = intent.getIntExtra("update_channel", 0);
        if (mode == 1) {
            if (StorageSpaceUtils.checkSdcardSpace(33554442L)) {
                String downloadUrl = intent.getStringExtra("update_url");
                if (downloadUrl != null) {
                    showDownloadDialog();
                    downloadId = downloadDialog.startDownload(downloadUrl);
                    handled = true;
                }
            } else {
                showSpaceNotEnoughDialog();
            }
        } else if (mode == 2) {
            AppUtils.openGooglePlay(this, getPackageName());
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Caller extras are dropped so a later return behaves like a plain launch: back needs two
        // presses again and the 1001 upgrade skip no longer applies.
        callFrom = -1;
        pressOneBack = false;
        isStopped = true;
    }

    @Override
    public void onBackPressed() {
        // With press_one_back set, back leaves at once. Otherwise an open drawer closes first,
        // then the first press shows a toast and a second within 2000 ms leaves. Example: presses
        // at 0 and 1500 ms exit, while presses at 0 and 2500 ms each just show the toast.
        if (pressOneBack) {
            super.onBackPressed();
        } else {

            if (drawerLayout.isDrawerOpen(drawerGravity)) {
                drawerLayout.closeDrawer(drawerGravity);

            } else {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtils2.showToast(appContext, getString(R.string.press_twice_back));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate registered: the locale receiver, EventBus, pending handler messages
        // and runnables, and the downloads observer. Resetting downloadId and closing dialogs
        // keeps late callbacks from reopening them.
        TopicSubscriptionManager.getInstance().unregisterLocaleReceiver();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        contentObserver.setListener(null);
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
        downloadId = -2;
        dismissMailListDialog();
        dismissDownloadDialog();

        // Frees Glide's memory cache and clears input method views held for this activity.
        Glide.get(appContext).clearMemory();
        InputMethodHelper.clearInputMethodViews(this);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.fragment_layout;
    }

}
