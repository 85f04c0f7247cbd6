/*
 * Tracks whether certain keyboard events happen for the first time in a day, one StringProperty
 * per event. Each public check passes its property to markDailyAndCheck, which compares the stored
 * date with today and then stores today. Calling a check also records the event, so a second call
 * on the same day compares today with today.
 */
package com.melvalia.inputmethod.stats;

import com.melvalia.inputmethod.preferences.StatsProperties;
import com.melvalia.inputmethod.preferences.property.StringProperty;
import com.melvalia.inputmethod.util.DateUtils;

public class DailyStatsChecker {
    public static boolean checkFirstKeyboardOpenForStatistics() {
        return markDailyAndCheck(StatsProperties.everyday_first_open_keybaord_time_for_statistics);
    }

    public static boolean checkFirstKeyboardOpenForOther() {
        return markDailyAndCheck(StatsProperties.everyday_first_open_keybaord_time_for_other);
    }

    public static boolean checkFirstKeyClickToday() {
        return markDailyAndCheck(StatsProperties.everyday_first_click_key);
    }

    public static boolean checkThirdFaceUsedToday() {
        return markDailyAndCheck(StatsProperties.third_face_used_time);
    }

    public static boolean checkFacebarUsedToday() {
        return markDailyAndCheck(StatsProperties.facebar_used_time);
    }

    public static boolean checkEmojiUsedToday() {
        return markDailyAndCheck(StatsProperties.emoji_used_time);
    }

    public static boolean checkSymbolUsedToday() {
        return markDailyAndCheck(StatsProperties.symbol_used_time);
    }

    public static boolean checkSettingsOpenedByOtherToday() {
        return markDailyAndCheck(StatsProperties.everyday_first_open_settings_time_call_by_other);
    }

    public static boolean checkSettingsOpenedBySkinToday() {
        return markDailyAndCheck(StatsProperties.everyday_first_open_settings_time_call_by_skin);
    }

    /**
     * 每天检查某项事件是否是第一次发生，发生后，记录今日时间到property。
     *
     * @param dailyOpt 每日时间记录项
     * @return 是否是今天第一次
     */
    private static boolean markDailyAndCheck(StringProperty dailyOpt) {
        // A null property returns false and writes nothing.
        if (dailyOpt == null) {
            return false;
        }

        final String dailyTime = dailyOpt.getValue();
        final String today = DateUtils.today();

        // The result comes from comparing today with the stored value; the first ever call
        // compares against whatever the property holds before any write.
        boolean isFirst = DateUtils.isDifferentDay(today, dailyTime);

        // Today is written whether or not the event is the first of the day.
        dailyOpt.setValueAndApply(today);

        return isFirst;
    }
}
