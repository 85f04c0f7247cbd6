/*
 * Loads the symbol categories from an XML resource, with a history category inserted first, and
 * keeps the symbol usage history as a process-wide singleton. A text-keyed map of beans holds the
 * usage counts and is the source of truth. After each use, the history list is rebuilt from clones
 * of the map's beans, sorted by count, and trimmed to 36 cells of a 4-column grid, widening items
 * so that rows fill out. loadHistory reads a serialized list from the app's files directory and
 * refills the map, and saveHistory writes the list back and clears historyChanged.
 */
package com.melvalia.inputmethod.keyboard.expression.symbol;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.keyboard.expression.ExpressionItem;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiManager;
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

/**
 * 用于管理符号表情的配置，以及历史记录的加载、读取及缓存
 */
public class ExpressionSymbolManager {
    /**
     * This is set by each addToHistory and cleared by saveHistory, so callers can test it to
     * decide whether a save is needed.
     */
    public static boolean historyChanged = false;
    private Context context;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ExpressionSymbolManager instance;

    private HistoryComparator comparator ;
    private List<ExpressionItem> categories;
    private Map<String, ExpressionSymbolBean> symbolsByText;
    private List<ExpressionSymbolBean> history;
    private String historyFileName = "symbol_history.dat";


    public ExpressionSymbolManager() {
        categories = new ArrayList<ExpressionItem>();
        symbolsByText = new HashMap<>();
        history = new ArrayList<ExpressionSymbolBean>();
        context = HitapApp.initConfig();
        comparator = new HistoryComparator();
    }


    public static ExpressionSymbolManager getInstance() {
        if(instance == null) {
            synchronized(ExpressionSymbolManager.class) {
                if(instance == null) {
                    instance = new ExpressionSymbolManager();
                }
            }
        }
        return instance;
    }

    public List<ExpressionSymbolBean> getHistory() {
        // Callers get their own list to iterate or modify, but the bean objects in it are the live
        // history clones.
        List<ExpressionSymbolBean> copyList = new ArrayList<>();
        copyList.addAll(history);
        return copyList;
    }

    public void addToHistory(ExpressionSymbolBean data) {
        synchronized(history){
            historyChanged = true;
            ExpressionSymbolBean exists = symbolsByText.get(data.text);
            // The first use of a text stores the caller's own bean in the map and increments its
            // count, and later uses increment that stored bean instead.
            if(exists == null) {
                data.count += 1;
                symbolsByText.put(data.text, data);
            }else {
                exists.count += 1;
            }
            history.clear();
            for(ExpressionSymbolBean value : symbolsByText.values()) {
                // Clones go into the list so that span padding below widens only the list entries,
                // while the map keeps the original spans.
                ExpressionSymbolBean clone = (ExpressionSymbolBean)value.clone();
                history.add(clone);
            }
            // Collections.sort is stable, so beans with equal counts keep the arbitrary HashMap
            // iteration order.
            Collections.sort(history, comparator);

            /*对历史记录进行截取*/
            int numColsInGrid = 4;
            //保存的历史表情可以有多少个
            final int MAX_HISTORY_SIZE = numColsInGrid * 3 * 3;
            int numberItemsInViewPager = 0;
            for(int i = 0 ; i < history.size() ; i++) {
                ExpressionSymbolBean elem = history.get(i);
                if(numberItemsInViewPager < MAX_HISTORY_SIZE) {
                    int span = elem.getColumnSpan();
                    numberItemsInViewPager += span;
                    //1. 小于规定的数量
                    if(numberItemsInViewPager > MAX_HISTORY_SIZE) {
                        /*规定历史数量 - 当前已经累积到的数量 - 当前元素的跨度 > 0 ， 则可以放得下，否则则放不下*/
                        ExpressionSymbolBean elemRemoved = history.remove(i);
                        // The item that would push the total past 36 is dropped from both history
                        // and the map; the items after it are dropped by the branch below.
                        symbolsByText.remove(elemRemoved.text);
                        i--;
                    }else {
                        /*如果一行的空间放不下将被放到下一行，剩余的空间将被填充*/
                        if(numberItemsInViewPager % numColsInGrid + span > numColsInGrid) {
                            if(i != 0) {
                                /*当前泡泡要放在下一行，则填充前一个泡泡的空间*/
                                ExpressionSymbolBean lastElem = history.get(i - 1);
                                lastElem.setColumnSpan(lastElem.getColumnSpan() + numColsInGrid - numberItemsInViewPager % numColsInGrid);
                                numberItemsInViewPager += numColsInGrid - numberItemsInViewPager % numColsInGrid;
                            }
                        }
                    }
                }else {
                    //2. 大于规定的数量，则后面的元素应该被删除
                    ExpressionSymbolBean elemRemoved = history.remove(i);
                    symbolsByText.remove(elemRemoved.text);
                    // Stepping back keeps i on the element that shifted into the removed slot.
                    i--;
                }
            }
        }
    }

