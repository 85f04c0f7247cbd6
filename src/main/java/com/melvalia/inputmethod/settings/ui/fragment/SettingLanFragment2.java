/*
 * Language download and management screen for the input method. Each time the view is created, and
 * on every resume after that, loadLanguages reads the installed languages from LanDao and shows
 * them, then requests the server language list. A success or cache result is merged into a
 * downloadable list, and an error falls back to local rows. Taps on downloadable rows move a bean
 * into installedLans, either queued for download or installed directly when it is a hidden
 * preloaded language. Taps on installed rows toggle activation within maxEnabledLanguages, and
 * long presses delete a language after a confirmation dialog. installedLans, downloadableLans and
 * allLans are shared state: every handler changes them and then pushes them back into lanAdapter.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.melvalia.inputmethod.LanguageConfig2;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.db.LanDao;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.settings.data.Callback2;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;
import com.melvalia.inputmethod.settings.ui.sort.LanguageSorter;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.settings.ui.adapter.LanListAdapter2;
import com.melvalia.inputmethod.settings.ui.adapter.LanListAdapter3;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.LanResult;
import com.melvalia.inputmethod.settings.ui.widget.FullScreenDialog;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 语言下载与管理页面
 */
public class SettingLanFragment2 extends BaseManagerFragment {
    /**
     * 缓存服务器返回的所有语言
     */
    private List<LanBean> allLans = new ArrayList<>();
    /**
     * 当前列表控件
     */
    private ListView listView;
    /**
     * 已安装语言
     */
    private List<LanBean> installedLans;
    /**
     * 可下载语言
     */
    private List<LanBean> downloadableLans;
    /**
     * 语言列表适配器
     */
    private LanListAdapter3 lanAdapter;
    /**
     * 空提示界面
     */
    private View emptyTipsView;
    /**
     * 提示布局容器（包含 loading 布局）
     */
    private View networkTipsView;
    /**
     * 最大可启用语言数目
     */
    private final static int maxEnabledLanguages = LanguageConfig2.getInstance().getMaxActivate();
    /**
     * loading 布局
     */
    private View loadingView;
    /**
     * 视图是否已初始化
     */
    private boolean initialized;
    /**
     * 语言数据库
     */
    private LanDao lanDao;
    private final static String TAG = "SettingLanFragment2";
    /**
     * Runs on the main looper. Message 1 is sent 300 ms after the view is created and opens the
     * input method picker when this keyboard is not the default; onDestroyView removes it if it is
     * still pending.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                InputMethodUtils.openImeSelectionIfNotDefault(context);
            }
        }
    };
    private Context context;
    private boolean isRtl;
    /**
     * 语言列表请求回调
     */
    private Callback2<JSONObject> lanListCallback = new Callback2<JSONObject>() {

        // Each result is posted to mainHandler so the view changes run on the main looper; a null
        // JSON only hides the loader.
        @Override
        public void onSuccess(final JSONObject lanJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    if (lanJson != null) {
                        applyServerLans(lanJson);
                    }
                }
            });
        }

        // Handled the same way as onSuccess. If both a cache result and a network result arrive,
        // applyServerLans runs twice, and it clears allLans first so entries are not duplicated.
        @Override
        public void onCacheLoaded(final JSONObject lanJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    if (lanJson != null) {
                        applyServerLans(lanJson);
                    }
                }
            });
        }

        // On a request failure the list falls back to database rows; loadLocalLans also hides the
        // loader.
        @Override
        public void onError(VolleyError error) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadLocalLans();
                }
            });
        }
    };
    /**
     * 点击激活未下载语言回调接口
     */
    private LanListAdapter3.OnItemClickListener onDownloadToggle = new LanListAdapter3.OnItemClickListener(){
        // position indexes the downloadable section of the adapter, not the whole ListView.
        @Override
        public void onItemClick(View view, int position) {
            // If the picker was opened, the tap is consumed and nothing else happens.
            if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return;
            }
            if(view == networkTipsView){
                return;
            }
            // Only positions inside the downloadable section are accepted; for example, with 5
            // downloadable items, positions 0 to 4 pass.
            int headerCount = lanAdapter.getAvailableCount();
            if(position < 0 || headerCount <= 0 || position >= headerCount){
                return;
            }

            // The check is made with 6*1024*1024+2 = 6291458. On failure a non-cancelable dialog
            // is shown whose OK action does nothing, and the tap stops here.
            if(!StorageSpaceUtils.checkInternalSpace(6*1024*1024+2)){
                new MessageDialog.MessageDialogBuilder(getActivity())
                        .setMessage(R.string.space_not_enough_tips)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new Runnable() {
                            @Override
                            public void run() {
                            }
                        }).create();
                return;
            }
            LanBean bean = lanAdapter.getAvailableItem(position);
            LanBean local = null;
            if(bean != null){
                local = lanDao.findLanByAbbreviation(bean.abbreviation);
            }
            // Languages already in the database, or marked SOURCE_PRELOAD_NOT_SHOW, are not queued
            // for download. Only a local row that is itself SOURCE_PRELOAD_NOT_SHOW is turned into
            // an installed language.
            if(local != null || bean.source == LanBean.SOURCE_PRELOAD_NOT_SHOW){

                // The hidden preloaded language is already on the device, so it is marked
                // downloaded at once. Its word library is queued only when isLackLexicon reports a
                // missing lexicon.
                if(local != null && local.source == LanBean.SOURCE_PRELOAD_NOT_SHOW){
                    bean.source = LanBean.SOURCE_DOWNLOAD;
                    bean.keyboardState = LanBean.DOWNLOADED;
                    bean.wordlibState = local.isLackLexicon() ? LanBean.INQUEUE : LanBean.DOWNLOADED;
                    installedLans.add(bean);
                    downloadableLans.remove(bean);
                    // 未达到最大可激活语言数目时直接激活
                    if(DefaultProperties.pref_lanenabed.getValue()<maxEnabledLanguages){
                        bean.isUsed = true;
                        saveActiveLans(installedLans);
                    }
                    lanDao.saveLan(bean);
                }
            }else{
                // A real download needs network; without it a toast is shown and neither list
                // changes.
                if(!NetworkUtils.isNetworkAvailable()){
                    ToastUtils2.show(context, R.string.settings_net_unavailable);
                    return;
                }
                // The bean is moved between the lists in the INQUEUE state, and the adapter shows
                // it as queued once the lists are re-set below.
                bean.keyboardState = LanBean.INQUEUE; // 更改下载状态
                installedLans.add(bean);
                downloadableLans.remove(bean);
            }

            // Both sections are re-set because the bean moved from one list to the other.
            lanAdapter.setInstalledLans(installedLans);
            lanAdapter.setAvailableLans(downloadableLans);
            // 滚动到列表顶部
            if(downloadableLans != null && downloadableLans.size() > 0){
                listView.setSelection(0);
            }
        }
    };
    /**
     * 点击已安装语言，切换激活状态
     */
    private LanListAdapter3.OnItemClickListener onWordlibClick = new LanListAdapter3.OnItemClickListener() {
        // Only languages whose keyboard is downloaded and whose word library is neither queued nor
        // downloading can be toggled; toggleLanguage repeats these checks.
        @Override
        public void onItemClick(View view, int position) {
            if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return;
            }
            LanBean lanBean = lanAdapter.getInstalledItem(position);
            if(lanBean != null && lanBean.keyboardState == LanBean.DOWNLOADED){
                if(lanBean.wordlibState != LanBean.INQUEUE && lanBean.wordlibState != LanBean.DOWNLOADING){
                    toggleLanguage(lanBean, position);
                }
            }
        }
    };
    /**
     * 长按删除
     */
    private LanListAdapter3.OnItemLongClickListener onItemLongClick = new LanListAdapter3.OnItemLongClickListener() {
        // Returns true, consuming the long press, whenever an installed bean exists, even when
        // deletion is refused. It returns false when there is no bean or when the picker was
        // opened.
        @Override
        public boolean onItemLongClick(View view, int position) {
            if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return false;
            }
            final LanBean bean = lanAdapter.getInstalledItem(position);
            if(bean != null){
                // An active language must be deactivated before it can be deleted, and
                // SOURCE_PRELOAD languages are never deletable.
                if(bean.isUsed){
                    ToastUtils2.show(context,R.string.setting_lan_used_no_delete);
                    return true;
                }
                if(bean.source == LanBean.SOURCE_PRELOAD){
                    ToastUtils2.show(context, R.string.en_can_not_delete);
                    return true;
                }
                // 词库或键盘正在下载/更新时不可删除
                if (bean.wordlibState != LanBean.DOWNLOADING && bean.wordlibState != LanBean.INQUEUE && bean.keyboardState != LanBean.INQUEUE && bean.keyboardState != LanBean.DOWNLOADING) {
                    // Both branches build the same dialog, with cancel and delete placed in
                    // opposite button slots depending on DeviceUtils.isRtlLanguage(). In either
                    // layout only the delete action calls cancelDownload.
                    if (DeviceUtils.isRtlLanguage()) {
                        new FullScreenDialog.AlertDialogBuilder(context).setCancelable(true)
                                .setTitle(R.string.delete_hint)
                                .setNegativeButton(com.daldarel.adhub.R.string.cancel, new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }).setPositiveButton(R.string.delete, new Runnable() {
                            @Override
                            public void run() {
                                cancelDownload(bean);
                            }
                        }).create();
                    } else {
                        new FullScreenDialog.AlertDialogBuilder(context).setCancelable(true)
                                .setTitle(R.string.delete_hint)
                                .setPositiveButton(com.daldarel.adhub.R.string.cancel, new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }).setNegativeButton(R.string.delete, new Runnable() {
                            @Override
                            public void run() {
                                cancelDownload(bean);
                            }
                        }).create();
                    }
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records a page view through DailyStatistics before the layout is inflated.
        DailyStatistics.getInstance().recordPv(11);
        View view = inflater.inflate(R.layout.fragment_setting_lan, null);
        this.isRtl = DeviceUtils.isRtlLanguage();
        // context must be set before bindViews and loadLanguages, because refreshAdapter builds
        // the adapter with it.
        context = getActivity();

        lanDao = DbManager2.getLanDao();
        bindViews(view,inflater);
        loadLanguages();
        // Set only after the first load, so onFragmentResume reloads only once the views exist.
        initialized = true;
        mainHandler.sendEmptyMessageDelayed(1,300);
        return view;
    }

    @Override
    protected void onFragmentResume() {
        // Every resume re-reads the database and requests the server list again.
        super.onFragmentResume();
        if(initialized){
            loadLanguages();
        }
    }
    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // Clears downloadWordlibSuccess on every installed bean when the page is paused.
        if(initialized){
            // 重置下载词库成功状态
            if(installedLans != null){
                for(LanBean bean : installedLans){
                    if(bean.downloadWordlibSuccess){
                        bean.downloadWordlibSuccess = false;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending picker message and any result runnables still queued for this
        // handler.
        mainHandler.removeCallbacksAndMessages(null);
    }
    /**
     *绑定控件视图
     */
    private void bindViews(View view, LayoutInflater layoutInflater){
        listView = (ListView) view.findViewById(R.id.download_languages);
        listView.setSelected(true);
        networkTipsView = view.findViewById(R.id.network_tips);
        emptyTipsView = networkTipsView.findViewById(R.id.network_tips);
        // Must come after networkTipsView is assigned, because the loading layout is looked up
        // inside it.
        initLoadingView();
    }
    /**
     * 初始化loading布局
     */
    private void initLoadingView(){
        loadingView = networkTipsView.findViewById(R.id.loading);
        View imgLoad = loadingView.findViewById(R.id.iv_loding);
        // The loading image's background must be an AnimationDrawable, or this cast throws. The
        // animation is started once here and the layout is only shown or hidden afterwards.
        AnimationDrawable animationDrawable = (AnimationDrawable) imgLoad.getBackground();
        animationDrawable.start();
    }
    /**
     * 加载语言
     */
    private void loadLanguages(){
        // installedLans is replaced by a fresh, sorted database list on every call. The adapter is
        // refreshed at once with the current downloadableLans, which may still be null on the
        // first call, before the server request starts.
        installedLans = lanDao.getAllLans();
        LanguageSorter.sort(installedLans);
        refreshAdapter(false);
        loadingView.setVisibility(View.VISIBLE);
        ServerApi.fetchConfig(lanListCallback);
    }
    /**
     * 应用远程请求回来的语言
     * @param json json对象
     */
    private void applyServerLans(JSONObject json){
        if(json != null){
            LanResult result = ResponseParser.parseLanResult(json);
            // Only code 0 is applied; any other code leaves the lists as they are, with the loader
            // already hidden.
            if(result.code == 0){
                List<LanBean> serverLans = result.lanList;
                // 缓存所有语言
                allLans.clear();
                allLans.addAll(serverLans);
                // The downloadable list is built from the installed list and the server list.
                downloadableLans = ServerApi.mergeLanBeans(installedLans,serverLans);
                if(downloadableLans != null && downloadableLans.size() > 0){
                    LanguageSorter.sortWithPreference(downloadableLans);
                }

                refreshAdapter(true);
                // Runs after the adapter holds the installed list, so the requested row can be
                // updated by its index.
                handleDownloadIntent();
            }
        }
    }

    /**
     * 更新适配器
     */
    private void refreshAdapter(boolean animate){
        // The adapter and its four listeners are wired only once. Later calls only replace the two
        // lists.
        if(lanAdapter == null){
            lanAdapter = new LanListAdapter3(context);
            listView.setAdapter(lanAdapter);
            lanAdapter.onBindListView(listView);
            // Installed-item changes reported by the adapter go through removeLan, the same path a
            // confirmed delete uses.
            lanAdapter.setInstalledChangeListener(new LanListAdapter2.LanChangeListener() {
                @Override
                public void onLanChanged(LanBean lanBean) {
                    removeLan(lanBean);
                }
            });
            lanAdapter.setInstalledClickListener(onWordlibClick);
            lanAdapter.setInstalledLongClickListener(onItemLongClick);
            lanAdapter.setAvailableClickListener(onDownloadToggle);
        }
        lanAdapter.setAvailableLans(downloadableLans);
        lanAdapter.setInstalledLans(installedLans);
    }

    /**
     * 激活或者禁用已添加的语言
     * @param localBean 本地语言
     * @param position 该项在已安装语言列表中的索引
     */
    private void toggleLanguage(LanBean localBean, int position){
        if(localBean.keyboardState == LanBean.INQUEUE || localBean.keyboardState == LanBean.DOWNLOADING){
            return;
        }
        if(localBean.wordlibState == LanBean.INQUEUE || localBean.wordlibState == LanBean.DOWNLOADING){
            return;
        }
        if(localBean.isUsed){ // 语言已激活
            // The last active language cannot be turned off; for example, with pref_lanenabed at 1
            // the toast is shown and nothing changes.
            if(DefaultProperties.pref_lanenabed.getValue() <= 1){
                ToastUtils2.show(context,R.string.setting_lan_limit_down);
                return;
            }
            localBean.isUsed = false ;
            saveActiveLans(installedLans);
            ToastUtils2.show(context, R.string.setting_lan_download_no_selected);
            if(KeyboardProperties.CurLanguage.getValue().equals(localBean.abbreviation)){
                // 如果禁用的语言是当前语言,自动切到第一个激活语言
                String firstActiveLanguage = MyPreferencesManager.getDefaultPreferences().getFirstActiveLanguage();
                if(!TextUtils.isEmpty(firstActiveLanguage)){
                    KeyboardProperties.CurLanguage.setValueAndApply(firstActiveLanguage);
                }
            }
        }else{ // 未激活
            // 判断是否满足激活条件
            if (localBean.keyboardState == LanBean.FAILURE && !localBean.isLackLexicon()) {
                return;
            }
            // For example, with maxEnabledLanguages 5 and pref_lanenabed at 5, the limit toast is
            // shown with 5 filled in.
            if(DefaultProperties.pref_lanenabed.getValue()>=maxEnabledLanguages){
                ToastUtils2.show(context,getString(R.string.setting_lan_limit_up,maxEnabledLanguages));
                return;
            }
            localBean.isUsed = true;
            saveActiveLans(installedLans);
            ToastUtils2.show(context, R.string.setting_lan_download_selected);
        }
        // Reached only after a successful toggle; the bean is saved and only its own row is
        // redrawn.
        lanDao.saveLan(localBean);
        lanAdapter.updateInstalledItem(position, localBean);
    }

    /**
     * 取消词库下载并删除语言
     * @param bean 语言
     */
    private void cancelDownload(LanBean bean){
        // The running word-library download is found by its URL and cancelled if it has a
        // cancelable worker. The language is then removed from ThemeManager2, from the database
        // and from the lists.
        BaseCallBack callback = DownloadManager2.getInstance().getCallback(bean.wordlibFileUrl);
        if(callback != null){
            org.xutils.common.Callback.Cancelable worker = callback.getCancelable();
            if(worker != null){
                worker.cancel();
            }
        }
        ThemeManager2.getInstance().removeLanguage(bean.abbreviation);
        removeLan(bean);
    }
    /**
     * 保存已激活的语言
     */
    public void saveActiveLans(final List<LanBean> lans){
        // Callers change isUsed on a bean first and then pass the full installed list.
        MyPreferencesManager.getDefaultPreferences().saveActiveLansToSpAndUpdateSubtypes(lans);
    }

    /**
     * 删除语言
     */
    private void removeLan(LanBean lanBean){
        // The database row is deleted by abbreviation. The bean goes back to the downloadable list
        // only when allLans, the last server list, contains an equal entry; otherwise it
        // disappears from both sections.
        installedLans.remove(lanBean);
        lanDao.deleteLan(lanBean.abbreviation);
        int idx = allLans.indexOf(lanBean);
        if(idx >=0 ){
            downloadableLans.add(allLans.get(idx));
            LanguageSorter.sortWithPreference(downloadableLans);
        }
        lanAdapter.setInstalledLans(installedLans);
        lanAdapter.setAvailableLans(downloadableLans);
    }
    /**
     * 处理 Intent 中携带的下载词库请求
     */
    private void handleDownloadIntent(){
        Intent intent = null;
        if(getActivity() == null) return;
        intent = getActivity().getIntent();
        String downloadLexicon = null;
        if(intent != null){
            // The extra is removed right after it is read, so later server results, for example
            // after a resume, do not act on it again, even if there is no network below.
            downloadLexicon =  intent.getStringExtra("downloadlexicon");
            intent.removeExtra("downloadlexicon");
        }
        if(!NetworkUtils.isNetworkAvailable()) return;
        // 标记词库为下载中
        if(downloadLexicon != null){
            for(int i=0;i<installedLans.size();i++){
                LanBean bean = installedLans.get(i);
                // The search stops at the first matching abbreviation. That row is queued only
                // when its word-library URL starts with "http".
                if(bean.abbreviation.equals(downloadLexicon)){
                    String downUrl = bean.wordlibFileUrl;
                    if(!TextUtils.isEmpty(downUrl) && downUrl.startsWith("http")){
                        bean.wordlibState = LanBean.INQUEUE;
                        lanAdapter.updateInstalledItem(i,bean);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 加载本地语言
     */
    private void loadLocalLans(){
        loadingView.setVisibility(View.GONE);
        List<LanBean> list = lanDao.getAllLans();
        if(list != null && list.size() > 0){
            // removeAll relies on LanBean equality to drop the rows already shown as installed;
            // what remains becomes the downloadable list.
            list.removeAll(installedLans);
            downloadableLans = list;
            if(downloadableLans != null){
                LanguageSorter.sortWithPreference(downloadableLans);
            }
            refreshAdapter(false);
        }else{
            // Without any database rows, only the empty tip is shown and the adapter is left
            // untouched.
            emptyTipsView.setVisibility(View.VISIBLE);
        }
    }
}
