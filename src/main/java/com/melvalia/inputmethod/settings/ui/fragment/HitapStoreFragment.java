/*
 * Hosts the store screen: a pager of tab fragments bound to a scrolling indicator, plus the theme
 * download and preview dialogs it owns. Open requests arrive through the activity intent, which
 * onResume reads. A "goWhere" extra picks a tab at once. A "theme_key" extra is parsed a second
 * later into a theme, which a worker thread checks for space, then saves, applies and queues for
 * install. ThemeState events from the EventBus (registered in onCreate, unregistered in onDestroy)
 * open or close the dialogs on the main thread, and the base class's visibility and back-press
 * callbacks are passed on to the tab fragments.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalia.inputmethod.TaskQueue;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.event.ThemeState;
import com.melvalia.inputmethod.keyboard.expression.MyViewPager;
import com.melvalia.inputmethod.keyboard.theme.ThemeDownloadDialog;
import com.melvalia.inputmethod.keyboard.theme.ThemePreviewDialog;
import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;
import com.melvalia.inputmethod.settings.ui.adapter.StoreFragmentAdapter;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.widget.IndicatorBinder;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ScrollIndicatorView;
import com.melvalia.inputmethod.settings.ui.widget.SolidScrollBar;
import com.melvalia.inputmethod.settings.ui.widget.TabTitleFactory;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import bolts.Continuation;
import bolts.Task;
import com.hitap.inputmethod.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HitapStoreFragment extends BaseManagerFragment implements ViewPager.OnPageChangeListener,
        IndicatorBinder.OnTabSelectedListener {

    private static final String logTag = "HitapStoreFragment";

    /**
     * Built from the context in onCreate; onCreateView uses it instead of the inflater passed to
     * it.
     */
    private LayoutInflater inflater;
    private MyViewPager viewPager;
    private ScrollIndicatorView indicatorView;
    /**
     * Scrollbar thickness, scaled from 8 by the keyboard layout when the fragment is constructed.
     */
    private final int scrollBarWidth = KeyboardLayout.getInstance().scaleWidth(8);
    private StoreFragmentAdapter pagerAdapter;
    private Context context;

    /**
     * Runs the delayed theme-intent check from onResume; onDestroy clears anything still pending
     * on it.
     */
    private Handler handler = new Handler();
    private View progressBar;
    private IndicatorBinder tabController;
    /**
     * Each dialog field holds at most one dialog, because the show methods dismiss the old one
     * before creating a new one.
     */
    private ThemePreviewDialog detailDialog;
    private ThemeDownloadDialog themeDialog;
    /**
     * Copy of the activity's call_from extra, taken in onStart; onTabSelected reads it and may
     * reset it to -1.
     */
    private int callFrom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        context = getContext();
        inflater = LayoutInflater.from(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment machinery attaches the returned view.
        View contentView = this.inflater.inflate(R.layout.hitap_store_theme_tab_fragment, null, false);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        progressBar = contentView.findViewById(R.id.progressBar);
        viewPager = contentView.findViewById(R.id.theme_tab_viewPager);
        viewPager.setName(getClass().getSimpleName());
        viewPager.addOnPageChangeListener(this);
        indicatorView = contentView.findViewById(R.id.theme_tab_indicator);
        // Indicator height is set from the keyboard layout's bar height.
        indicatorView.getLayoutParams().height = KeyboardLayout.getInstance().getBarHeight();
        indicatorView.setScrollBar(new SolidScrollBar(context, getResources().getColor(R.color.white),
                scrollBarWidth));
        // Tab titles are the R.id.text child of each tab view, and both colour arguments are
        // white.
        indicatorView.setOnTransitionListener(new TabTitleFactory() {
            @Override
            public TextView getTextView(View tabView, int position) {
                return (TextView) tabView.findViewById(R.id.text);
            }
        }.setColor(context, R.color.white, R.color.white));
        // Keeps up to four pages on each side of the current one attached rather than recreating
        // them on swipes.
        viewPager.setOffscreenPageLimit(4);
        // The binder ties the indicator to the pager; the adapter and the tab-selection listener
        // are set through it.
        tabController = new IndicatorBinder(indicatorView, viewPager);
        pagerAdapter = new StoreFragmentAdapter(getFragmentManager(), context);
        tabController.setAdapter(pagerAdapter);
        tabController.setOnTabSelectedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void handleThemeIntent(final Intent intent) {
        if (intent != null) {
            // The extra packs fields joined by "::" in a fixed order: id, name, preview URL, local
            // path, package, logo URL. For example, "a::b::c::d::e::f" gives themeId "a" and
            // logoUrl "f". Indices 0 to 5 are read directly, so the string must split into at
            // least six parts.
            final String key = intent.getStringExtra("theme_key");
            if (!TextUtils.isEmpty(key)) {
                String[] values = key.split("::");
                final ThemeBean theme = new ThemeBean();
                theme.themeId = values[0];
                theme.showName = values[1];
                theme.previewUrl = values[2];
                theme.themePath = values[3];
                theme.packageName = values[4];
                theme.logoUrl = values[5];
                // A theme from the intent is treated as an already downloaded skin.
                theme.themeType = ThemeBean.THEME_SKIN_TYPE;
                theme.state = ThemeBean.DOWNLOADED;

                // File checks, database writes and theme application run off the main thread; UI
                // work is posted back through runOnUiThread or the Bolts UI executor.
                new Thread() {
                    @Override
                    public void run() {
                        if (getActivity().isFinishing()) {
                            // Toast needs a Looper on the calling thread, so this worker prepares
                            // and runs one.
                            Looper.prepare();
                            Toast.makeText(context, R.string.lan_loading_failure, Toast.LENGTH_LONG).show();
                            Looper.loop();
                            return;
                        }
                        File file = new File(theme.themePath);
                        // If the theme file is absent, nothing further happens: no dialog and no
                        // save.
                        if (file.exists()) {
                            // Requires free internal space of twice the file size, so a 2 MB theme
                            // file needs 4 MB; otherwise a non-cancelable message dialog is shown
                            // and the thread stops.
                            if (!StorageSpaceUtils.checkInternalSpace(file.length() * 2)) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new MessageDialog.MessageDialogBuilder(getActivity()).setMessage(R.string.space_not_enough_tips).setCancelable(false).setPositiveButton(R.string.ok, new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        }).create().show();
                                    }
                                });
                                return;
                            }

                            // The download dialog is shown in update-only mode while saving and
                            // applying continue on this worker thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showThemeDialog(theme, logTag, true, false);
                                }
                            });

                            DbManager2.getThemeDao().saveTheme(theme);
                            // The same fixed amount is registered as internal usage for the
                            // duration of applyTheme and released afterwards.
                            StorageSpaceUtils.addInternalUsage(3145729L);
                            ThemeManager2.getInstance().applyTheme(theme);
                            StorageSpaceUtils.releaseInternalUsage(3145729L);

                            // Installation is queued only after applyTheme returns, and runs on
                            // the UI thread.
                            TaskQueue.getInstance().enqueue(new Continuation() {
                                @Override
                                public Object then(Task task) throws Exception {
                                    ThemeManager2.getInstance().installThemeFrom(theme.themeId, ThemeStoreFragment.TAG);
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Defaults to -1 when the extra is absent, which onTabSelected treats as a normal
        // selection.
        callFrom = getActivity().getIntent().getIntExtra("call_from", -1);
    }

    public void showThemeDialog(ThemeBean theme, String tag, boolean onlyUpdate, boolean isThemeEvent) {
        // Does nothing once the fragment is detached, so late events create no dialog.
        if (this.isAdded()) {
            if (themeDialog != null) {
                themeDialog.dismiss();
                themeDialog = null;
            }
            // Always passes ThemeStoreFragment.TAG as the source tag.
            themeDialog = new ThemeDownloadDialog(getActivity(), theme, ThemeStoreFragment.TAG, onlyUpdate, isThemeEvent);
            if (!themeDialog.isShowing()) {
                themeDialog.show();
            }
        }
    }

    public void dismissThemeDialog() {
        if (this.isAdded()) {
            if (themeDialog != null && themeDialog.isShowing()) {
                themeDialog.dismiss();
            }
        }
    }

    public void showDetailDialog(final ThemeBean theme) {
        // Skipped while the activity is finishing; otherwise any earlier preview is dismissed and
        // replaced, and its action opens Google Play for the theme's package.
        if (!getActivity().isFinishing()) {
            if (detailDialog != null) {
                detailDialog.dismiss();
                detailDialog = null;
            }
            detailDialog = new ThemePreviewDialog(getActivity(), theme, new Runnable() {
                @Override
                public void run() {
                    AppUtils.openGooglePlay(getActivity(), theme.packageName);
                }
            });
            detailDialog.show();
        }

    }

    public void dismissDetailDialog() {
        if (detailDialog != null) {
            detailDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeState state) {
        ThemeBean theme = state.theme;
        // MODE_SHOWN and MODE_HIDDEN need a theme and are ignored without one; MODE_FULL only
        // closes the download dialog.
        if (state.index == ThemeState.MODE_SHOWN) {
            if (theme == null) {
                return;
            }
            // Shown as a theme event rather than in update-only mode.
            showThemeDialog(theme, null, false, true);
        } else if (state.index == ThemeState.MODE_FULL) {
            dismissThemeDialog();
        } else if (state.index == ThemeState.MODE_HIDDEN) {
            if (theme == null) {
                return;
            }
            showDetailDialog(theme);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialogs, drops the bus subscription and clears pending delayed work, so the
        // theme-intent runnable cannot fire after destruction.
        dismissThemeDialog();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        dismissDetailDialog();
    }

    public void onResume() {
        super.onResume();
        Intent intent = getActivity().getIntent();
        // The extra is removed after reading, so a later resume with the same intent keeps the
        // user's tab. The first check matches any goWhere that is a suffix of "justGoThemeStore",
        // the other checks need an exact match, and an unknown value leaves the tab unchanged.
        String goWhere = intent.getStringExtra("goWhere");
        intent.removeExtra("goWhere");
        if (goWhere != null) {
            if ("justGoThemeStore".endsWith(goWhere)) {
                viewPager.setCurrentItem(0);
            } else if ("goSoundStore".equals(goWhere)) {
                viewPager.setCurrentItem(1);
            } else if ("goToFont".equals(goWhere)) {
                viewPager.setCurrentItem(2);
            } else if ("goToSticker".equals(goWhere)) {
                viewPager.setCurrentItem(3);
            } else if ("goToTrending".equals(goWhere)) {
                viewPager.setCurrentItem(4);
            }
        }
        // Posted one second after every resume; handleThemeIntent ignores intents without a
        // theme_key, and the extra is removed afterwards so a given theme is processed once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getActivity().getIntent();
                handleThemeIntent(intent);
                intent.removeExtra("theme_key");
            }
        }, 1000);

        // Dialogs still open when the fragment resumes reload their ads.
        refreshDialogs();
    }

    private void refreshDialogs() {
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.loadAd();
        }
        if (themeDialog != null && themeDialog.isShowing()) {
            themeDialog.loadAd();
        }
    }


    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        // Only tabs that are both visible to the user and already loaded get onFirstShow; the null
        // checks cover calls made before onCreateView.
        if (viewPager != null && pagerAdapter != null) {
            int count = pagerAdapter.getTabCount();
            for (int index = 0; index < count; index++) {
                LazyFragment fragment = (LazyFragment) pagerAdapter.getTabFragment(index);
                if (fragment != null && fragment.getUserVisibleHint() && fragment.isDataLoaded()) {
                    fragment.onFirstShow();
                }
            }
        }
    }

    @Override
    protected void onBecomeHidden() {
        super.onBecomeHidden();
        // Every loaded tab gets onHide, and the tab visible to the user first gets onShow, so it
        // receives the two calls in that order.
        if (viewPager != null && pagerAdapter != null) {
            int count = pagerAdapter.getTabCount();
            for (int index = 0; index < count; index++) {
                LazyFragment fragment = (LazyFragment) pagerAdapter.getTabFragment(index);
                if (fragment != null && fragment.isDataLoaded()) {
                    if (fragment.getUserVisibleHint()) {
                        fragment.onShow();
                    }
                    fragment.onHide();
                }
            }
        }
    }

    @Override
    public void onFragmentViewShown(View view) {
        super.onFragmentViewShown(view);
        LazyFragment fragment = getCurrentLazyFragment();
        if (fragment != null && fragment.getUserVisibleHint()) {
            fragment.onViewReady(view);
        }
    }

    @Override
    public void onFragmentViewHidden(View view) {
        super.onFragmentViewHidden(view);
        LazyFragment fragment = getCurrentLazyFragment();
        if (fragment != null && fragment.getUserVisibleHint()) {
            fragment.onViewUpdated(view);
        }
    }

    /**
     * Returns the tab at the pager's current index only while it is marked visible to the user;
     * otherwise returns null.
     */
    private LazyFragment getCurrentLazyFragment() {
        if (viewPager != null && pagerAdapter != null) {
            LazyFragment fragment = (LazyFragment) pagerAdapter.getTabFragment(viewPager.getCurrentItem());
            if (fragment != null && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    protected boolean handleBackPress() {
        // The visible tab is told to refresh before the base class decides whether the press is
        // consumed.
        LazyFragment fragment = getCurrentLazyFragment();
        if (fragment != null && fragment.getUserVisibleHint()) {
            fragment.onRefresh();
        }
        return super.handleBackPress();
    }

    @Override
    public void onTabSelected(int preTabIndex, int newTabIndex) {
        // When the activity was opened with call_from 1003 or 1004, the first selection is not
        // counted and callFrom is cleared, so later selections are counted. Tabs 0 to 3 record a
        // page view under codes 1, 4, 6 and 8; other indices record nothing.
        if ((callFrom == 1003) || (callFrom == 1004)) {
            callFrom = -1;
        } else {
            switch (newTabIndex) {
                case 0:
                    DailyStatistics.getInstance().recordPv(1);
                    break;
                case 1:
                    DailyStatistics.getInstance().recordPv(4);
                    break;
                case 2:
                    DailyStatistics.getInstance().recordPv(6);
                    break;
                case 3:
                    DailyStatistics.getInstance().recordPv(8);
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // On every scroll callback, the indicator inside the tab at the reported position is made
        // invisible.
        View item = indicatorView.getItemView(position);
        View indicator = item.findViewById(R.id.indicator);
        indicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
