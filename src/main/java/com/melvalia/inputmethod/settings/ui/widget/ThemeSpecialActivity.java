/*
 * Shows a curated grid of themes whose ids arrive as a separated string in the launching intent.
 * onCreate parses the ids, builds the views and starts a fetch through ServerApi, whose cache and
 * network callbacks post to the UI thread. Each callback parses the response, drops downloaded
 * themes through ServerApi.removeThemes, and keeps only the listed ids in list order for the
 * adapter. Tapping a theme opens either a Play install dialog or a download dialog. A
 * SwitchThemeEvent tagged with this class then refreshes the list and opens the preview screen, or
 * deletes the failed theme and shows a toast. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.keyboard.theme.ThemeDownloadDialog;
import com.melvalia.inputmethod.keyboard.theme.ThemePreviewDialog;
import com.melvalia.inputmethod.settings.data.Callback2;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.settings.ui.activity.ThemePreviewActivity;
import com.melvalia.inputmethod.settings.ui.adapter.ThemeGridAdapter;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeResult;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ThemeSpecialActivity extends BaseActivity implements ThemeGridAdapter.ItemClickListener {

    public static final String TAG = ThemeSpecialActivity.class.getSimpleName();

    private RelativeLayout myThemeHeadView;
    private GridView themeGridView;
    private View networkTipsView;
    private View noMoreView;
    private View loadingView;
    private ThemeDownloadDialog previewDialog;
    private ThemePreviewDialog installDialog;
    private Context appContext;
    private List<ThemeBean> themes, specialThemes;
    private String[] themeIds;
    private boolean isArabic;
    private ThemeGridAdapter themeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists. Because onEvent is sticky, a stored event
        // can be delivered right here: a success event stops at the null-adapter check, while a
        // failure event still deletes the theme and shows the toast.
        EventBus.getDefault().register(this);
        setContentView(R.layout.theme_speacial_activity);
        appContext = getApplicationContext();
        isArabic = DeviceUtils.isRtlLanguage();
        parseThemeIds();
        initViews();
        loadThemes();
    }

    private void parseThemeIds() {
        String themeList = getIntent().getStringExtra("themespeciallist");
        // Ids are split on ASCII commas, full-width commas or runs of whitespace. "12,34 56" gives
        // 12, 34 and 56, while "12, 34" gives 12, an empty entry, then 34, because the comma and
        // the space each split.
        themeIds = themeList.split(",|，|\\s+"); // 以,和，分割
    }

    private void initViews() {
        initHeadView();
        themeGridView = (GridView) findViewById(R.id.theme_gridview);
        networkTipsView = findViewById(R.id.ll_network_tips);
        noMoreView = findViewById(R.id.ll_no_more);
        networkTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the network-error view and the no-more view act as retry buttons. They show
                // the spinner again and repeat the whole fetch.
                loadingView.setVisibility(View.VISIBLE);

                loadThemes();
            }
        });
        noMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);

                loadThemes();
            }
        });

        initLoadingView();
    }

    /**
     * The right-to-left or left-to-right header stub is inflated once. The back button finishes
     * the activity with a slide-down exit animation.
     */
    private void initHeadView() {
        if (isArabic) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.my_theme_headview_ar);
            myThemeHeadView = (RelativeLayout) viewStub.inflate();
        } else {
            ViewStub viewStub = (ViewStub) findViewById(R.id.my_theme_headview);
            myThemeHeadView = (RelativeLayout) viewStub.inflate();
        }
        myThemeHeadView.findViewById(R.id.mrl_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        // 返回动画
                        ThemeSpecialActivity.this.overridePendingTransition(0, R.anim.activity_down_out);
                    }
                });
        ((TextView) myThemeHeadView.findViewById(R.id.tv_title)).setText(R.string.theme_special_title);
    }

    private void initLoadingView() {
        loadingView = findViewById(R.id.loading);
        // Starts the spinner's frame animation. The spinner stays visible until a cache, network
        // or error callback hides it.
        AnimationDrawable draw = (AnimationDrawable) loadingView.findViewById(R.id.iv_loding).getBackground();
        draw.start();
    }

    /**
     * Lazily creates both lists and hides the two tip views before fetching, so a retry starts
     * from a clean state. Results arrive later through the callback, never synchronously here.
     */
    private void loadThemes() {
        if (themes == null) {
            themes = new ArrayList<>();
        }

        if (specialThemes == null) specialThemes = new ArrayList<>();

        networkTipsView.setVisibility(View.GONE);
        noMoreView.setVisibility(View.GONE);

        ServerApi.fetchSizedJson(new Callback2() {
            // Holds the last cached JSON shown, so a network reply with identical text can skip
            // re-parsing and redrawing.
            private JSONObject cachedResponse;

            @Override
            public void onSuccess(Object response) {
                handleSuccess((JSONObject) response);
            }

            @Override
            public void onCacheLoaded(Object response) {
                handleCache((JSONObject) response);
            }

            public void handleSuccess(final JSONObject response) {
                // Stops at once if the activity is finishing. A callback that arrives after the
                // activity closes never touches its views.
                if (ThemeSpecialActivity.this.isFinishing()) {
                    return;
                }

                // Parsing and the adapter update run on the UI thread because the callback thread
                // isn't guaranteed. A null response with no cached response changes nothing, and
                // the spinner stays.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 与已显示的缓存数据相同时不再刷新
                        if (cachedResponse != null
                                && cachedResponse.toString().equals(response.toString())) {

                        } else if (response != null) {
                            ThemeResult result = ResponseParser.parseThemeResult(response);
                            applyThemeResult(result);
                            refreshAdapter();
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            public void handleCache(final JSONObject response) {

                if (ThemeSpecialActivity.this.isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The cache is recorded before parsing so a later matching network
                        // response is recognised even if this one was null.
                        cachedResponse = response;

                        if (response != null) {
                            ThemeResult result = ResponseParser.parseThemeResult(response);
                            applyThemeResult(result);
                            refreshAdapter();
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                if (ThemeSpecialActivity.this.isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);

                        // The error tip appears only when nothing has been loaded. If cached
                        // themes are already shown, an error just hides the spinner.
                        if (themes == null || themes.isEmpty()) {
                            networkTipsView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

        });
    }

    /**
     * A null result or theme list keeps the current lists unchanged. Otherwise themes is replaced
     * with the list ServerApi.removeThemes returns for the downloaded themes and the server list,
     * and the curated subset is rebuilt from it.
     */
    private void applyThemeResult(ThemeResult result) {
        if (null == result || null == result.themeList)
            return;
        if (themes != null) {
            themes.clear();
        }

        themes.addAll(ServerApi.removeThemes(DbManager2.getInstance().getDownloadedThemes(), result.themeList));
        filterSpecialThemes();
    }

    // 过滤出专题推荐选出来的主题,即themeIds 里id对应的主题
    private List<ThemeBean> filterSpecialThemes() {
        if (specialThemes != null) {
            specialThemes.clear();
        } else specialThemes = new ArrayList<>();
        // Walks the ids in their given order and adds the first theme whose id string matches,
        // storing the id's index as previewPosition. With ids 7 then 3 and themes 3, 7, the result
        // is theme 7 at 0 and theme 3 at 1. A repeated id adds the same object twice, keeping the
        // later index.
        for (int i = 0; i < themeIds.length; i++) { // 专题list里的主题id总数
            for (ThemeBean theme : themes) {
                if (("" + theme.themeId).equals(themeIds[i])) { // 服务器上返回的所有主题里的该主题id在专题list里存在，即它是专题list里要推荐的主题,且专题list里的主题id和该主题对象的themeId的值相等
                    theme.previewPosition = i;
                    specialThemes.add(theme);
                    break;
                }
            }
        }
        return specialThemes;
    }

    public synchronized void refreshAdapter() {
        // An empty result shows the no-more view and passes the empty list to an existing
        // adapter, so items shown earlier leave the grid.
        if (specialThemes != null && specialThemes.isEmpty()) {// 没有要专题推荐选出来的主题即themeIds数组元素在服务器返回的所有主题(过滤去除掉已下载的)中存在时
            noMoreView.setVisibility(View.VISIBLE);
            if (themeAdapter != null) {
                themeAdapter.setThemes(specialThemes);
            }
            return;
        }

        // The adapter is created once, on the first non-empty result, and later results only swap
        // its list. The no-more view isn't hidden here; loadThemes hides it before each fetch.
        if (themeAdapter == null) {
            themeAdapter = new ThemeGridAdapter(this, specialThemes);
            themeGridView.setAdapter(themeAdapter);
            themeAdapter.setOnItemClickListener(this);
        } else {
            themeAdapter.setThemes(specialThemes);
        }
    }

    /**
     * List.remove compares with equals, so this probe bean removes an entry only when ThemeBean's
     * equals matches on themeId alone.
     */
    private void removeTheme(String themeId) {
        if (themes != null) {
            ThemeBean theme = new ThemeBean();
            theme.themeId = themeId;
            themes.remove(theme);
        }
    }

    /**
     * 安装主题完成，刷新GridView
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchThemeEvent event) {
        // showPreviewDialog tags its dialog with this class's simple name, which equals TAG.
        // Events from the same dialog opened elsewhere are therefore ignored.
        if (!TAG.equals(event.fromClass)) { // 监听到的事件是否属于本类，是则会收到关闭弹框的事件回调，根据ThemeDownloadDialog类里设置的fromClass
            return;
        }

        if (event.success) {
            // No adapter means no themes were ever shown here, for example a sticky event
            // delivered during registration, so nothing is dismissed or reloaded.
            if (themeAdapter == null) {
                return;
            }

            dismissPreviewDialog();
            dismissInstallDialog();

            removeTheme(event.themeId);
            // After dropping the installed theme locally, the full fetch is repeated, and the
            // installed theme is filtered out again as downloaded.
            loadThemes();

            Intent intent = new Intent();
            intent.setClass(appContext, ThemePreviewActivity.class);
            // The application context isn't an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
        } else {
            String themeId = event.themeId;
            ThemeBean theme = new ThemeBean();
            theme.themeId = themeId;

            // On failure the stored record for that theme is deleted, so it isn't treated as
            // downloaded on the next load.
            DbManager2.getInstance().deleteTheme(themeId);

            if (null == appContext) {
                appContext = HitapApp.initConfig();
            }
            Toast.makeText(appContext, "Install theme failure", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (AppUtils.isGooglePlayInstalled(appContext)) {
            showInstallDialog(specialThemes.get(position));
        } else {
            showPreviewDialog(specialThemes.get(position), false, true);
        }
    }

    public void showInstallDialog(final ThemeBean theme) {
        if (isFinishing()) {
            return;
        }

        // Any earlier install dialog is dismissed and dropped first, so only one is open at a
        // time. The Play button opens the store page for the theme's package name.
        if (installDialog != null) {
            installDialog.dismiss();
            installDialog = null;
        }
        installDialog = new ThemePreviewDialog(this, theme, new Runnable() {
            @Override
            public void run() {
                AppUtils.openGooglePlay(appContext, theme.packageName);
            }
        });
        installDialog.show();
    }

    public void dismissInstallDialog() {
        if (installDialog != null) {
            installDialog.dismiss();
        }
    }

    public void showPreviewDialog(ThemeBean theme, boolean isSetting, boolean isShare) {
        if (isFinishing()) {
            return;
        }

        if (previewDialog != null) {
            previewDialog.dismiss();
            previewDialog = null;
        }

        // Passing the simple class name as the source tag is what lets onEvent recognise results
        // from this dialog.
        previewDialog = new ThemeDownloadDialog(this, theme, ThemeSpecialActivity.class.getSimpleName(), isSetting, isShare);
        if (!previewDialog.isShowing()) {
            previewDialog.show();
        }
    }

    public void dismissPreviewDialog() {
        // Dismisses the dialog but keeps the reference. The show methods replace it on the next
        // open.
        if (previewDialog != null) {
            previewDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching the activity during teardown. Both
        // dialogs are dismissed so their windows don't outlive the activity.
        EventBus.getDefault().unregister(this);
        dismissPreviewDialog();
        dismissInstallDialog();
        if (themes != null) {
            themes.clear();
        }
        if (specialThemes != null) {
            specialThemes.clear();
        }
        super.onDestroy();
    }
}
