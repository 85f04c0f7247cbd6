package com.melvalia.inputmethod.stats3;

/**
 * Implemented by each statistics source; StatsScheduler calls send on them.
 */
public interface StatsSender {
    void send();
}
