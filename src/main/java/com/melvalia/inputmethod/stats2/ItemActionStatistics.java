/*
 * Shared base for item action reports. A subclass passes its url, the JSON key for the item id and
 * its file suffix. recordAction stores the id and action, then flushes a new report file holding
 * them together with the device id and today's date.
 */
package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.DateUtils;
import com.melvalia.inputmethod.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An action ("use", "download") on one store item, one report per action: the item's id goes
 * under idKey, the report files end in suffix.
 */
abstract class ItemActionStatistics extends AbstractStatistics {

    private final String idKey;
    private final String suffix;
    private int itemId;
    private String action;

    ItemActionStatistics(String url, String idKey, String suffix) {
        super(HitapApp.initConfig(), url);
        this.idKey = idKey;
        this.suffix = suffix;
    }

    @Override
    protected JSONObject buildPayload() {
        Map<String, Object> params = new HashMap<>();
        params.put("terminalId", DeviceUtils.getDeviceId2());
        params.put("statDate", DateUtils.today());
        // The key comes from the subclass: with idKey "fontId" and id 7, the payload holds
        // "fontId": 7.
        params.put(idKey, itemId);
        params.put("action", action);
        return new JSONObject(params);
    }

    void recordAction(int itemId, String action) {
        // Id and action are set and flushed under one lock, so concurrent actions cannot mix their
        // fields in one report.
        synchronized (lock) {
            this.itemId = itemId;
            this.action = action;
            flushToFile();
        }
    }

    @Override
    protected String reportSuffix() {
        return suffix;
    }
}
