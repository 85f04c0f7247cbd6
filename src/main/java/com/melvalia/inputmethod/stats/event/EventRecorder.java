package com.melvalia.inputmethod.stats.event;

import com.melvalia.inputmethod.stats.cache.DailyStatistics;

/** Counts events of the keyboard's function bar in the daily statistics. */
public class EventRecorder {

    private static final EventRecorder INSTANCE = new EventRecorder();

    private EventRecorder() {
    }

    public static EventRecorder getInstance() {
        return INSTANCE;
    }

    public void record(int event) {
        DailyStatistics.getInstance().recordEvent(event);
    }
}