    /**
     * 从文件中读取所有的历史表情
     */
    public void loadHistory() {
        File filesDir = context.getFilesDir();
        File historyFile = new File(filesDir, historyFileName);
        // With no saved file, both history and the map are left as they are.
        if(!historyFile.exists()) {
            return;
        }

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try{
            fis = new FileInputStream(historyFile);
            ois = new ObjectInputStream(fis);
            // Replaces the list with the one read from the file. Its beans carry the row padding
            // of addToHistory, so symbolsByText gets clones with the span of the symbol's category.
            history = (List<ExpressionSymbolBean>)ois.readObject();
            /*为了便于查找，上来就加一个Map<String, ExpressionSymbolBean> symbolsByText*/
            for(ExpressionSymbolBean bean : history) {
                // The clone gets the category span while the list entry keeps its padded span for
                // display.
                ExpressionSymbolBean stored = (ExpressionSymbolBean)bean.clone();
                // This may trigger loadCategories through getCategories, which parses the XML
                // resource.
                stored.setColumnSpan(getCategorySpan(bean.text, bean.getColumnSpan()));
                symbolsByText.put(bean.text, stored);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            try{
                // Closing the object stream also closes the file stream, and the else covers the
                // case where the ObjectInputStream constructor failed.
                if(ois != null)
                    ois.close();
                else if(fis != null)
                    fis.close();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The column span text has in the first symbol category listing it, or span when none does.
     */
    private int getCategorySpan(String text, int span) {
        List<ExpressionItem> all = getCategories();
        // Index 0 is the history category, whose beans may be padded.
        for(int i = 1; i < all.size(); i++) {
            for(ExpressionSymbolBean symbol : ((ExpressionSymbolCategory)all.get(i)).symbolList) {
                if(text.equals(symbol.text)) {
                    return symbol.getColumnSpan();
                }
            }
        }
        return span;
    }

    public void saveHistory() {
        historyChanged = false;
        File filesDir = context.getFilesDir();
        File historyFile = new File(filesDir, historyFileName);
        ObjectOutputStream oos = null;
        try{
            if(!historyFile.exists()) {
                historyFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(historyFile);
            oos = new ObjectOutputStream(fos);
            // The padded list is what gets saved, and loadHistory later restores the map's spans
            // from the categories.
            oos.writeObject(history);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            try{
                if(oos != null){
                    oos.flush();
                    oos.close();
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**按使用次数降序比较两个符号*/
	public class HistoryComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			ExpressionSymbolBean b1 = (ExpressionSymbolBean)o1;
			ExpressionSymbolBean b2 = (ExpressionSymbolBean)o2;
			return compareByCount(b1, b2);
		}

        public int compareByCount(ExpressionSymbolBean b1, ExpressionSymbolBean b2) {
			// The order is descending, so the most used symbol sorts first, and equal counts
			// compare as 0.
			if(b1.count > b2.count) {
				return -1;
			}else if(b1.count < b2.count) {
				return 1;
			}else {
				return 0;
			}
        }
	}

	/**
	 * 获取所有的分类列表，第一页是历史记录
	 */
	public List<ExpressionItem> getCategories() {
		// The history category is always added first, so after one load the list is never empty
		// and is not parsed again.
		if(this.categories == null || this.categories.size() <= 0) {
			loadCategories();
		}
		return categories;
	}

	private void loadCategories() {
		//加载xml资源
		Context context = HitapApp.initConfig();
		Resources resources = context.getResources();
		XmlResourceParser pullParser =resources.getXml(R.xml.symbols);
        if(pullParser == null)
            return;
		ExpressionSymbolCategory category = null;
		List<ExpressionSymbolBean> symbolList = null;
		ExpressionSymbolBean symbol = null;
		try {
			//xml 文档的事件
			int eventCode;
            // This counts every parser event from the start of the document and is never reset per
            // category, so a symbol's index is the event position of its start tag.
            int indexInCategory = 0;
			eventCode = pullParser.getEventType();
			category = new ExpressionSymbolCategory();
			symbolList = new ArrayList<>();
			category.name = "Symbol_History";
			category.icon = "Symbol_History";
			category.symbolList = symbolList;
			// Index 0 always holds the history category, which getCategorySpan skips.
			categories.add(category);
			while(eventCode != XmlPullParser.END_DOCUMENT) {
				String name = pullParser.getName();
				switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("Category".equals(name)) {
							category = new ExpressionSymbolCategory();
							category.name = pullParser.getAttributeValue(null, "name");
							category.icon= pullParser.getAttributeValue(null,"icon");
							symbolList = new ArrayList<>();
						} else if ("Symbol".equals(name)) {
							String rowSpan = pullParser.getAttributeValue(null, "rowSpan");
							String colSpan = pullParser.getAttributeValue(null, "colSpan");
							String lineNum = pullParser.getAttributeValue(null, "lineNum");
							String type = pullParser.getAttributeValue(null, "type");
							// Each Symbol tag needs numeric colSpan and rowSpan attributes,
							// because parseInt on a missing one throws NumberFormatException and
							// neither catch below handles it.
							symbol = new ExpressionSymbolBean(Integer.parseInt(colSpan), Integer.parseInt(rowSpan));
							if(lineNum != null)
								symbol.lineNum = Integer.parseInt(lineNum);
							if(type != null)
								symbol.type = Integer.parseInt(type);
							symbol.index = indexInCategory;
						}
						break;
					case XmlPullParser.TEXT:
						String text = pullParser.getText();
						// A leading "@" is dropped, so "@abc" becomes "abc".
						if (text.startsWith("@")) {
							text = text.substring(1);
						}
						// The text goes to the symbol most recently started by a Symbol tag.
						symbol.setText(text);
						break;
					case XmlPullParser.END_TAG:
						if ("Category".equals(name)) {
                            category.symbolList = symbolList;
                            // A category whose icon is "Emoji_Makeup" is kept only when emoji are
                            // supported, and every other category is always kept.
                            if(EmojiManager.getInstance().isEmojiSupported() || !"Emoji_Makeup".equals(category.icon)) {
								categories.add(category);
							}
						} else if ("Symbol".equals(name)) {
							// A symbol joins its category's list only at its end tag, after its
							// text has been set.
							symbolList.add(symbol);
						}
						break;
					default:
						break;
				}
				eventCode = pullParser.next();
				indexInCategory++;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			pullParser.close();
		}

	}
}
