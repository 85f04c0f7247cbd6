/*
 * Binds a list of language entries to settings rows, shows each entry's keyboard and word-library
 * download state, and starts or resumes those downloads as rows are drawn. getView inflates or
 * reuses a row and stores the bean and row on each button's tags. It then calls refreshItemViews,
 * which sets every visibility and label from the bean's state fields, and for queued entries
 * starts keyboard, facemap or word-library downloads through DownloadManager2. Each started
 * callback is registered under its URL, so a later redraw finds it and only rebinds the row holder
 * instead of starting the download again. onClick reads the tags back to route check-box, update,
 * more-keyboard and cancel taps.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.download.DownloadManager2;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.settings.data.LexiconUpdater;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.dialog.MoreKeyboardFragmentDialog;
import com.melvalia.inputmethod.settings.ui.fragment.SettingLanFragment;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.ui.widget.progress.ProgressDrawableBuilder;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class LanListAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "b";

    @Override
    public Object getItem(int position) {
        return getLanBean(position);
    }

    /**
     * The adapter's own copy of the entries, created in the constructor, so later changes to the
     * caller's list do not reach the rows.
     */
    private List<LanBean> lans;
    private LayoutInflater inflater;
    private SettingLanFragment fragment;

    public SettingLanFragment getFragment() {
        return fragment;
    }

    private Context context;
    private DownloadManager2 downloadManager;

    /**
     * A null or empty list leaves the copy empty; DownloadManager2 is a shared instance whose
     * URL-to-callback registry is also used by other download code.
     */
    public LanListAdapter(Context context, SettingLanFragment fragment, List<LanBean> lans) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.lans = new ArrayList<LanBean>();
        if (lans != null && lans.size() > 0) {
            this.lans.addAll(lans);
        }
        downloadManager = DownloadManager2.getInstance();
    }

    /**
     * Hands the whole list, in its current order and state, to the preferences manager, which
     * persists the active languages and updates subtypes.
     */
    public void saveActiveLans() {
        MyPreferencesManager.getDefaultPreferences().saveActiveLansToSpAndUpdateSubtypes(lans);
    }

    /**
     * A null or empty argument is ignored, so the rows cannot be cleared through this method and
     * keep the previous entries.
     */
    public void updateLans(List<LanBean> lanBeans) {
        if (lanBeans != null && lanBeans.size() > 0) {
            lans.clear();
            lans.addAll(lanBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return lans != null ? lans.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null for a position at or past the end, and getView then returns the row without
     * binding it.
     */
    public LanBean getLanBean(int position) {
        if (lans == null || position >= getCount()) {
            return null;
        }

        return lans.get(position);
    }

    /**
     * Rows are reused, so each bind reattaches listeners, tags and any running download callback
     * to the holder of the row now showing this entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int resId;
            // The RTL layout is chosen only at inflation, so a recycled row keeps the layout it
            // was first inflated with.
            if (DeviceUtils.isRtlLanguage()) {
                resId = R.layout.setting_lan_downloaded_list_item_arab;
            } else {
                resId = R.layout.setting_lan_downloaded_list_item;
            }
            convertView = inflater.inflate(resId, parent, false);

            holder = new ViewHolder();
            holder.lanName = (TextView) convertView.findViewById(R.id.tv_lan_name);
            holder.progressText = (TextView) convertView.findViewById(R.id.tv_progress_text);
            holder.hasNewText = (TextView) convertView.findViewById(R.id.tv_has_new);
            holder.selectStateText = (TextView) convertView.findViewById(R.id.tv_select_state);
            holder.downloadBar = (ProgressBar) convertView.findViewById(R.id.download_bar);
            holder.animationProgressBar = (ProgressBar) convertView.findViewById(R.id.animation_progressbar);
            // A new indeterminate drawable is built for each inflated row, not for each bind.
            holder.animationProgressBar.setIndeterminateDrawable(new ProgressDrawableBuilder(context).setColor(0xFF3BBD3F).build());
            holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check_box);
            holder.moreKeyboardButton = (ImageView) convertView.findViewById(R.id.iv_more_keyboard);
            holder.cancelButton = (ImageView) convertView.findViewById(R.id.lan_download_cancel);
            holder.updateButton=(ImageView)convertView.findViewById(R.id.iv_update);
            View container = convertView.findViewById(R.id.rl_container);
            // The holder is stored on both the inner container and the root; onClick reads it back
            // from the root view stored in each button's tag.
            container.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.reset();
        }

        // The adapter itself handles all four buttons and tells them apart by view id in onClick.
        holder.moreKeyboardButton.setOnClickListener(this);
        holder.checkBox.setOnClickListener(this);
        holder.cancelButton.setOnClickListener(this);
        holder.updateButton.setOnClickListener(this);

        final LanBean lan = getLanBean(position);
        if (lan == null) {
            return convertView;
        }

        // Each button carries its row and bean under two tag keys, so onClick can find the entry
        // and its holder without a position.
        holder.moreKeyboardButton.setTag(R.id.down_lan_parent_view_key, convertView);
        holder.moreKeyboardButton.setTag(R.id.down_lan_bean_key, lan);

        holder.checkBox.setTag(R.id.down_lan_parent_view_key, convertView);
        holder.checkBox.setTag(R.id.down_lan_bean_key, lan);

        holder.cancelButton.setTag(R.id.down_lan_parent_view_key, convertView);
        holder.cancelButton.setTag(R.id.down_lan_bean_key, lan);

        holder.updateButton.setTag(R.id.down_lan_parent_view_key,convertView);
        holder.updateButton.setTag(R.id.down_lan_bean_key,lan);

        holder.lanName.setText(lan.showName);
        refreshItemViews(lan, holder);

        // A queued keyboard starts downloading only when no callback is registered for its URL or
        // the registered one finished with SUCCESS. That keeps a redraw from starting a second
        // copy of a running download. The file goes to the data dir plus abbreviation plus
        // "_theme.q", e.g. "en" gives dataDir + "en_theme.q".
        if (lan.keyboardState == LanBean.INQUEUE) {
            if (!TextUtils.isEmpty(lan.keyboardFileUrl)) {
                BaseCallBack callBack = downloadManager.getCallback(lan.keyboardFileUrl);
                if (callBack == null || callBack.getState() == BaseCallBack.State.SUCCESS) {
                    final String filePath = ThemeManager2.getInstance().getDataDir() + lan.abbreviation
                            + "_theme.q";

                    DownloadCallback callback = new DownloadCallback(context, this, true);
                    callback.setHolder(holder);
                    callback.setUserTag(lan);
                    Callback.Cancelable keyboardCancelable = downloadManager.download(lan.keyboardFileUrl, filePath, callback);
                    callback.setCancelable(keyboardCancelable);
                    callback.addTempFileSize();
                    // The callback is registered only when download returned a cancelable, so a
                    // start that returned null does not block a later attempt.
                    if (keyboardCancelable != null) {
                        downloadManager.addCallback(lan.keyboardFileUrl, callback);
                    }
                }
            }
            // The facemap downloads only when its file version differs from the advertised new
            // version; it is saved as libsDir/abbreviation.fm, and its callback gets no row holder
            // here.
            if (!TextUtils.isEmpty(lan.facemapFileUrl) && lan.facemapFileVersion != lan.facemapNewVersion) {
                BaseCallBack callBack = downloadManager.getCallback(lan.facemapFileUrl);
                if (callBack == null || callBack.getState() == BaseCallBack.State.SUCCESS) {
                    final String filePath = ThemeManager2.getInstance().getLibsDir() + "/"
                            + lan.abbreviation + ".fm";

                    FacemapDownloadCallBack callback = new FacemapDownloadCallBack(BaseCallBack.FACEMAP, true);
                    callback.setUserTag(lan);
                    Callback.Cancelable facemapCancelabel = downloadManager.download(lan.facemapFileUrl, filePath, callback);
                    callback.setCancelable(facemapCancelabel);
                    callback.addTempFileSize();
                    if (facemapCancelabel != null) {
                        downloadManager.addCallback(lan.facemapFileUrl, callback);
                    }
                }
            }
        }

        // Once the keyboard is downloaded, a queued word library is started through the same path
        // the update button uses.
        if (lan.keyboardState == LanBean.DOWNLOADED && lan.wordlibState == LanBean.INQUEUE) {
            startDownloads(lan, holder);
        }
        // Rebinds an unfinished keyboard download to this row's holder so progress is drawn in the
        // row that currently shows this entry.
        if ((lan.keyboardState == LanBean.INQUEUE) || (lan.keyboardState == LanBean.DOWNLOADING)) {
            if (!TextUtils.isEmpty(lan.keyboardFileUrl)) {
                BaseCallBack callback = downloadManager.getCallback(lan.keyboardFileUrl);
                if (callback != null && callback.getState() != BaseCallBack.State.SUCCESS) {
                    if (callback instanceof DownloadCallback) {
                        DownloadCallback callBack = (DownloadCallback) callback;
                        callBack.setHolder(holder);
                    }
                }

            }
        }
        if ((lan.wordlibState == LanBean.DOWNLOADING) || (lan.wordlibState == LanBean.INQUEUE)) {
            String url;
            // The word-library URL depends on the CPU, ARM or x86; startDownloads and the cancel
            // button use the same choice.
            if (DeviceUtils.isArmCpu()) {
                url = lan.wordlibFileUrl;
            } else {
                url = lan.x86WordlibFileUrl;
            }
            if (!TextUtils.isEmpty(url)) {
                BaseCallBack callback = downloadManager.getCallback(url);
                if (callback != null && callback.getState() != BaseCallBack.State.SUCCESS) {
                    if (callback instanceof WordlibDownloadCallback) {
                        WordlibDownloadCallback callBack = (WordlibDownloadCallback) callback;
                        callBack.setHolder(holder);
                    } else if (callback instanceof LexiconUpdater.WordLibDownloadCallBack) {
                        WordlibDownloadCallback wordlibDownloadCallback = new WordlibDownloadCallback(context, this, true);
                        wordlibDownloadCallback.setHolder(holder);
                        wordlibDownloadCallback.setUserTag(lan);
                        wordlibDownloadCallback.setCancelable(callback.getCancelable());
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * The keyboard state picks the branch: FAILURE retries the keyboard file, and any other state
     * starts the word library. Both return early when a callback is already registered for the
     * URL.
     */
    public void startDownloads(LanBean lan, ViewHolder holder) {
        if (lan.keyboardState != LanBean.FAILURE) {

            // handle lexicon
            String wordlibFileUrl;
            if (DeviceUtils.isArmCpu()) {
                wordlibFileUrl = lan.wordlibFileUrl;
            } else {
                wordlibFileUrl = lan.x86WordlibFileUrl;
            }
            if (downloadManager.hasCallback(wordlibFileUrl)) {
                return;
            }
            // With a keyboard URL but no usable word-library URL (empty or not starting with
            // "http"), the language counts as done without a lexicon. For example, keyboard URL
            // set and word-library URL "" gives DOWNLOADED with isSelfNoLexicon true. If both URLs
            // are empty, the next check sets FAILURE instead.
            if (!TextUtils.isEmpty(lan.keyboardFileUrl)) {
                // have keyboard file, but no wordlib url
                if (TextUtils.isEmpty(wordlibFileUrl) || !wordlibFileUrl.startsWith("http")) {
                    lan.wordlibState = LanBean.DOWNLOADED;
                    lan.isSelfNoLexicon = true;
                    DbManager2.getInstance().saveLan(lan);
                    refreshItemViews(lan, holder);
                    return;
                }
            }
            if (TextUtils.isEmpty(wordlibFileUrl) || !wordlibFileUrl.startsWith("http")) {
                lan.wordlibState = LanBean.FAILURE;
                DbManager2.getInstance().saveLan(lan);
                refreshItemViews(lan, holder);
                return;
            }

            // The word library is saved in the libs dir under the layout file key built from the
            // abbreviation with ".exe".
            final String wordLibfilePath = ThemeManager2.getInstance().getLibsDir() + File.separator + ThemeManager2.getLayoutFileKey(lan.abbreviation, ".exe");
            // Progress is zeroed and the queued state saved before the download starts, so rows
            // and the database show a fresh queued entry.
            lan.wordlibState = LanBean.INQUEUE;
            lan.max = 0;
            lan.progress = 0;
            DbManager2.getInstance().saveLan(lan);

            WordlibDownloadCallback callback = new WordlibDownloadCallback(context, this, true);
            callback.setHolder(holder);
            callback.setUserTag(lan);
            Callback.Cancelable wordlibCancelabel = downloadManager.download(wordlibFileUrl, wordLibfilePath, callback);
            callback.setCancelable(wordlibCancelabel);
            callback.addTempFileSize();
            if (wordlibCancelabel != null) {
                downloadManager.addCallback(wordlibFileUrl, callback);
            }
        } else {
            // handle keyboard
            if (downloadManager.hasCallback(lan.keyboardFileUrl)) {
                return;
            }

            // The keyboard path is the same one getView uses for queued keyboards.
            final String filePath = ThemeManager2.getInstance().getDataDir() + lan.abbreviation
                    + "_theme.q";

            DownloadCallback callback = new DownloadCallback(context, this, true);
            callback.setHolder(holder);
            callback.setUserTag(lan);
            Callback.Cancelable keyboardCancelable = downloadManager.download(lan.keyboardFileUrl, filePath, callback);
            callback.setCancelable(keyboardCancelable);
            callback.addTempFileSize();
            if (keyboardCancelable != null) {
                downloadManager.addCallback(lan.keyboardFileUrl, callback);
            }

        }
    }

    /**
     * Derives every visibility and label in the row from the bean's state fields alone, so it can
     * be called again after any state change.
     */
    public void refreshItemViews(LanBean lan, ViewHolder holder) {
        if (lan == null || holder == null) {
            return;
        }

        // Levels pick the check-box image: 0 busy and unused, 3 busy and used, 1 idle and unused,
        // 2 idle and used. For example, keyboard DOWNLOADED, word library DOWNLOADING and isUsed
        // true give 3.
        holder.checkBox.setImageLevel(lan.keyboardState == LanBean.DOWNLOADING
                || lan.keyboardState == LanBean.INQUEUE
                || lan.wordlibState == LanBean.INQUEUE
                || lan.wordlibState == LanBean.DOWNLOADING ?
                lan.isUsed ? 3 : 0 : lan.isUsed ? 2 : 1);
        // The spinner shows while either file is only queued; the determinate bar below shows only
        // while the word library is downloading.
        holder.animationProgressBar.setVisibility(lan.wordlibState == LanBean.INQUEUE ||
                lan.keyboardState == LanBean.INQUEUE ? View.VISIBLE : View.GONE);
        if (lan.wordlibState == LanBean.DOWNLOADING) {
            holder.downloadBar.setVisibility(View.VISIBLE);
        } else {
            holder.downloadBar.setVisibility(View.GONE);
        }
        // Progress text and the cancel button always follow the download bar's visibility.
        holder.progressText.setVisibility(holder.downloadBar.getVisibility());
        holder.cancelButton.setVisibility(holder.downloadBar.getVisibility());
        if (holder.downloadBar.getVisibility() == View.VISIBLE) {
            holder.downloadBar.setMax(lan.max);
            holder.downloadBar.setProgress(lan.progress);
            // With zero bytes received, the fixed text "0.01KB" is shown instead of a formatted
            // zero; the total always comes from Formatter.formatFileSize on lan.max.
            String current = "0.01KB";
            if (lan.progress != 0) {
                current = Formatter.formatFileSize(context, lan.progress);
            }
            String total = Formatter.formatFileSize(context, lan.max);
            holder.progressText.setText(current + "/" + total);
        }

        // The update button shows only when the keyboard is downloaded and the word library is in
        // none of the queued, downloading or downloaded states, and the language is not marked as
        // having no lexicon.
        holder.updateButton.setVisibility(lan.keyboardState == LanBean.DOWNLOADED
                &&lan.wordlibState != LanBean.INQUEUE
                && lan.wordlibState != LanBean.DOWNLOADING
                && lan.wordlibState!=LanBean.DOWNLOADED
                &&!lan.isSelfNoLexicon
                ?View.VISIBLE:View.GONE);

        // The more-keyboard button needs the update button hidden, neither file queued or
        // downloading, and a layout entry for the abbreviation.
        holder.moreKeyboardButton.setVisibility(holder.updateButton.getVisibility()==View.GONE
                && lan.keyboardState != LanBean.INQUEUE
                && lan.keyboardState != LanBean.DOWNLOADING
                && lan.wordlibState != LanBean.INQUEUE
                && lan.wordlibState != LanBean.DOWNLOADING
                && ThemeManager2.getInstance().hasLayoutEntry(lan.abbreviation) ? View.VISIBLE : View.GONE);


        // On Wi-Fi or with no network, the badge shows only after a successful word-library
        // download. On a non-Wi-Fi connection it also shows when a newer word-library version
        // exists, and is hidden while either file is queued or downloading.
        if (NetworkUtils.isWifiConnected() || !NetworkUtils.isNetworkAvailable()) {
            holder.hasNewText.setVisibility(lan.downloadWordlibSuccess ? View.VISIBLE : View.GONE);
            holder.hasNewText.setText(R.string.wordlib_new_version_already);
        } else {
            if (lan.newWordLibVersion > lan.wordlibFileVersion || lan.downloadWordlibSuccess) {
                if (lan.wordlibState == LanBean.INQUEUE
                        || lan.wordlibState == LanBean.DOWNLOADING
                        || lan.keyboardState == LanBean.INQUEUE
                        || lan.keyboardState == LanBean.DOWNLOADING) {
                    holder.hasNewText.setVisibility(View.GONE);
                } else {
                    holder.hasNewText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.hasNewText.setVisibility(View.GONE);
            }
            if (lan.downloadWordlibSuccess) {
                holder.hasNewText.setText(context.getString(R.string.wordlib_new_version_already));
            } else {
                holder.hasNewText.setText(context.getString(R.string.wordlib_has_new_version));
            }
        }

        // The selection text shows only when the badge is hidden, the keyboard is downloaded and
        // the word library is neither queued nor downloading.
        holder.selectStateText.setVisibility(holder.hasNewText.getVisibility() == View.VISIBLE
                || lan.keyboardState != LanBean.DOWNLOADED
                || lan.wordlibState == LanBean.DOWNLOADING
                || lan.wordlibState == LanBean.INQUEUE
                ? View.GONE : View.VISIBLE);

        if (holder.selectStateText.getVisibility() == View.VISIBLE) {
            String keyboardName;
            // For a used language the selected keyboard's layout-map value is cut at "-" and its
            // second part kept, e.g. "en-QWERTY" becomes "QWERTY", then the in-use string is
            // appended. With no layout map only the in-use string is shown.
            if (lan.isSelfNoLexicon || lan.wordlibState == LanBean.DOWNLOADED) {
                if (lan.isUsed) {
                    keyboardName = "";
                    SparseArray<String> sparseArray = ThemeManager2.getInstance().getLayoutMap(lan.abbreviation);
                    if (sparseArray != null) {
                        keyboardName = sparseArray.get(
                                ThemeManager2.getInstance().getSelectedKeyboard(lan.abbreviation));
                        if (!TextUtils.isEmpty(keyboardName)) {
                            keyboardName = keyboardName.split("-")[1];
                        }
                    }
                    keyboardName += context.getString(R.string.setting_lan_use);
                } else {
                    keyboardName = context.getString(R.string.setting_lan_nouse);
                }
            } else {
                keyboardName = context.getString(R.string.wifi_down_dictionary_tips);
            }
            holder.selectStateText.setText(keyboardName);
        }
    }

    /**
     * Shows the title followed by the resource string in a single toast.
     */
    public void showToast(final String title, int resId, final Context context) {
        String msg = title + context.getString(resId);
        ToastUtils2.showToast(context, msg);
    }

    @Override
    public void onClick(View v) {
        if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
            return;
        }
        final LanBean lan = (LanBean) v.getTag(R.id.down_lan_bean_key);
        final View parentView = (View) v.getTag(R.id.down_lan_parent_view_key);
        // Taps on a button of a row that was never bound to an entry carry no tags and are
        // ignored.
        if (lan == null || parentView == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_check_box:
                fragment.operateLexiconDownload(lan, (ViewHolder) parentView.getTag());
                break;
            case R.id.iv_update:
                // The network is checked before starting and again afterwards, so the toast shows
                // whenever it is unavailable after the attempt.
                if (NetworkUtils.isNetworkAvailable()) {
                    startDownloads(lan, (ViewHolder) parentView.getTag());
                    refreshItemViews(lan, (ViewHolder) parentView.getTag());
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils2.showToast(context,R.string.settings_net_unavailable);
                }
                break;
            case R.id.iv_more_keyboard:
                // The layout dialog opens only for a downloaded keyboard whose word library is not
                // downloading, and only when there are at least two layouts to choose between.
                if (lan.keyboardState != LanBean.DOWNLOADED || lan.wordlibState == LanBean.DOWNLOADING) {
                    break;
                }
                final SparseArray<String> sparseArray = ThemeManager2.getInstance().getLayoutMap(lan.abbreviation);
                if (sparseArray != null && sparseArray.size() > 1) {
                    MoreKeyboardFragmentDialog fragmentDialog = new MoreKeyboardFragmentDialog(lan, (ViewHolder) parentView.getTag(), this, sparseArray);
                    android.app.FragmentManager fragmentManager = fragment.getActivity().getFragmentManager();
                    fragmentDialog.show(fragmentManager,"MoreKeyboardFragmentDialog");
                }
                break;
            // Cancel stops only the word-library download for this CPU's URL, through the
            // cancelable kept by its registered callback; keyboard downloads are not cancelled
            // here.
            case R.id.lan_download_cancel: {
                String url;
                if (DeviceUtils.isArmCpu()) {
                    url = lan.wordlibFileUrl;
                } else {
                    url = lan.x86WordlibFileUrl;
                }
                BaseCallBack callBack = downloadManager.getCallback(url);
                Callback.Cancelable cancelabel = callBack != null ? callBack.getCancelable() : null;
                if (cancelabel != null) {
                    cancelabel.cancel();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Caches a row's views between binds; it is an inner class, so each holder keeps a reference
     * to its adapter, and download callbacks and the layout dialog receive it to update the row.
     */
    public class ViewHolder {
        public TextView lanName;
        public TextView hasNewText;
        public TextView selectStateText;
        public ImageView checkBox;
        public ProgressBar downloadBar;
        public ImageView cancelButton;
        public TextView progressText;
        public ProgressBar animationProgressBar;
        public ImageView moreKeyboardButton;
        public ImageView updateButton;
        public ViewHolder() {

        }

        public void reset() {
        }
    }

}
