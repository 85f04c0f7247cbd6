package com.melvalia.inputmethod.stats3;

import android.os.SystemClock;

import com.melvalia.inputmethod.crash.CrashHandler;
import com.melvalia.inputmethod.preferences.StatsProperties;
import com.melvalia.inputmethod.stats.cache.BannerStatistics;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.stats.cache.DailyUsageStatistics;
import com.melvalia.inputmethod.stats.cache.ItemStatistics;
import com.melvalia.inputmethod.stats.cache.PvStatistics;
import com.melvalia.inputmethod.stats.cache.StatsFileReporter;
import com.melvalia.inputmethod.stats.cache.VoteStatistics;
import com.melvalia.inputmethod.stats2.ActiveStatistics;
import com.melvalia.inputmethod.stats2.AudioStatistics;
import com.melvalia.inputmethod.stats2.FontStatistics;
import com.melvalia.inputmethod.stats2.FunctionStatistics;
import com.melvalia.inputmethod.stats2.KeyboardStatistics;
import com.melvalia.inputmethod.stats2.LaunchStatistics;
import com.melvalia.inputmethod.stats2.MarketingStat;
import com.melvalia.inputmethod.stats2.NotificationStat;
import com.melvalia.inputmethod.stats2.StickerStat;
import com.melvalia.inputmethod.stats2.TerminalIdStat;
import com.melvalia.inputmethod.stats2.ThemeUseStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends all statistics at most once per interval, measured with elapsedRealtime so wall-clock
 * changes do not affect it.
 */
public class StatsScheduler {
    private static List<StatsSender> senders;
    private static List<StatsSender> fallbackSenders;
    private static final Object lock = new Object();
    private static long lastRunTime = -1;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, i.e. 30 minutes.
     */
    private static final long interval = 30 * 60 * 1000;

    static {
        // Senders run in this order on every due run. Loading this class creates every listed
        // singleton.
        List<StatsSender> list = new ArrayList<>();
        list.add(CrashHandler.getInstance());
        list.add(LaunchStatistics.getInstance());
        list.add(ActiveStatistics.getInstance());
        list.add(KeyboardStatistics.getInstance());
        list.add(TerminalIdStat.getInstance());
        list.add(NotificationStat.getInstance());
        list.add(MarketingStat.getInstance());
        list.add(StickerStat.getInstance());
        list.add(ThemeUseStat.getInstance());
        list.add(BannerStatistics.getInstance());
        list.add(PvStatistics.getInstance());
        list.add(VoteStatistics.getInstance());
        list.add(StatsFileReporter.getInstance());
        list.add(FontStatistics.getInstance());
        list.add(AudioStatistics.getInstance());
        list.add(FunctionStatistics.getInstance());
        list.add(DailyStatistics.getInstance());
        list.add(ItemStatistics.getInstance());
        list.add(DailyUsageStatistics.getInstance());
        senders = Collections.unmodifiableList(list);
        List<StatsSender> fallbackList = new ArrayList<>();
        // With statistics turned off, only crash reports are still sent.
        fallbackList.add(CrashHandler.getInstance());
        fallbackSenders = Collections.unmodifiableList(fallbackList);
    }

    public static void runIfDue() {
        // The check and the timestamp update share one lock so two concurrent callers cannot both
        // pass; sending runs outside it.
        synchronized (lock) {
            long now = SystemClock.elapsedRealtime();
            if (lastRunTime == -1 || now - lastRunTime >= interval) {
                // The time is taken before sending, so a failed send still waits the full
                // interval.
                lastRunTime = now;
            } else {
                return;
            }
        }
        // Read on every due run, so toggling it takes effect at the next one.
        if (StatsProperties.pref_send_statistics.getValue()) {
            //统计功能开启
            for (StatsSender sender : senders) {
                sender.send();
            }
        } else {
            //统计功能关闭
            for (StatsSender sender : fallbackSenders) {
                sender.send();
            }
        }
    }
}
