/*
 * Keeps one shared instance holding the emoji usage history and the emoji category list, both
 * built from XML resources and a file in the app's files directory. Construction first seeds
 * history from the fast_input_init XML once, guarded by a preference, and then builds the
 * categories from the emoji XML. The first category, "Emoji_History", mirrors the history.
 * recordUsage raises counts in a map keyed by the unified string and rebuilds the history list
 * from it, sorted by falling count. loadHistory and saveHistory move the list to and from
 * emoji_history.dat by Java serialization, and the static historyChanged flag marks usage recorded
 * since the last save.
 */
package com.melvalia.inputmethod.keyboard.expression.emoji;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.keyboard.expression.ExpressionItem;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmojiHistoryManager {

	private static final String TAG = "c";

	private List<ExpressionItem> categories = new ArrayList<ExpressionItem>();
	/**
	 * Index of every history entry by its unified string; recordUsage rebuilds history from its
	 * values, so an emoji counts once however often it is used.
	 */
	private Map<String, ExpressionEmojiBean> emojiByUnified = new HashMap<String, ExpressionEmojiBean>();
	/**
	 * Sorted by descending count after each recordUsage call; after loading it keeps file or XML
	 * order.
	 */
	private List<ExpressionEmojiBean> history = new ArrayList<ExpressionEmojiBean>();
	private List<ExpressionEmojiBean> digitEmojis;
	
	private UsageComparator comparator = new UsageComparator();
	private static volatile EmojiHistoryManager instance = null;
	/**
	 * Set by recordUsage and cleared by saveHistory, so callers can skip saving when nothing was
	 * used.
	 */
	private static boolean historyChanged = false;
	
	private Context context;

	private String versionCode;


	/**
	 * History is seeded before loadCategories runs because the recent category copies history as
	 * it stands then.
	 */
	private EmojiHistoryManager() {
		context = HitapApp.initConfig();
		loadInitialHistory(false);
		loadCategories();
	}

	/**
	 * Double-checked locking; the volatile field keeps other threads from seeing a half-built
	 * instance.
	 */
	public static EmojiHistoryManager getInstance() {

		if (instance == null) {
			synchronized (EmojiHistoryManager.class) {
				if (instance == null) {
					instance = new EmojiHistoryManager();
				}
			}
		}
		return instance;
	}
	
	public synchronized List<ExpressionEmojiBean> getRecentEmojis() {
		
        // With fewer than 10 entries, a forced default load appends the XML entries not yet
        // present; if there are still fewer than 10, an empty list is returned.
        int historyCount = 10;
		List<ExpressionEmojiBean> recentList = new ArrayList<ExpressionEmojiBean>();
		if (history.size() >= historyCount) {
			recentList.addAll(history.subList(0, historyCount));
		} else { 
			loadInitialHistory(true);
			// load pre-add emoji history.
			if(history.size() >= historyCount) {
				recentList.addAll(history.subList(0, historyCount));
			}
		}
		return recentList;
	}
	
	public synchronized List<ExpressionEmojiBean> getDigitEmojis() {
		if(digitEmojis == null) {
			digitEmojis = new ArrayList<ExpressionEmojiBean>();

			// i runs from 1 to 10, giving the unified values "1" to "9" and then "0".
			for (int i = 1; i < 11; ++i) {
				ExpressionEmojiBean item = new ExpressionEmojiBean();
				item.type = ExpressionEmojiBean.NUM;

				// the tenth digit key is 0
				if(i == 10) {
					item.unified = String.valueOf(0);
				} else {
					item.unified = String.valueOf(i);
				}
				digitEmojis.add(item);
			}
		}
		
		List<ExpressionEmojiBean> digitList = new ArrayList<ExpressionEmojiBean>();
		if(digitEmojis != null) {
			digitList.addAll(digitEmojis);
		}
		return digitList;
	}
	

	public synchronized List<ExpressionEmojiBean> getHistory() {
		List<ExpressionEmojiBean> recent = new ArrayList<ExpressionEmojiBean>();
		recent.addAll(history);
		return recent;
	}

	public synchronized List<ExpressionItem> getCategories() {
		// Relies on loadCategories having put the recent category at index 0; the returned list is
		// the internal one, not a copy.
		final ExpressionEmojiCategory recentCategory = (ExpressionEmojiCategory) categories.get(0);
		List<ExpressionEmojiBean> recent = new ArrayList<ExpressionEmojiBean>();
		recent.addAll(history);
		// A fresh copy is stored, so later recordUsage calls leave the list already handed out
		// unchanged until the next call.
		recentCategory.expList = recent;
		return categories;
	}
	
	public static boolean isHistoryChanged() {
		return historyChanged;
	}

	/**
	 * Example: if "A" exists with count 3, it becomes 4. A new emoji has its own count raised by
	 * one, for instance from 0 to 1, and the passed object itself is stored. Beyond 28 entries,
	 * only the single lowest entry is dropped from both collections.
	 */
	public synchronized void recordUsage(ExpressionEmojiBean emoji) {
		historyChanged = true;
		ExpressionEmojiBean existed = emojiByUnified.get(emoji.unified);
		if (existed == null) {
			emoji.count = emoji.count + 1;
			emojiByUnified.put(emoji.unified, emoji);
		} else {
			existed.count = existed.count + 1;
		}

		history.clear();
		history.addAll(emojiByUnified.values());

		// The sort is stable, but HashMap values come in no fixed order, so emojis with equal
		// counts end up in no set order.
		Collections.sort(history, comparator);
		if (history.size() > 28) {
			ExpressionEmojiBean last = history.remove(history.size() - 1);
			emojiByUnified.remove(last.unified);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized void loadHistory() {
        ObjectInputStream in = null;
		try {
			File filesDir = context.getFilesDir();
			File emojiFile = new File(filesDir, "emoji_history.dat");
			
			// A missing or empty file falls back to a forced default load, which also saves the
			// result.
			if(!emojiFile.exists() || emojiFile.length() == 0) {
				loadInitialHistory(true);
				return;
			}
			in = new ObjectInputStream(new FileInputStream(emojiFile));
			
			// The list is replaced by the file's contents, while the map is not cleared first, so
			// entries already in it stay.
			history = (List<ExpressionEmojiBean>) in.readObject();
			for (ExpressionEmojiBean emoji : history)
				emojiByUnified.put(emoji.unified, emoji);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	public synchronized void saveHistory() {
        ObjectOutputStream out = null;
		try {
            // Cleared before writing, so it reads false even when the write below fails.
            historyChanged = false;

			File filesDir = context.getFilesDir();
			File emojiFile = new File(filesDir, "emoji_history.dat");
            if (!emojiFile.exists()) {
                emojiFile.createNewFile();
            }
			
			// Opening the stream truncates the file, so each save rewrites the whole list.
			out = new ObjectOutputStream(new FileOutputStream(emojiFile));
			out.writeObject(history);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	/**
	 * Unforced, this runs only while the InitPreEmojiOption preference is false. The preference is
	 * set before parsing, so a failed parse is not retried. Forced calls append the defaults
	 * not already present.
	 */
	private synchronized void loadInitialHistory(boolean force) {
		boolean hasLoaded = true;
		if (!force) {
			hasLoaded = KeyboardProperties.InitPreEmojiOption.getValue();
			LogUtils.b(TAG, "loadHistoryEmojiList hasLoad = " + hasLoaded);
			if(hasLoaded) {
				return;
			}
			
			// save has load value.
			KeyboardProperties.InitPreEmojiOption.setValueAndApply(true);
		}

		// load default value.
		XmlResourceParser xmlResourceParser;
		xmlResourceParser = HitapApp.initConfig().getResources().getXml(R.xml.fast_input_init);
		if (xmlResourceParser == null)
			return;

		try {
			for (int event = xmlResourceParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlResourceParser.next()) {
				if (event == XmlPullParser.START_TAG) {
					final String name = xmlResourceParser.getName();
					// Entries whose unified value is already known are skipped, so repeated forced
					// loads add no duplicates; the starting count comes from the XML.
					if ("exp".equals(name) && !emojiByUnified.containsKey(xmlResourceParser.getAttributeValue(null, "unified"))) {
						ExpressionEmojiBean emojiBean = new ExpressionEmojiBean();
						emojiBean.type = ExpressionEmojiBean.EMOJI;
						emojiBean.unified = xmlResourceParser.getAttributeValue(null, "unified");
				        emojiBean.image = xmlResourceParser.getAttributeValue(null, "image");
				        emojiBean.count = Integer.parseInt(xmlResourceParser.getAttributeValue(null, "count"));
						history.add(emojiBean);
						emojiByUnified.put(emojiBean.unified, emojiBean);
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xmlResourceParser.close();
		}
		
		// Any non-empty history is saved here, even when this call added nothing.
		if(history.size() > 0) {
			saveHistory();
		}
	}
	
	private synchronized void loadCategories() {
		ExpressionEmojiCategory category = null;
		ExpressionEmojiBean emojiBean = null;
		List<ExpressionEmojiBean> expressionList = null;

		XmlResourceParser xmlResourceParser;
		xmlResourceParser = context.getResources().getXml(R.xml.emoji);
		boolean isCategoryElement = false;
		boolean isEmojiElement = false;
		if (xmlResourceParser == null)
			return;

		try {
			//add Recent category
			category = new ExpressionEmojiCategory();
			expressionList = new ArrayList<ExpressionEmojiBean>();
			category.name = "Emoji_History";
			category.icon = "Emoji_History";
			expressionList.addAll(history);
			category.expList = expressionList;
			categories.add(category);

			//load Emoji list
			for (int event = xmlResourceParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlResourceParser.next()) {

					if (event == XmlPullParser.START_TAG) {
						String name = xmlResourceParser.getName();
						if ("Category".equals(name)) {
							isCategoryElement = true;
							category = new ExpressionEmojiCategory();
							category.name = xmlResourceParser.getAttributeValue(null, "name");
							category.icon = xmlResourceParser.getAttributeValue(null, "icon");
							expressionList = new ArrayList<ExpressionEmojiBean>();
						} else if ("exp".equals(name)) {
							isEmojiElement = true;
							emojiBean = new ExpressionEmojiBean();
							emojiBean.unified = xmlResourceParser.getAttributeValue(null, "unified");
							emojiBean.image = xmlResourceParser.getAttributeValue(null, "image");
							emojiBean.osversion = xmlResourceParser.getAttributeValue(null, "osversion");
							emojiBean.type = ExpressionEmojiBean.EMOJI;
						}else if("Version".equals(name)){
							versionCode = xmlResourceParser.getAttributeValue(null, "code");
						}
					} else if (event == XmlPullParser.END_TAG) {
						if (isEmojiElement) {
							if(isOsVersionSupported(emojiBean)){
								expressionList.add(emojiBean);
							}
							isEmojiElement = false;
						} else if (isCategoryElement) {
							category.expList = expressionList;
							categories.add(category);
							isCategoryElement = false;
						}
					}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xmlResourceParser.close();
		}
	}
	
	/**
	 * Compares the device release with the emoji's minimum os version (default 4.0).
	 */
	public boolean isOsVersionSupported(ExpressionEmojiBean emojiBean) {
		try {
			String osversion = emojiBean.osversion;
			
			// Compares up to three dotted parts, with missing parts read as 0. For release "7.1.1"
			// against "4.0", 7 > 4 returns true. For "4.4" against "5.0", 4 < 5 returns false. For
			// "4.0" against "4.0", the third part is 0 >= 0, so the result is true.
			String[] sysRel = Build.VERSION.RELEASE.split("\\.");
			if (osversion == null || "".equals(osversion)){
				osversion = "4.0";
			}
			
			String[] verStr = osversion.split("\\.");
			
			boolean equalPart = false;
			for(int i = 0; i < 3; ++i) {
				int rel = 0;
				int req = 0;
				if( i < sysRel.length) {
					rel = Integer.parseInt(sysRel[i]);
				}
				
				if(i < verStr.length) {
					req = Integer.parseInt(verStr[i]);
				}
				
				// The loop returns at the first part that differs, so reaching i == 2 means the
				// first two parts matched.
				if(i== 2 && rel >= req) 
					equalPart = true;
				
				if(rel > req) {
					return true;
				}else if(rel < req) {
					return equalPart;
				}
				
			}
			return equalPart;
		}catch(Exception e) {
			// A release or version part that does not parse as an integer counts as supported.
			return true;
		}
	}

	/**
	 * Orders by descending count, so the most-used emojis come first.
	 */
	public static class UsageComparator implements Comparator<ExpressionEmojiBean> {

		@Override
		public int compare(ExpressionEmojiBean e1, ExpressionEmojiBean e2) {
			if (e1.count > e2.count)
				return -1;
			else if (e1.count < e2.count)
				return 1;
			else
				return 0;
		}

	}

}
