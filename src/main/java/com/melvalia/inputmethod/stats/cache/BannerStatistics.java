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
 * Banner view counts per type, kept in one JSON file per day named "<today>.banner".
 */
public class BannerStatistics extends AbstractStatistics {

    public static BannerStatistics getInstance() {
        return BannerStatisticsHolder.instance;
    }

    private static class BannerStatisticsHolder {
        private static BannerStatistics instance = new BannerStatistics();
    }

    private BannerStatistics() {
        super(HitapApp.initConfig(), ApiConfig.BANNER_STATS_URL);
    }

    @Override
    protected String reportSuffix() {
        return null;
    }

    @Override
    protected String readContent(File file) {
        return FileUtils3.readFileToString(file);
    }

    @Override
    protected String[] listReportFiles(Context context) {
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Today's file is excluded, so only earlier days' banner files are listed.
                return (!name.equals(DateUtils.today() + ".banner") && name.endsWith(".banner"));
            }
        });
    }

    /**
     * Adds one view for bannerType, matched by string equality: an existing entry is incremented,
     * otherwise {type, pv: 1} is appended. With pvs [{"top", 2}], recordBanner("top") makes it 3.
     */
    public void recordBanner(String bannerType) {
        File dir = context.getFilesDir();
        File file = new File(dir, DateUtils.today() + ".banner");
        //已经存在(今天已记录过banner)
        if (file.exists()) {
            try {
                String content = FileUtils3.readFileToString(file);
                JSONObject jsonObject = new JSONObject(content);
                JSONArray pvs = jsonObject.getJSONArray("pvs");
                if (pvs != null) {
                    int i;
                    for (i = 0; i < pvs.length(); i++) {
                        JSONObject entry = pvs.getJSONObject(i);
                        if (entry.getString("type").equals(bannerType)) {
                            entry.put("pv", entry.getInt("pv") + 1);
                            break;
                        }
                    }
                    // Reaching the end without a break means no entry had this type.
                    if (i == pvs.length()) {
                        JSONObject entry = new JSONObject();
                        try {
                            entry.put("type", bannerType);
                            entry.put("pv", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pvs.put(entry);
                    }
                }
                // The whole object is rewritten; an unparseable file throws JSONException and is
                // left unchanged.
                FileUtils3.writeStringToFile(jsonObject.toString(), file.getAbsolutePath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //不存在(今天的第一条banner) 初始化文件，存入数据
        else {
            // statDate holds the current date as yyyy-MM-dd; putOpt omits a null terminal id.
            // Unlike page views, no activityId is stored.
            String terminalId = DeviceUtils.getDeviceId2();
            String today = DateUtils.formatNow("yyyy-MM-dd");
            JSONObject jsonObject = new JSONObject();
            JSONObject dataItem = new JSONObject();
            JSONArray pv = new JSONArray();
            try {
                jsonObject.putOpt("terminalId", terminalId);
                jsonObject.putOpt("statDate", today);
                dataItem.put("type", bannerType);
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
