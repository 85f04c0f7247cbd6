/*
 * Wraps the Play Billing client for one activity. The constructor connects, and every later
 * request goes through executeServiceRequest, which posts it to the main thread when connected or
 * reconnects and runs it from the setup callback otherwise. Purchase results arrive in
 * onPurchasesUpdated, where each purchase's signature is checked before the purchase listener
 * hears of it; a pending consume set by launchInappPurchaseFlowAndConsume is started there and
 * then cleared. Inventory queries collect verified purchases into a QueryResult keyed by SKU, and
 * consume requests are de-duplicated through a map of in-flight tokens.
 */
package com.daldarel.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daldarel.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class registers itself as the client's PurchasesUpdatedListener in the constructor, so every
 * purchase-flow outcome comes back to onPurchasesUpdated rather than to the method that launched
 * the flow.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Held in mBillingClientResponseCode until the first setup callback stores a real code; -1 is
     * also the code billingResponseCodeStr maps to "service disconnected".
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;
    private static final String TAG = "BillingManager";

    /** A reference to BillingClient **/
    private BillingClient mBillingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    /**
     * May stay null, in which case purchase outcomes are only logged; it can be replaced at any
     * time through setPurchaseFinishListener.
     */
    private PurchaseFinishListener mPurchaseFinishListener;

    private final BillingSetupListener mBillingSetupListener;

    private final Activity mActivity;

    /**
     * executeServiceRequest posts runnables here when already connected, so those requests run on
     * the UI thread whatever thread made the call.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Overwritten by every setup callback, successful or not, and only after the success runnable
     * has run.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    private String base64PublicKey;

    /**
     * One pending buy-then-consume request at most: a second launchInappPurchaseFlowAndConsume
     * call replaces it, and onPurchasesUpdated clears both fields at its end whatever the outcome.
     */
    private String toConsumeSku;
    private ConsumeFinishCallback toConsumeListener;

    /**
     * Holds the purchase tokens whose consume request is in flight; an entry is added before
     * the request is scheduled and removed when the response comes back with that key.
     */
    private Map<String, Purchase> cachedConsumingTokenToPurchase = new HashMap<>();

    public interface QueryPurchaseCallback {
        void onSuccess(QueryResult result);
        void onFail(int code, String message);
    }

    public interface HoldQueryCallback{
        void onSuccess(boolean isHold);
        void onFail(int code, String message);
    }

    public interface ConsumeFinishCallback {
        void onSuccess(Purchase purchase);
        void onFail(int code, String message, Purchase purchase);
    }

    public interface QuerySkuDetailCallback {
        void onSuccess(SkuDetails details);
        void onFail(int code, String message);
    }

    public interface QuerySkuDetailListCallback {
        void onSuccess(List<SkuDetails> details);
        void onFail(int code, String message);
    }

    public interface PurchaseFinishListener {
        void onPurchaseSuccess(Purchase purchase);
        void onPurchaseFail(int code, String message);
    }

    public interface BillingSetupListener {
        void onBillingClientSetupFinished();
    }

    /**
     * Throws RuntimeException on a null or empty key before any client is built. The connection
     * starts here, so the setup listener and the first inventory query run asynchronously after
     * the constructor has returned.
     */
    public BillingManager(Activity activity, String base64PublicKey, final BillingSetupListener listener) {
        Logger.log(16, TAG, "Creating Billing client.");
        if(base64PublicKey == null || base64PublicKey.equals("")){
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        this.base64PublicKey = base64PublicKey;
        mActivity = activity;
        mBillingSetupListener = listener;
        // Passing this as the listener is what routes purchase updates to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        Logger.log(16, TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                if(mBillingSetupListener != null){
                    mBillingSetupListener.onBillingClientSetupFinished();
                }
                Logger.log(16, TAG, "Setup successful. Querying inventory.");
                // mIsServiceConnected is already true when this runnable runs, so the query is
                // posted to the main thread instead of opening another connection; with a null
                // callback its result is only logged.
                queryInAppPurchases(null);
            }
        });
    }

    public void setPurchaseFinishListener(PurchaseFinishListener listener) {
        mPurchaseFinishListener = listener;
    }

    /**
     * Start a connect service connection to Google play
     * @param executeOnSuccess specifies the runnable that would be executed if the service connection success
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Logger.log(16, TAG,"Setup finished. Response code: " + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null){
                        executeOnSuccess.run();
                    }
                }
                // Stored after the runnable, so code inside executeOnSuccess still reads the
                // previous value, initially BILLING_MANAGER_NOT_INITIALIZED.
                mBillingClientResponseCode = billingResponseCode;
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next executeServiceRequest sees false and starts a new
                // connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Checks if the service is connect, if not start connection and execute the runnable
     * @param runnable posted to the main thread when the service is already connected
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            mUIHandler.post(runnable);
        } else {
            // If billing service was disconnected, we try to reconnect.
            startServiceConnection(runnable);
        }
    }

    /**
     * Call this in onDestroy
     */
    public void destroy() {
        Logger.log(16, TAG, "Destroying the manager.");
        // mBillingClient is nulled only inside this branch; when isReady() returns false the client
        // reference is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if(responseCode == BillingClient.BillingResponse.OK){
            for(Purchase p: purchases){
                if(validatePurchase(p)){
                    // The consume is scheduled before the success listener fires, and the pending
                    // fields are cleared on the first match, so a second purchase of the same SKU
                    // in the list is not consumed.
                    if(toConsumeSku != null && p.getSku().equals(toConsumeSku)){
                        consumeAsync(p, toConsumeListener);
                        toConsumeSku = null;
                        toConsumeListener = null;
                    }
                    Logger.log(16, TAG, "purchase success : " + p.toString());
                    if(mPurchaseFinishListener != null){
                        mPurchaseFinishListener.onPurchaseSuccess(p);
                    }
                }else{
                    Logger.logError(TAG, "purchase fail : " + billingResponseCodeStr(responseCode));
                    if(mPurchaseFinishListener != null){
                        mPurchaseFinishListener.onPurchaseFail(BillingResponse.ERROR, "validate fail");
                    }
                }
            }
        }else{
            Logger.logError(TAG, "purchase fail : " + billingResponseCodeStr(responseCode));
            if(mPurchaseFinishListener != null){
                mPurchaseFinishListener.onPurchaseFail(responseCode, billingResponseCodeStr(responseCode));
            }
        }

        // Clearing here also drops a pending consume when the flow failed or no SKU matched, so a
        // pending consume never outlives one purchase update.
        toConsumeListener = null;
        toConsumeSku = null;
    }

    /**
     * Start a purchase flow
     * @param sku the sku of item which you want to purchase
     * @param oldSku the sku of item which you want to replace with
     * @param itemType BillingClient.SkuType.{INAPP or SUBS}
     */
    private void launchPurchaseFlow(final String sku, final String oldSku, final String itemType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Logger.log(16, TAG,"Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(sku)
                        .setType(itemType)
                        .setOldSku(oldSku)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    /**
     * Launch a purchase flow for inapp item
     */
    public void launchInappPurchaseFlow(String sku) {
        launchPurchaseFlow(sku, null, BillingClient.SkuType.INAPP);
    }

    /**
     * Launch a purchase flow for inapp item; the purchase is consumed right after it
     * has been successfully purchased
     */
    public void launchInappPurchaseFlowAndConsume(String sku, ConsumeFinishCallback listener){
        toConsumeSku = sku;
        toConsumeListener = listener;
        launchPurchaseFlow(sku, null, BillingClient.SkuType.INAPP);
    }

    /**
     * Launch a purchase flow for subscription
     */
    public void launchSubsPurchaseFlow(String sku) {
        launchPurchaseFlow(sku, null, BillingClient.SkuType.SUBS);
    }

    /**
     * use to upgrade/downgrade old item
     */
    public void launchSubsUpdatePurchaseFlow(String newSku, String oldSkus) {
        launchPurchaseFlow(newSku, oldSkus, BillingClient.SkuType.SUBS);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Returns the value Billing client response code or BILLING_MANAGER_NOT_INITIALIZED if the
     * clien connection response was not received yet.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Only the signature is checked: a purchase passes exactly when verifyValidSignature returns
     * true.
     */
    private boolean validatePurchase(Purchase purchase){
        // Verify signature
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Logger.log(16, TAG, "purchase: " + purchase + " signature is bad. Skipping...");
            return false;
        }

        Logger.log(16, TAG, "Got a verified purchase: " + purchase);

        return true;
    }

    /**
     * Checks whether subscriptions are supported
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingResponse.OK) {
            Logger.log(16, TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingResponse.OK;
    }

    public int isFeatureSupported(String feature){
        return mBillingClient.isFeatureSupported(feature);
    }

    public boolean isReady(){
        return mBillingClient.isReady();
    }

    /**
     * Wraps the one SKU in a list. On OK only the first element of the response list is handed on;
     * with a null callback the response is ignored.
     */
    public void querySkuDetailAsync(final String itemType,
                                     final String sku, final QuerySkuDetailCallback callback){
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if(callback != null){
                            if(responseCode == BillingResponse.OK){
                                callback.onSuccess(skuDetailsList.get(0));
                            }else{
                                callback.onFail(responseCode, billingResponseCodeStr(responseCode));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the caller's list unchanged and hands the whole response list back on OK; with a null
     * callback the response is ignored.
     */
    public void querySkuDetailListAsync(final String itemType, final List<String> skuList,
                                        final QuerySkuDetailListCallback callback){
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if(callback != null){
                            if(responseCode == BillingResponse.OK){
                                callback.onSuccess(skuDetailsList);
                            }else{
                                callback.onFail(responseCode, billingResponseCodeStr(responseCode));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Mark item as consumed
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishCallback callback){
        // If we've already scheduled to consume this token - no action is needed
        if (cachedConsumingTokenToPurchase.containsKey(purchase.getPurchaseToken())) {
            Logger.log(16, TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        cachedConsumingTokenToPurchase.put(purchase.getPurchaseToken(), purchase);

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String s) {
                // Removes by the key passed back in the response rather than by purchase.getPurchaseToken().
                cachedConsumingTokenToPurchase.remove(s);
                if (responseCode == BillingResponse.OK) {
                    Logger.log(16, TAG, "Token was already scheduled to be consumed - skipping...");
                    // Both callbacks receive the Purchase captured when consumeAsync was called,
                    // not an entry looked up from the map.
                    if(callback != null){callback.onSuccess(purchase);}
                } else {
                    Logger.log(16, TAG, "Token was already scheduled to be consumed - skipping...");
                    if(callback != null){callback.onFail(responseCode, billingResponseCodeStr(responseCode), purchase);}
                }
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(purchase.getPurchaseToken(), onConsumeListener);
            }
        });
    }

    /**
     * get all inApp purchases
     */
    public void queryInAppPurchases(final QueryPurchaseCallback callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long startMs = System.currentTimeMillis();
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Logger.log(16, TAG,"Querying inapp purchases elapsed time: "
                        + (System.currentTimeMillis() - startMs) + "ms");

                // Only purchases that pass validatePurchase are included, keyed by p.getSku(); when two
                // share that value, the later one replaces the earlier.
                if(result.getResponseCode() == BillingResponse.OK){
                    QueryResult queryResult = new QueryResult(BillingClient.SkuType.INAPP);
                    for(Purchase p: result.getPurchasesList()){
                        if(validatePurchase(p)){
                            queryResult.putPurchase(p.getSku(), p);
                        }
                    }
                    Logger.log(16, TAG, "query inApp purchase success");
                    if(callback != null){callback.onSuccess(queryResult);}
                }else{
                    Logger.log(16, TAG, "query inApp purchase fail" + billingResponseCodeStr(result.getResponseCode()));
                    if(callback != null){ callback.onFail(result.getResponseCode(), billingResponseCodeStr(result.getResponseCode()));}
                }
            }
        });
    }

    /**
     * get all subscribes purchases
     */
    public void querySubsPurchases(final QueryPurchaseCallback callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if(areSubscriptionsSupported()){
                    long startMs = System.currentTimeMillis();
                    Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Logger.log(16, TAG,"Querying subs purchases  elapsed time: "
                            + (System.currentTimeMillis() - startMs) + "ms");

                    if(result.getResponseCode() == BillingResponse.OK){
                        QueryResult queryResult = new QueryResult(BillingClient.SkuType.SUBS);
                        for(Purchase p: result.getPurchasesList()){
                            if(validatePurchase(p)){
                                queryResult.putPurchase(p.getSku(), p);
                            }
                        }
                        Logger.log(16, TAG, "query subs purchase success");
                        if(callback != null){callback.onSuccess(queryResult);}
                    }else{
                        Logger.log(16, TAG, "query subs purchase fail" + billingResponseCodeStr(result.getResponseCode()));
                        if(callback != null){ callback.onFail(result.getResponseCode(), billingResponseCodeStr(result.getResponseCode()));}
                    }
                }else{
                    if(callback != null){callback.onFail(BillingResponse.FEATURE_NOT_SUPPORTED, "Sub is not supported");}
                }
            }
        });

    }

    /**
     * Check whether an item is held
     * @param sku for which item? pass sku
     * @param skuType for what type? pass BillingClient.SkuType.{SUBS or INAPP}
     */
    public void isHold(final String sku, final String skuType, final HoldQueryCallback callback){
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Unlike the two query methods, entries here are matched on p.getSku() without going
                // through validatePurchase.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(skuType);
                if(result.getResponseCode() == BillingResponse.OK){
                    boolean contains = false;
                    for(Purchase p: result.getPurchasesList()){
                        // A null sku never matches, because equals is called on the purchase's
                        // SKU.
                        if(p.getSku().equals(sku)){
                            contains = true;
                            break;
                        }
                    }
                    if(callback != null){
                        callback.onSuccess(contains);
                    }
                }else{
                    if(callback != null){
                        callback.onFail(result.getResponseCode(), billingResponseCodeStr(result.getResponseCode()));
                    }
                }
            }
        });
    }

    /**
     * Use the method to verify whether the response is from
     * genuine Google Play.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(base64PublicKey, signedData, signature);
        } catch (IOException e) {
            Logger.logWarning(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Maps the codes -2 through 8 to short texts for logs and callbacks; any other code yields an
     * empty string.
     */
    private String billingResponseCodeStr(int code){
        String reason = "";
        switch (code){
            case -2:
                reason = "feature not support";
                break;
            case -1:
                reason = "service disconnected";
                break;
            case 0:
                reason = "ok";
                break;
            case 1:
                reason = "user cancelled";
                break;
            case 2:
                reason = "service unavailable";
                break;
            case 3:
                reason = "billing unavailable";
                break;
            case 4:
                reason = "item unavailable";
                break;
            case 5:
                reason = "developer error";
                break;
            case 6:
                reason = "error";
                break;
            case 7:
                reason = "item already owned";
                break;
            case 8:
                reason = "item not owned";
                break;
        }

        return reason;
    }
}
