/*
 * A settings screen that lists keyboard languages in two groups: those already on the device, read
 * from DbManager2, and those the server offers that are not yet downloaded. loadLanguages shows
 * the database list at once, then asks ServerApi for the config. LanResponseListener posts cached
 * and live replies onto the handler, handleServerData merges them into the second list, and
 * updateAdapters pushes both lists to their adapters. Taps move a language into the downloaded
 * list, clicks on a downloaded row switch it on or off, and long clicks offer deletion. The fields
 * downloadedLans, undownloadedLans and serverLans are edited in place by all these paths and are
 * read by the adapters.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.melvalia.inputmethod.LanguageConfig2;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.settings.data.Callback2;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;
import com.melvalia.inputmethod.settings.ui.adapter.LanListAdapter;
import com.melvalia.inputmethod.settings.ui.adapter.LanguageListAdapter;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.LanResult;
import com.melvalia.inputmethod.settings.ui.sort.LanguageSorter;
import com.melvalia.inputmethod.settings.ui.widget.FullScreenDialog;
import com.melvalia.inputmethod.settings.ui.widget.LinearListView;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.melvalia.inputmethod.util.NetworkUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingLanFragment extends BaseManagerFragment {
	
	private static final String TAG = "SettingLanFragment";
	
	
	/**
	 * Read once when the class loads. It is the ceiling that both activation paths compare against
	 * DefaultProperties.pref_lanenabed.
	 */
	private static final int maxLanCount = LanguageConfig2.getInstance().getMaxActivate();

	private Context context;
	private ListView undownloadListView;
	private LinearListView downloadListView;

	protected LanguageListAdapter undownloadAdapter;
	protected LanListAdapter downloadAdapter;
	
	private LanResponseListener responseListener;
	
	private FullScreenDialog deleteDialog;
	
    //是否已经加载数据
    private boolean isViewReady;
    
	private View loadingView;
	private View networkTipsView;
	private View networkTipsTextView;
	private View undownloadTitleView;
	
	private LanResult lanResult;
	/**
	 * Starts as the database list, sorted by LanguageSorter. Click and delete handlers add and
	 * remove beans here directly, and the download adapter is refreshed with this same list.
	 */
	private List<LanBean> downloadedLans;
	/**
	 * Stays null until a server reply or the database fallback in showUndownloadedLans fills it,
	 * which is why several paths check it for null first.
	 */
	private List<LanBean> undownloadedLans; 
	/**
	 * the language whose lexicon was requested through the launch intent
	 * */
	private String downloadLexiconName;
	
	private boolean isArabic;
	
	/**
	 * Created without a Looper, so it runs on the thread that built the fragment. Message 1 runs
	 * the delayed input method check; LanResponseListener also posts its results here so views are
	 * touched on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler () {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					InputMethodUtils.openImeSelectionIfNotDefault(context);
					break;

				default:
					break;
			}
		}
		
	};
	
	/**
	 * Copy of the last successful server list. The delete paths look a removed bean up here with
	 * indexOf, which relies on LanBean equality, to put the server's bean back into the
	 * undownloaded list.
	 */
	private List<LanBean> serverLans = new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    DailyStatistics.getInstance().recordEvent(11);
		View view = inflater.inflate(R.layout.fragment_setting_lan, null);
		this.isArabic = DeviceUtils.isRtlLanguage();
		this.context = this.getActivity();
		this.responseListener = new LanResponseListener();
		
		// initViews must run before loadLanguages, because loadLanguages shows loadingView and
		// startLoadingAnimation assigns it. isViewReady is set afterwards, so onBecomeVisible
		// cannot reload before the views exist.
		initViews(view, inflater);
		loadLanguages();
		isViewReady = true;
		
		// delayed check whether this keyboard is the selected input method
		handler.sendEmptyMessageDelayed(1, 300);
		
		return view;
	}
	
	@Override
	protected void onBecomeVisible() {
		super.onBecomeVisible();
		// After the first creation, the lists are reloaded from the database and the server every
		// time the fragment becomes visible again.
		if(isViewReady) {
			loadLanguages();
		}
		
	}
	
	@Override
	protected void onBecomeHidden() {
		super.onBecomeHidden();
		// The downloadWordlibSuccess flag is cleared and saved for each downloaded language as the
		// fragment hides, so it lasts only while the screen is shown.
		if (isViewReady && downloadedLans != null) {
			for (LanBean lanBean : downloadedLans) {
				if (lanBean.downloadWordlibSuccess) {
					lanBean.downloadWordlibSuccess = false;
					DbManager2.getInstance().saveLanBean(lanBean);
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the pending delayed message 1 and any posted response runnables, so none of them
		// touches views after they are gone.
		handler.removeCallbacksAndMessages(null);
	}

    
	/**
	 * The header holds the downloaded list and the title of the undownloaded list, and it is added
	 * as a ListView header so the whole page scrolls as one. The header takes position 0, which is
	 * why the undownload click listener subtracts one. The layout is chosen by text direction.
	 */
	private void initViews(View view, LayoutInflater inflater) {
		this.undownloadListView = (ListView) view.findViewById(R.id.download_languages);
		View headView = inflater.inflate(DeviceUtils.isRtlLanguage() ? R.layout.setting_lan_listview_header_layout_arab
				: R.layout.setting_lan_listview_header_layout, null);
		this.downloadListView = (LinearListView) headView.findViewById(R.id.download_lan_listview);
		undownloadTitleView = headView.findViewById(R.id.undownload_lan_title);
		undownloadListView.addHeaderView(headView);
		undownloadListView.setSelected(true);
		
		this.networkTipsView = view.findViewById(R.id.network_tips);
		this.networkTipsTextView = networkTipsView.findViewById(R.id.network_tips);
		
		startLoadingAnimation();
	}
	
	private void startLoadingAnimation() {
		// loadingView sits inside networkTipsView. The animation is started once here, and later
		// code only toggles the view's visibility.
		this.loadingView = networkTipsView.findViewById(R.id.loading);
		final View ivLoadingImg = loadingView
				.findViewById(R.id.iv_loding);
		AnimationDrawable loadingAnim = (AnimationDrawable) ivLoadingImg
				.getBackground();
		loadingAnim.start();
	}
	
	private void loadLanguages() {
		// The first call to updateAdapters may run while undownloadedLans is still null, so the
		// undownloaded adapter is created empty until the server or the fallback answers.
		this.downloadedLans = DbManager2.getInstance().getDownloadedLans();
		LanguageSorter.sort(downloadedLans);
		updateAdapters(false);
		
		loadingView.setVisibility(View.VISIBLE);
		ServerApi.fetchConfig(responseListener);
	}
	
	/**
	 * 处理服务器返回的列表数据
	 * */
	private void handleServerData(final JSONObject response) {
		// A null response is ignored.
		if(response == null) {
			return;
		}
		this.lanResult = ResponseParser.parseLanResult(response);
		int code = lanResult.code;
		// Only code 0 changes anything. Any other code leaves both lists as they were.
		if(code == 0) {
			List<LanBean> serverLans = this.lanResult.lanList;
			this.serverLans.clear();
			this.serverLans.addAll(serverLans);
			// The result of mergeLanBeans over the database list and the server list becomes the
			// undownloaded list, and it is sorted only when it is non-empty.
			this.undownloadedLans = ServerApi.mergeLanBeans(downloadedLans, serverLans);
			if(undownloadedLans != null && undownloadedLans.size() > 0) {
				LanguageSorter.sortWithPreference(undownloadedLans);
			}
			updateAdapters(true);
			
			// Runs after updateAdapters, so downloadAdapter exists when the requested lexicon is
			// marked.
			handleDownloadIntent();
		}
	}
	
	private void updateAdapters(boolean scrollTop) {
		// On the first call each adapter is created and its listeners are attached. On later calls
		// the lists are only handed over, and the undownloaded title is shown or hidden by whether
		// that list has entries.
		if(undownloadAdapter == null) {
			undownloadAdapter = new LanguageListAdapter(context, undownloadedLans);
			undownloadListView.setAdapter(undownloadAdapter);
			undownloadListView.setOnItemClickListener(undownloadItemClickListener);
		} else {
			if (undownloadedLans != null && undownloadedLans.size() != 0) {
				undownloadTitleView.setVisibility(View.VISIBLE);
			} else {
				undownloadTitleView.setVisibility(View.GONE);
			}
			undownloadAdapter.setLanBeans(undownloadedLans);
		}
		if (downloadAdapter == null) {
			downloadAdapter = new LanListAdapter(context, this, downloadedLans);
			downloadListView.setAdapter(downloadAdapter);
			downloadListView.setOnItemClickListener(downloadItemClickListener);
			downloadListView.setOnItemLongClickListener(downloadItemLongClickListener);
		} else {
			downloadAdapter.updateLans(downloadedLans);
		}
	}
	
	private AdapterView.OnItemClickListener undownloadItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If the input method selection screen was opened, the click is consumed and nothing
            // else happens.
            if(InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return;
            }
            
			if(view == networkTipsView) {
				return;
			}
			// skip the header view
			position = position - 1;
			if(position < 0) {
				return;
			}
			if(undownloadAdapter.getCount() > 0 
					&& position < undownloadAdapter.getCount()) {
			    
			    // The storage check runs before any state changes; if it fails, only a message
			    // dialog is shown.
			    if(!StorageSpaceUtils.checkInternalSpace(6291458L)) {
                    new MessageDialog.MessageDialogBuilder(getActivity())
                            .setMessage(R.string.space_not_enough_tips).setCancelable(false)
                            .setNegativeButton(R.string.ok, new Runnable() {

                                @Override
                                public void run() {
                                }
                            })
                            .create();
                    return;
                }
			    
				LanBean bean = undownloadAdapter.getLanBean(position);
				LanBean downloadedBean = null;
				if(bean != null) {
					downloadedBean = DbManager2.getInstance()
							.getLanBean(bean.abbreviation);
				}
				// First case: the language is not in the database and is not a hidden preload. It
				// is queued for keyboard download and moved across lists, and this needs a network
				// connection.
				if(downloadedBean == null && bean.source != LanBean.SOURCE_PRELOAD_NOT_SHOW) {
                    if(!NetworkUtils.isNetworkAvailable()) {
                        ToastUtils2.show(context, R.string.settings_net_unavailable);
                        return;
                    }
				    bean.keyboardState = LanBean.INQUEUE;
				    downloadedLans.add(bean);
				    undownloadedLans.remove(bean);
				} else if(downloadedBean != null && downloadedBean.source == LanBean.SOURCE_PRELOAD_NOT_SHOW) {
				    // Second case: the database holds it as a hidden preload. It becomes a visible
				    // downloaded entry, and its lexicon is queued only if downloadedBean lacks
				    // one. In any other case the lists are just refreshed.
				    bean.source = LanBean.SOURCE_DOWNLOAD;
				    bean.keyboardState = LanBean.DOWNLOADED;
				    bean.wordlibState = downloadedBean.isLackLexicon() ? LanBean.INQUEUE : LanBean.DOWNLOADED;
				    
				    downloadedLans.add(bean);
				    undownloadedLans.remove(bean);
				    
				    // 如果在应用语言字上限内
					if (DefaultProperties.pref_lanenabed.getValue() < maxLanCount)
					{
						// Example: with maxLanCount 3 and two languages active, the language is
						// activated. With three already active it stays downloaded but inactive.
						bean.isUsed = true;
						saveActiveLans(downloadedLans);
					}
				    
				    DbManager2.getInstance().saveLanBean(bean);
				}
				
				undownloadTitleView.setVisibility(undownloadedLans.size() > 0 ? View.VISIBLE : View.GONE);
				
				downloadAdapter.updateLans(downloadedLans);
				undownloadAdapter.setLanBeans(undownloadedLans);
				if (undownloadedLans != null && undownloadedLans.size() > 0) {
					// setSelection(0) targets the header row, which scrolls the page back to the
					// top.
					undownloadListView.setSelection(0);
				}
			}
		}
	};
	
	private LinearListView.OnItemLongClickListener downloadItemLongClickListener = new LinearListView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(LinearListView linearListView, View view, int position, long id) {
		    // Checks run in order: the language is in use, then it is preloaded, then a download
		    // is in progress. Each stops the delete dialog but still returns true, so the long
		    // press counts as handled.
		    if(InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return false;
            }
		    
			final LanBean lanBean = downloadAdapter.getLanBean(position);
			
			if(lanBean == null) {
				return false;
			}
			
			if(lanBean.isUsed) {
				ToastUtils2.show(context, R.string.setting_lan_used_no_delete);
				return true;
			}
			
			if(lanBean.source == LanBean.SOURCE_PRELOAD) {
				ToastUtils2.show(context, R.string.en_can_not_delete);
				return true;
			}
			
			if(lanBean.wordlibState == LanBean.DOWNLOADING
					|| lanBean.wordlibState == LanBean.INQUEUE 
					|| lanBean.keyboardState == LanBean.INQUEUE
					|| lanBean.keyboardState == LanBean.DOWNLOADING) {
				return true;
			}
			// In right-to-left layouts the cancel and delete actions swap button sides. Either
			// way, cancel clears deleteDialog and delete calls removeDownloadedLan.
			if (DeviceUtils.isRtlLanguage()) {

	            deleteDialog = new FullScreenDialog.AlertDialogBuilder(context).setCancelable(true)
	                    .setTitle(R.string.delete_hint)
	                    .setNegativeButton(com.daldarel.adhub.R.string.cancel, new Runnable() {

	                        @Override
	                        public void run() {
	                            deleteDialog = null;
	                        }
	                    }).setPositiveButton(R.string.delete, new Runnable() {

	                        @Override
	                        public void run() {
	                            removeDownloadedLan(lanBean);
	                        }
	                    }).create();
	        } else {
	            deleteDialog = new FullScreenDialog.AlertDialogBuilder(context).setCancelable(true)
	                    .setTitle(R.string.delete_hint)
	                    .setPositiveButton(com.daldarel.adhub.R.string.cancel, new Runnable() {

	                        @Override
	                        public void run() {
	                            deleteDialog = null;
	                        }
	                    }).setNegativeButton(R.string.delete, new Runnable() {

	                        @Override
	                        public void run() {
	                            removeDownloadedLan(lanBean);
	                        }
	                    }).create();
	        }
			return true;
		}
		
	};
	
	private LinearListView.OnItemClickListener downloadItemClickListener
		= new LinearListView.OnItemClickListener() {
	    
        @Override
        public void onItemClick(LinearListView linearListView, View view, int position, long id) {
            if(InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return;
            }
            
            LanBean bean = downloadAdapter.getLanBean(position);
            // Only rows whose keyboard is fully downloaded and whose lexicon is not queued or
            // downloading reach the toggle. The row's ViewHolder comes from the view tag.
            if(bean != null && bean.keyboardState == LanBean.DOWNLOADED) {
                if(bean.wordlibState == LanBean.DOWNLOADING
                        || bean.wordlibState == LanBean.INQUEUE) {
                    return;
                } else {
                    operateLexiconDownload(bean, (LanListAdapter.ViewHolder) view.getTag());
                }
            }
        }
    };

    /**
     * Toggles whether a downloaded language is active.
     */
	public void operateLexiconDownload(LanBean bean,
			LanListAdapter.ViewHolder holder) {
		// Toggles isUsed, so the download guards are checked again here because the method is
		// public and can be called from outside the click listener.
		if(bean.keyboardState == LanBean.DOWNLOADING
				|| bean.keyboardState == LanBean.INQUEUE) {
		    //键盘下载时不处理
			return;
		}
		
		if(bean.wordlibState == LanBean.DOWNLOADING
		        || bean.wordlibState == LanBean.INQUEUE) {
		    //词典下载时不处理
			return;
		}
		
		if(bean.isUsed) {
			// At least one language must stay active. When the stored count is 1 or less, only a
			// toast is shown and the bean is left unchanged.
			if(DefaultProperties.pref_lanenabed.getValue() <= 1) {
				ToastUtils2.show(context, R.string.setting_lan_limit_down);
				return;
			}
			bean.isUsed = false;
			saveActiveLans(downloadedLans);
			ToastUtils2.show(context, R.string.setting_lan_download_no_selected);
			
			// If the language being switched off is the current one, the first remaining active
			// language takes over. If none is found, the current setting is kept.
			if(KeyboardProperties.CurLanguage.getValue().equals(bean.abbreviation)) {
				String lan = MyPreferencesManager.getDefaultPreferences().getFirstActiveLanguage();
				if(!TextUtils.isEmpty(lan)) {
					KeyboardProperties.CurLanguage.setValueAndApply(lan);
				}
			}
		} else {
			// Activation is allowed when the keyboard did not fail, or when the lexicon is still
			// missing. A failed keyboard with a full lexicon returns without saving anything.
			if(bean.keyboardState != LanBean.FAILURE
					|| bean.isLackLexicon()) {
				if(DefaultProperties.pref_lanenabed.getValue() >= maxLanCount) {
					ToastUtils2.show(context, getString(R.string.setting_lan_limit_up, maxLanCount));
					return;
				}
				bean.isUsed = true;
				saveActiveLans(downloadedLans);
				ToastUtils2.show(context, R.string.setting_lan_download_selected);
			} else {
				return;
			}
		}
		
		// Reached only after a change to isUsed. It saves the bean and redraws only its row.
		DbManager2.getInstance().saveLanBean(bean);
		downloadAdapter.refreshItemViews(bean, holder);
	}
	
	/**
	 * Save the list of activated languages to the preferences
	 * 保存已激活的语言列表到偏好设置
	 * 
	 * @param lanBeans Lan to be saved 已存在的语言列表
	 * */
	public void saveActiveLans(final List<LanBean> lanBeans) {
	    MyPreferencesManager.getDefaultPreferences()
	            .saveActiveLansToSpAndUpdateSubtypes(lanBeans);
	}
	
	/**
	 * @param updateDownloadedLanList refresh the downloaded list
	 * @param updateUndownloadedLanList re-sort and refresh the undownloaded list
	 */
	private void refreshLists(boolean updateDownloadedLanList, boolean updateUndownloadedLanList) {
		if (updateDownloadedLanList) {
			if (downloadAdapter != null) {
				downloadAdapter.updateLans(downloadedLans);
			}
		}
		if (updateUndownloadedLanList) {
			if (undownloadAdapter != null) {
				// When no undownloaded list exists there is nothing to sort, and the downloaded
				// list has already been refreshed above.
				if (undownloadedLans == null) {
					return;
				}
				LanguageSorter.sortWithPreference(undownloadedLans);
				undownloadAdapter.setLanBeans(undownloadedLans);
			}
		}
	}
	
    private class LanResponseListener extends Callback2<JSONObject> {
        
        /**
         * Holds the cached reply, so that an identical live reply arriving later can be skipped.
         */
        private JSONObject lastResponse;

        @Override
        public void onSuccess(JSONObject response) {
            handleResponse(response);
        }

        @Override
        public void onCacheLoaded(JSONObject response) {
            handleCachedResponse(response);
        }

        public void handleCachedResponse(final JSONObject response) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The spinner is hidden even when the cache holds nothing.
                    loadingView.setVisibility(View.GONE);
                    lastResponse = response;
                    if (response != null) {
                        handleServerData(response);
                    }
                }
            });
        }
        
        public void handleResponse(final JSONObject response) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    if (response != null) {
                        // Replies are compared by their JSON text. A live reply equal to the
                        // cached one does not rebuild the lists.
                        if (lastResponse != null && response.toString().equals(lastResponse.toString())) {
                            return;
                        } else {
                            handleServerData(response);
                        }
                    }
                }
            });
            
        }

        @Override
        public void onError(VolleyError error) {
            // On a network error, the list falls back to the languages stored in the database.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showUndownloadedLans();
                }
            });
        }
    }
	
	private void removeDownloadedLan(LanBean lanBean) {
		// Removes the language's theme data and its database row, then puts the server's bean back
		// into the undownloaded list if the server offers it. refreshLists then re-sorts that
		// list.
		ThemeManager2.getInstance().removeLanguage(lanBean.abbreviation);
		downloadedLans.remove(lanBean);
		DbManager2.getInstance().deleteLanBean(lanBean.abbreviation);
		if (undownloadedLans != null) {
			int index = serverLans.indexOf(lanBean);
			if (index >= 0) {
				undownloadedLans.add(serverLans.get(index));
			}
			undownloadTitleView.setVisibility(undownloadedLans.size() > 0 ? View.VISIBLE : View.GONE);
		}
		refreshLists(true, true);
	}
	
	public void removeLanguage(LanBean lanBean) {
		// Unlike removeDownloadedLan, this leaves theme data and the undownloaded title alone, and
		// it re-sorts only when the server bean was added back.
		downloadedLans.remove(lanBean);
		DbManager2.getInstance().deleteLanBean(lanBean.abbreviation);
		int index = serverLans.indexOf(lanBean);
		if(index >= 0) {
			undownloadedLans.add(serverLans.get(index));
			LanguageSorter.sortWithPreference(undownloadedLans);
		}
		
		downloadAdapter.updateLans(downloadedLans);
		undownloadAdapter.setLanBeans(undownloadedLans);
	}
	
	/**
	 * Marks the lexicon requested through the launch intent as waiting to download.
	 * */
	private void handleDownloadIntent() {
		// The server reply can arrive after the fragment has left its activity.
		if (getActivity() == null) {
			return;
		}
		Intent intent = getActivity().getIntent();
		if(intent != null) {
			downloadLexiconName = intent.getStringExtra("downloadlexicon");
			// The extra is removed once read, so later replies do not queue the same request
			// again. The name stays in the field, however.
			intent.removeExtra("downloadlexicon");
		}
		
        if(!NetworkUtils.isNetworkAvailable()) {
            return;
        }
		if (downloadLexiconName != null) {
			LanBean  requestedLanBean = null;
			for (LanBean lanBean : downloadedLans) {
				if (downloadLexiconName.equals(lanBean.abbreviation)) {
					requestedLanBean = lanBean;
					break;
				}
			}
			if (requestedLanBean != null) {
				String url;
				// ARM devices use wordlibFileUrl and all others use x86WordlibFileUrl.
				if (DeviceUtils.isArmCpu()) {
					url = requestedLanBean.wordlibFileUrl;
				} else {
					url = requestedLanBean.x86WordlibFileUrl;
				}
				// A request without an http URL is forgotten. Otherwise the bean is only marked
				// INQUEUE and the list is redrawn.
				if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
					downloadLexiconName = null;
				} else {
					requestedLanBean.wordlibState = LanBean.INQUEUE;
					downloadAdapter.updateLans(downloadedLans);
				}
			}

		}
	}
	
	private void showUndownloadedLans() {
	    loadingView.setVisibility(View.GONE);
        // Every language in the database minus the downloaded ones, matched by LanBean equality,
        // becomes the undownloaded list. If the database has none, the network tips text is shown.
        List<LanBean> dbUndownloadedLans = DbManager2.getInstance().getAllLans();
        if (dbUndownloadedLans != null && dbUndownloadedLans.size() > 0) {
            dbUndownloadedLans.removeAll(downloadedLans);
            undownloadedLans = dbUndownloadedLans;
            if(undownloadedLans != null) {
                LanguageSorter.sortWithPreference(undownloadedLans);
            }
            updateAdapters(false);
        } else {
            networkTipsTextView.setVisibility(View.VISIBLE);
        }
	}
}
