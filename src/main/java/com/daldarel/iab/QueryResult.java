/*
 * Holds the verified purchases of one SKU type, keyed by SKU and filled by BillingManager's
 * queries, for callers to read by SKU or as a list.
 */
package com.daldarel.iab;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The returned result of querying purchased items
 */
public class QueryResult {
    private String type;
    private Map<String, Purchase> inAppPurchaseMap = new HashMap<>();

    public QueryResult(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Package-private, so only code in com.daldarel.iab can add entries.
     */
    void putPurchase(String sku, Purchase purchase){
        // A later purchase with the same SKU replaces the earlier one, so count equals the number
        // of distinct SKUs.
        inAppPurchaseMap.put(sku, purchase);
    }

    /**
     * Builds a new list on each call, in HashMap order rather than insertion order.
     */
    public List<Purchase> purchaseList(){
        return new ArrayList<>(inAppPurchaseMap.values());
    }

    public Purchase getPurchase(String sku){
        return inAppPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku){
        return inAppPurchaseMap.containsKey(sku);
    }

    public int count(){
        return inAppPurchaseMap.size();
    }
}
