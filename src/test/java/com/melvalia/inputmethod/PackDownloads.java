package com.melvalia.inputmethod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.melvalia.inputmethod.settings.data.Callback2;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/** Waiting for downloads and store lists from stubs/server, for the tests of the packs. */
public final class PackDownloads {

    private PackDownloads() {
    }

    /** Idles the main looper (answers arrive there) until done holds; fails after 15 seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A store list callback that keeps the fresh answer. */
    public static class ListAnswer extends Callback2<JSONObject> {
        public volatile JSONObject json;

        @Override
        public void onSuccess(JSONObject response) {
            json = response;
        }

        @Override
        public void onCacheLoaded(JSONObject cached) {
        }

        @Override
        public void onError(VolleyError error) {
        }

        public JSONObject await() throws Exception {
            waitFor(() -> json != null);
            return json;
        }
    }
}
