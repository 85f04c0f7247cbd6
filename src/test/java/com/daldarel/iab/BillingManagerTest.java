/*
 * Drives BillingManager through its purchase listener, its hold and purchase queries, and
 * onPurchasesUpdated. The events log records each listener call as "paid sku;" or "fail code
 * message;", in call order. The second test builds its own RSA key pair and gives the manager the
 * base64 public key. It signs one purchase JSON with the private key and reuses that signature on
 * a second JSON, expecting only the first purchase to count as paid.
 */
package com.daldarel.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final StringBuilder events = new StringBuilder();

    private BillingManager newManager(String base64Key) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager manager = new BillingManager(activity, base64Key, null);
        manager.setPurchaseFinishListener(new BillingManager.PurchaseFinishListener() {
            @Override
            public void onPurchaseSuccess(Purchase purchase) {
                events.append("paid ").append(purchase.getSku()).append(';');
            }

            @Override
            public void onPurchaseFail(int code, String message) {
                events.append("fail ").append(code).append(' ').append(message).append(';');
            }
        });
        return manager;
    }

    @Test
    public void purchaseAttemptEndsUnpaidAndNothingIsHeld() {
        BillingManager manager = newManager("MIIBkey");
        manager.launchInappPurchaseFlow("premium");
        shadowOf(Looper.getMainLooper()).idle();
        // The launch ends in a single failure call, whose code and message are exactly as the
        // manager reports them.
        assertEquals("fail 4 item unavailable;", events.toString());

        // These start values must be overwritten by the callbacks. If the callbacks never run,
        // held stays true and owned stays -1, and both asserts then fail.
        final boolean[] held = {true};
        final int[] owned = {-1};
        manager.isHold("premium", BillingClient.SkuType.INAPP, new BillingManager.HoldQueryCallback() {
            @Override
            public void onSuccess(boolean isHold) {
                held[0] = isHold;
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        manager.queryInAppPurchases(new BillingManager.QueryPurchaseCallback() {
            @Override
            public void onSuccess(QueryResult result) {
                owned[0] = result.count();
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        // A single idle lets both queued queries answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(held[0]);
        assertEquals(0, owned[0]);
    }

    @Test
    public void onlyPurchasesSignedWithTheAppKeyCountAsPaid() throws Exception {
        KeyPair playKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // NO_WRAP keeps the key string free of line breaks.
        BillingManager manager = newManager(Base64.encodeToString(playKey.getPublic().getEncoded(), Base64.NO_WRAP));
        String json = "{\"productId\":\"premium\",\"purchaseToken\":\"t1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(playKey.getPrivate());
        // The manager's check must accept SHA1withRSA over the JSON's UTF-8 bytes, or the first
        // purchase would fail too.
        signer.update(json.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String forgedJson = "{\"productId\":\"gems\",\"purchaseToken\":\"t2\"}";

        // Called directly with no idle, so the listener calls happen inside this call, in list
        // order.
        manager.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Arrays.asList(new Purchase(json, signature), new Purchase(forgedJson, signature)));

        assertEquals("paid premium;fail 6 validate fail;", events.toString());
    }
}
