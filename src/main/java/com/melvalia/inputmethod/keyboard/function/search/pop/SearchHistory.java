/*
 * Keeps at most three recent queries, newest first, in a list read lazily from the default shared
 * preferences, where it is saved as a JSON array under POP_SEARCH_HISTORY. getHistory must run
 * before addToHistory, since only getHistory creates the list; addToHistory edits that same list
 * in place, so a holder of the returned list sees the new order.
 */
package com.melvalia.inputmethod.keyboard.function.search.pop;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHistory {
    private final Object lock = new Object();
    private List<String> historyList;
    private SharedPreferences preferences;

    public SearchHistory(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public List<String> getHistory() {
        synchronized (lock) {
            // Parsing happens once; with no saved string the list stays empty, and on a
            // JSONException the entries read before the failure are kept.
            if (historyList == null) {
                historyList = new ArrayList<>();
                String historyString = preferences.getString("POP_SEARCH_HISTORY", null);
                if (historyString != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(historyString);
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            historyList.add(jsonArray.getString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return historyList;
    }

    /**
     * A repeated query moves to the front instead of appearing twice, and the oldest entry is
     * dropped once three are held: [a,b,c] plus b gives [b,a,c], and [a,b,c] plus d gives [d,a,b].
     */
    public void addToHistory(String input) {
        synchronized (lock) {
            int index = historyList.indexOf(input);
            if (index >= 0) {
                historyList.remove(index);
            }
            if (historyList.size() >= 3) {
                historyList.remove(historyList.size()-1);
            }
            historyList.add(0,input);

            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<historyList.size();i++) {
                jsonArray.put(historyList.get(i));
            }
            // The whole list is rewritten each time; apply queues the write without waiting for
            // it.
            preferences.edit().putString("POP_SEARCH_HISTORY", jsonArray.toString()).apply();
        }
    }
}
