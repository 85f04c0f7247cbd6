/*
 * Drives the search sub-panel. It owns four BaseSearchPanel instances that share one RecyclerView
 * and container, plus a translate panel shown in place of the list. search() and tab clicks both
 * end in switchPanel, which attaches the chosen panel as the only one reporting to this
 * controller, passes it the stored query and moves the tab selection. Results chosen in panels are
 * forwarded to the FunctionActionListener. reset cancels requests and calls onRelease on every
 * panel; destroy also releases them and empties the list.
 */
package com.melvalia.inputmethod.keyboard.function.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.melvalia.inputmethod.keyboard.function.FunctionActionListener;
import com.melvalia.inputmethod.keyboard.function.FunctionSubPanel;
import com.melvalia.inputmethod.keyboard.function.FunctionThemeProvider;
import com.melvalia.inputmethod.keyboard.function.search.app.AppSearchPresenter;
import com.melvalia.inputmethod.keyboard.function.search.gif.GifSearchController;
import com.melvalia.inputmethod.keyboard.function.search.multiple.MultipleSearchPresenter;
import com.melvalia.inputmethod.keyboard.function.search.video.VideoSearchController;
import com.melvalia.inputmethod.keyboard.function.translate.TranslatePanel;
import com.melvalia.inputmethod.stats.cache.ItemStatistics;
import com.melvalia.inputmethod.util.ViewClickUtil;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPanelController implements View.OnClickListener, FunctionSubPanel, SearchCallback {
    private static final String TAG = "f";

    private String query;
    private Context context;
    private View rootView;

    private View searchFailedView;

    private RecyclerView recyclerView;

    private View btnMultiple;
    private View btnApp;
    private View btnVideo;
    private View btnPic;
    private View btnTranslate;
    private final View translateLayout;

    private final TranslatePanel translateController;

    private View selectedTab;

    private BaseSearchPanel appPanel;
    private BaseSearchPanel multiplePanel;
    private BaseSearchPanel gifPanel;
    private BaseSearchPanel videoPanel;

    private BaseSearchPanel currentPanel;

    /**
     * One minute in milliseconds; a repeated query whose timer has passed this is searched with
     * force set.
     */
    private static final long CACHE_DURATION = 60 * 1000;

    /**
     * -1 means no timer is running; the next updateQueryTimer call starts one.
     */
    private long queryStartTime = -1;

    /**
     * Passed as the force flag to every panel search; only updateQueryTimer changes it.
     */
    private boolean queryExpired = false;

    private FunctionActionListener actionListener = FunctionActionListener.NO_OP;

    /**
     * 0 is translate, 1 multiple, 2 app, 3 video, 4 gif; -1 means no tab has been chosen for the
     * current query.
     */
    private int tabIndex = -1;

    /**
     * Wall-clock stamp from recordTranslateTime; 0 means unset.
     */
    private long lastTranslateTime;

    /**
     * Holds app, multiple, gif and video, in that order, which is unrelated to the tab indices.
     */
    private List<BaseSearchPanel> panels;

    public SearchPanelController(View rootView, FunctionActionListener listener) {
        this.rootView = rootView;
        this.context = rootView.getContext();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listview);

        btnMultiple = rootView.findViewById(R.id.bt_multiple);
        btnApp = rootView.findViewById(R.id.bt_app);
        btnVideo = rootView.findViewById(R.id.bt_video);
        btnPic = rootView.findViewById(R.id.bt_pic);
        btnTranslate = rootView.findViewById(R.id.bt_translate);
        translateLayout = rootView.findViewById(R.id.clipboard_translate_layout);
        translateController = new TranslatePanel(translateLayout, listener);

        ViewClickUtil.setClickListeners(this, new View[]{btnMultiple, btnApp, btnVideo, btnPic, btnTranslate});

        searchFailedView = rootView.findViewById(R.id.search_failed);

        actionListener = listener;

        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.recycler_container);

        // All four panels are built now, so each panel's onInit runs at controller construction.
        appPanel = new AppSearchPresenter(context, recyclerView, container);

        multiplePanel = new MultipleSearchPresenter(context, recyclerView, container);

        gifPanel = new GifSearchController(context, recyclerView, container);

        videoPanel = new VideoSearchController(context, recyclerView, container);

        panels = new ArrayList<>();
        panels.add(appPanel);
        panels.add(multiplePanel);
        panels.add(gifPanel);
        panels.add(videoPanel);
    }

    /**
     * Forwarded to every panel, including those not on screen.
     */
    public void onOrientationChanged(int orientation) {
        for (BaseSearchPanel panel : panels) {
            panel.onOrientationChanged(orientation);
        }
    }

    /**
     * Runs before search updates the stored query, so it compares against the previous query.
     * Trace: "cat" at t=0 starts the timer; "cat" at t=70000 gives expired true and resets the
     * timer; the next call only restarts the timer, so queryExpired keeps its last value.
     */
    private void updateQueryTimer(String newQuery) {
        if (queryStartTime == -1) {
            queryStartTime = SystemClock.elapsedRealtime();
        } else {
            long currentTime = SystemClock.elapsedRealtime();
            queryExpired = currentTime - queryStartTime >= CACHE_DURATION;
            if (queryExpired || !TextUtils.equals(query, newQuery)) {
                queryStartTime = -1;
            }
        }
    }

    public void recordTranslateTime() {
        // Stamps only while the translate view is visible; search reads the stamp.
        if (translateLayout.getVisibility() == View.VISIBLE) {
            lastTranslateTime = System.currentTimeMillis();
        }
    }

    public void search(String query, int tab) {
        updateQueryTimer(query);
        searchFailedView.setVisibility(View.GONE);
        // A new query drops the remembered tab and detaches the old panel, so its late callbacks
        // are ignored.
        if (!TextUtils.equals(this.query, query)) {
            tabIndex = -1;
            if (currentPanel != null) {
                currentPanel.setListener(null);
            }
            currentPanel = null;
        }
        this.query = query;
        // Within 60 s of a recorded translate, the search reopens translate instead of a panel.
        // Clearing the stamp makes this happen once; an unset stamp of 0 never qualifies.
        if (System.currentTimeMillis() - lastTranslateTime <= 60000) {
            showTranslate();
            lastTranslateTime = 0;
            return;
        }
        BaseSearchPanel target = null;
        // -1 asks for the remembered tab; if none was remembered, the -1 case below picks the
        // multiple panel and records tab 1.
        if (tab == -1) {
            tab = tabIndex;
        }
        switch (tab) {
            case 1:
                target = multiplePanel;
                tabIndex = 1;
                break;
            case 2:
                target = appPanel;
                tabIndex = 2;
                break;
            case 3:
                target = videoPanel;
                tabIndex = 3;
                break;
            case 4:
                target = gifPanel;
                tabIndex = 4;
                break;
            case 0:
                showTranslate();
                tabIndex = 0;
                return;
            case -1:
                target = multiplePanel;
                tabIndex = 1;
                break;
            // An unknown tab leaves target null, so switchPanel only brings the list back.
            default:
                break;
        }
        switchPanel(target);
        // Matches what attachPanel set for a non-null target; a null target clears currentPanel.
        currentPanel = target;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public void onClick(View v) {
        // Tab clicks skip the query timer and the translate stamp, reusing the stored query and
        // current queryExpired.
        searchFailedView.setVisibility(View.GONE);
        if (v == btnMultiple) {
            tabIndex = 1;
            switchPanel(multiplePanel);
        } else if (v == btnApp) {
            tabIndex = 2;
            switchPanel(appPanel);
        } else if (v == btnVideo) {
            tabIndex = 3;
            switchPanel(videoPanel);
        } else if (v == btnPic) {
            switchPanel(gifPanel);
            tabIndex = 4;
        } else if (v == btnTranslate) {
            showTranslate();
            tabIndex = 0;
        }
    }

    /**
     * The panel must be attached before its search runs, because search calls showLoading through
     * the listener right away; if it were not attached, the loading view would never appear.
     */
    private void switchPanel(BaseSearchPanel target) {
        showResultList();
        if (target == null) {
            return;
        }
        attachPanel(target);
        View selectTab = null;
        if (target == appPanel) {
            selectTab = btnApp;
            ItemStatistics.getInstance().recordItem(7, query);
            appPanel.search(query, queryExpired);
        } else if (target == multiplePanel) {
            selectTab = btnMultiple;
            ItemStatistics.getInstance().recordItem(6, query);
            multiplePanel.search(query, queryExpired);
        } else if (target == videoPanel) {
            selectTab = btnVideo;
            ItemStatistics.getInstance().recordItem(8, query);
            videoPanel.search(query, queryExpired);
        } else if (target == gifPanel) {
            selectTab = btnPic;
            ItemStatistics.getInstance().recordItem(9, query);
            gifPanel.search(query, queryExpired);
        }
        // Deselects the previous tab unless it is the same button.
        if (selectedTab != null && selectTab != selectedTab) {
            selectedTab.setSelected(false);
        }
        selectTab.setSelected(true);
        selectedTab = selectTab;
    }

    private void attachPanel(@NonNull BaseSearchPanel target) {
        // Detaching first keeps one panel at most reporting to this controller.
        if (null != currentPanel) {
            currentPanel.setListener(null);
        }
        currentPanel = target;
        currentPanel.setListener(this);
    }

    private void showResultList() {
        if (translateLayout.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            translateLayout.setVisibility(View.INVISIBLE);
        }
        // Only restores the INVISIBLE state that showTranslate leaves; a GONE list stays hidden.
        if (recyclerView.getVisibility() == View.INVISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showTranslate() {
        translateLayout.setVisibility(View.VISIBLE);
        // Translates whatever query is stored now; the list is hidden and the translate tab
        // becomes the selected one.
        translateController.translate(query);
        recyclerView.setVisibility(View.INVISIBLE);
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = btnTranslate;
        selectedTab.setSelected(true);
    }

    @UiThread
    @Override
    public void onError() {
        // Hides the loading view before the failure view shows; search and onClick hide the
        // failure view again.
        onLoadingHide();

        searchFailedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onQuerySubmitted(String query) {
        actionListener.onImageEmojiSelected(query);
    }

    @Override
    public void onQueryChanged(String query) {
        actionListener.onTextCommit(query);
    }

    @Override
    @SuppressLint("WrongViewCast")
    @UiThread
    public void onLoadingShow() {
        rootView.findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
        // Looked up on every call; the view's background must be an AnimationDrawable or the cast
        // throws.
        AnimationDrawable frameAnim = (AnimationDrawable) rootView.findViewById(R.id.iv_loding).getBackground();
        frameAnim.start();
    }

    @Override
    @SuppressLint("WrongViewCast")
    @UiThread
    public void onLoadingHide() {
        rootView.findViewById(R.id.loading_container).setVisibility(View.GONE);
        AnimationDrawable frameAnim = (AnimationDrawable) rootView.findViewById(R.id.iv_loding).getBackground();
        frameAnim.stop();
    }

    @Override
    public boolean handleBack() {
        // Returns false after resetting.
        reset();
        return false;
    }

    @Override
    public void applyTheme(@NonNull FunctionThemeProvider themeProvider) {

    }

    @Override
    public void collapse() {
        actionListener.onClipboardAction(2, query, 1);
    }

    @Override
    public void reset() {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        if (currentPanel != null) {
            currentPanel.setListener(null);
        }
        onLoadingHide();
        clearPanels();
        for (BaseSearchPanel panel : panels) {
            panel.onRelease();
        }
    }

    private void clearPanels() {
        for (BaseSearchPanel panel : panels) {
            panel.cancel();
        }
    }

    @Override
    public void destroy() {
        // release also clears each panel's query; after clear, panel loops such as reset and
        // onOrientationChanged touch nothing.
        reset();
        for (BaseSearchPanel panel : panels) {
            panel.release();
        }
        panels.clear();
    }
}
