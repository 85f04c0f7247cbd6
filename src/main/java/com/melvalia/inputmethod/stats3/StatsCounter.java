package com.melvalia.inputmethod.stats3;

import android.content.Context;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.Properties;

/**
 * Singleton reading per-day counter files named "count-<yyyy-MM-dd>.count" in the app files
 * directory.
 */
public class StatsCounter {
    private static final String TAG = "b";
    private static volatile StatsCounter instance;
    private static Object lock = new Object();
    private Context context;

    public static StatsCounter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StatsCounter();
                }
            }
        }
        return instance;
    }

    private StatsCounter() {
        context = HitapApp.initConfig();
    }

    /**
     * Reads "statistics_count" from yesterday's file, creating an empty one if missing. A missing
     * or non-numeric value makes parseInt throw; that is logged and 0 returned.
     */
    public int getCount() {
        int count = 0;
        try {
            String fileName = "count-" + DateUtils.formatYesterday("yyyy-MM-dd") + ".count";
            File dir = context.getFilesDir();
            File file = new File(dir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            Properties properties = new Properties();
            FileInputStream in = new FileInputStream(file.getAbsolutePath());
            try {
                properties.load(in);
            } finally {
                in.close();
            }

            count = Integer.parseInt(properties.getProperty("statistics_count"));

        } catch (Exception e) {
            LogUtils.e(TAG, "an error occured while getCount...", e);
        }
        return count;
    }

    /**
     * Deletes every .count file whose name lacks today's date, yesterday's included, so getCount
     * returns 0 after this runs.
     */
    public void clearOldCounts() {
        try {
            File dir = context.getFilesDir();
            String[] children=context.getFilesDir().list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".count");
                }
            });
            if(children!=null && children.length>0){
                String today = DateUtils.formatNow("yyyy-MM-dd");
                for (String child:children){
                    if(child!=null && !child.contains(today)){
                        File file = new File(dir, child);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "an error occured while clear Count...", e);
        }
    }
}
