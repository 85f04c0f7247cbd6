/*
 * Records notification events, each as a type and a step, and builds a JSON payload from the
 * latest event. The payload also holds the device terminal id and a timestamp. setNotice stores
 * the event and calls flushToFile under the inherited lock. recordNotice, record, putEvent and
 * recordNotification are plain aliases that forward to it. The private constructor leaves the
 * holder class as the only creator of an instance.
 */
package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationStat extends AbstractStatistics {

    public static NotificationStat getInstance() {
        return InstanceHolder.instance;
    }

    private NotificationStat() {
        super(HitapApp.initConfig(), ApiConfig.NOTIFICATION_STAT);
    }

    private String noticeType;
    private String step;

    @Override
    protected JSONObject buildPayload() {
        Map<String,Object> params = new HashMap<>();
        // The timestamp is taken when the payload is built, not when setNotice ran, so it can
        // trail the event it accompanies.
        params.put("statTime", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        params.put("terminalId", DeviceUtils.getDeviceId2());
        // Both fields stay null until setNotice has been called at least once.
        params.put("noticeType", noticeType);
        params.put("step", step);
        return new JSONObject(params);
    }

    /**
     * Both fields are stored and flushToFile runs inside one lock block, so another caller sharing
     * lock can't replace half of the pair before the flush.
     */
    public void setNotice(String type, String step) {
        synchronized (lock) {
            this.noticeType = type;
            this.step = step;
            flushToFile();
        }
    }

    public void recordNotice(String type, String step) {
        setNotice(type, step);
    }

    public void record(String type, String step) {
        setNotice(type, step);
    }

    public void putEvent(String type, String step) {
        setNotice(type, step);
    }

    public void recordNotification(String type, String step) {
        setNotice(type, step);
    }

    @Override
    protected String reportSuffix() {
        return ".notification";
    }

    private static class InstanceHolder {
        private static NotificationStat instance = new NotificationStat();
    }

}
