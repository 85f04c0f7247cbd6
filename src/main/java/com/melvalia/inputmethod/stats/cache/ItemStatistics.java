package com.melvalia.inputmethod.stats.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects items per type in one JSON object per day, held in cachedJson and flushed to
 * "<today>.kss". Shape: {JSON_KEY_TERMINALID, JSON_KEY_DATE, JSON_KEY_DATA: [{JSON_KEY_TYPE,
 * JSON_KEY_ITEM_DATA: [{content, timestamp, language}]}]}.
 */
public class ItemStatistics extends StatsUploader {

    private JSONObject cachedJson;

    public static ItemStatistics getInstance() {
        return ItemStatisticsHolder.instance;
    }

    private static class ItemStatisticsHolder {
        private static ItemStatistics instance = new ItemStatistics();
    }

    private ItemStatistics() {
        super(ApiConfig.ITEM_STATS_URL);
        // Picks up today's flushed file, if any, so records flushed before a restart are kept.
        loadTodayJson();
    }

    /**
     * Only memory is cleared; today's .kss file remains, so the next loadTodayJson reloads
     * whatever was last flushed.
     */
    @Override
    public void onResponse(String s) {
        super.onResponse(s);
        //请求完成后清除数据
        cachedJson = null;
    }

    /**
     * Null or empty content is ignored. The work runs on taskExecutor under lock, so it is
     * serialized with loading and flushing.
     */
    public void recordItem(final int type, final String content) {
        if(TextUtils.isEmpty(content)){
            return;
        }
        taskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    loadTodayJson();
                    // First record of the day: start a fresh object. A null terminal id is not
                    // stored, since JSONObject.put with a null value removes the key.
                    if (cachedJson == null) {
                        String terminalId = DeviceUtils.getDeviceId2();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("JSON_KEY_TERMINALID", terminalId);
                            jsonObject.put("JSON_KEY_DATE", DateUtils.today());
                            cachedJson = jsonObject;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    JSONArray jsonArray = null;
                    // getJSONArray throws when the key is missing, so on the first record the
                    // exception is the normal path.
                    try {
                        jsonArray = cachedJson.getJSONArray("JSON_KEY_DATA");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                        try {
                            cachedJson.put("JSON_KEY_DATA", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    int i;
                    // Appends to the entry whose type matches. An entry that fails to read is
                    // printed and skipped, and the scan goes on.
                    for (i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.getInt("JSON_KEY_TYPE") == type) {
                                JSONArray list = null;
                                try {
                                    list = jsonObject.getJSONArray("JSON_KEY_ITEM_DATA");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(list==null){
                                    list=new JSONArray();
                                    try {
                                        jsonObject.put("JSON_KEY_ITEM_DATA",list);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Breaking here leaves i below length, so no second entry
                                        // is created for this type.
                                        break;
                                    }
                                }
                                try {
                                    JSONObject item = new JSONObject();
                                    item.put("JSON_KEY_CONTENT", content);
                                    item.put("JSON_KEY_TIMESTAMP", System.currentTimeMillis());
                                    item.put("JSON_KEY_LAN", KeyboardProperties.CurLanguage.getValue());
                                    list.put(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // No entry matched, so one is added for this type. With types 1 and 3 present,
                    // recordItem(2, "x") appends {type 2, items ["x"]}.
                    if (i == jsonArray.length()) {//没找到
                        JSONObject entry = new JSONObject();
                        try {
                            entry.put("JSON_KEY_TYPE", type);
                            JSONArray items = new JSONArray();
                            {
                                JSONObject item = new JSONObject();
                                item.put("JSON_KEY_CONTENT", content);
                                item.put("JSON_KEY_TIMESTAMP", System.currentTimeMillis());
                                item.put("JSON_KEY_LAN", KeyboardProperties.CurLanguage.getValue());
                                items.put(item);
                            }
                            entry.put("JSON_KEY_ITEM_DATA", items);
                            jsonArray.put(entry);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        },0);
    }

    /**
     * Keeps cachedJson only while its date is today. Otherwise, or if the date key is missing, it
     * is dropped and replaced by today's .kss file; unflushed data from the earlier day is
     * discarded.
     */
    private void loadTodayJson() {
        synchronized (lock) {
            if (cachedJson != null) {
                try {
                    String cachedDate = cachedJson.getString("JSON_KEY_DATE");
                    if (DateUtils.today().equals(cachedDate)) {
                        //说明今天已经被缓存了
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cachedJson = null;
            }
            String content = loadCached();
            if (!TextUtils.isEmpty(content)) {
                try {
                    cachedJson = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected String getCacheFilePath() {
        // One file per day, so the path changes when the date does.
        File file = new File(context.getFilesDir(), DateUtils.today() + ".kss");
        return file.getAbsolutePath();
    }

    @Nullable
    @Override
    protected String buildPayload() {
        // Reloads first so data from an earlier day is never returned as the payload.
        loadTodayJson();
        return cachedJson == null ? null : cachedJson.toString();
    }

}
