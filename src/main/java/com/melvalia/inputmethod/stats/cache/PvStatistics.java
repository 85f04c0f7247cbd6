package com.melvalia.inputmethod.stats.cache;

import android.content.Context;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.stats2.AbstractStatistics;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.FileUtils3;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page-view counts kept as one JSON file per day and activity, named
 * "<today>_<activityId>.active".
 */
public class PvStatistics extends AbstractStatistics {


    public static PvStatistics getInstance() {
        return PvStatisticsHolder.instance;
    }

    private static class PvStatisticsHolder {
        private static PvStatistics instance = new PvStatistics();
    }

    private PvStatistics() {
        super(HitapApp.initConfig(), ApiConfig.PV_STATS_URL);
    }

    /**
     * Returns null: this source names its own report files.
     */
    @Override
    protected String reportSuffix() {
        return null;
    }

    @Override
    protected String[] listReportFiles(Context context) {
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Lists every .active file except those named "<today>_<activityId>.active".
                return (!name.startsWith(DateUtils.today() + "_") && name.endsWith(".active"));
            }
        });
    }

    @Override
    protected String readContent(File file) {
        return FileUtils3.readFileToString(file);
    }

    /**
     * Adds one view for pvType: an existing entry is incremented, otherwise {type, pv: 1} is
     * appended. With pvs [{type 2, pv 3}], recordPv(id, 2) gives pv 4 and recordPv(id, 5) appends
     * {type 5, pv 1}.
     */
    public void recordPv(int activityId, int pvType) {
        File dir = context.getFilesDir();
        File file = new File(dir, DateUtils.today() + "_" + activityId + ".active");
        //已经存在
        if (file.exists()) {
            try {
                String content = FileUtils3.readFileToString(file);
                JSONObject jsonObject = new JSONObject(content);
                JSONArray pvs = jsonObject.getJSONArray("pvs");
                if (pvs != null) {
                    int i;
                    for (i = 0; i < pvs.length(); i++) {
                        JSONObject entry = pvs.getJSONObject(i);
                        if (entry.getInt("type") == pvType) {
                            entry.put("pv", entry.getInt("pv") + 1);
                            break;
                        }
                    }
                    // The loop ran to the end without a break, so no entry had this type.
                    if (i == pvs.length()) {
                        JSONObject entry = new JSONObject();
                        try {
                            entry.put("type", pvType);
                            entry.put("pv", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pvs.put(entry);
                    }
                }
                // The whole object is rewritten each call; content that fails to parse throws
                // JSONException and the file stays unchanged.
                FileUtils3.writeStringToFile(jsonObject.toString(), file.getAbsolutePath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //不存在(今天的第一条记录) 初始化文件，存入数据
        else {
            // statDate holds the current date as yyyy-MM-dd. putOpt skips null values, so a null
            // terminal id leaves that key out.
            String terminalId = DeviceUtils.getDeviceId2();
            String today = DateUtils.formatNow("yyyy-MM-dd");
            JSONObject jsonObject = new JSONObject();
            JSONObject dataItem = new JSONObject();
            JSONArray pv = new JSONArray();
            try {
                jsonObject.putOpt("terminalId", terminalId);
                jsonObject.putOpt("statDate", today);
                jsonObject.put("activityId", activityId);
                dataItem.put("type", pvType);
                dataItem.put("pv", 1);
                pv.put(dataItem);
                jsonObject.put("pvs", pv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FileUtils3.writeStringToFile(jsonObject.toString(), file.getAbsolutePath());
        }
    }

    @Override
    protected JSONObject flushToFile() {
        return null;
    }
}
