package com.melvalia.inputmethod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.melvalia.inputmethod.settings.data.Callback2;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

/** Waiting for downloads and store lists from stubs/server, for the tests of the packs. */
public final class PackDownloads {

    private PackDownloads() {
    }

    /** Idles the main looper (answers arrive there) until done holds; fails after 60 seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits until the app has unpacked its base resources (the skins the panels read), as it does
     * in the background on start.
     */
    public static void awaitAppResources() {
        long end = System.currentTimeMillis() + 60000;
        while (!AppInitializer.getInstance().isInitialized()) {
            assertTrue("resources not ready", System.currentTimeMillis() < end);
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Downloads the packs one after another, each until the app marks it downloaded (state 5). */
    public static <T> void downloadEach(List<T> packs, Consumer<T> download, ToIntFunction<T> state)
            throws Exception {
        for (T pack : packs) {
            download.accept(pack);
            waitFor(() -> state.applyAsInt(pack) == 5);
        }
    }

    /** Makes this app's input method the default one, as the local managers expect. */
    public static void chooseOurKeyboard() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                context.getPackageName() + "/com.melvalia.inputmethod.imecontrol.FunnyIME");
    }

    /** Taps the first view of a list row that reacts to taps. */
    public static boolean tapRow(View row) {
        if (row.hasOnClickListeners()) {
            return row.performClick();
        }
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                if (tapRow(((ViewGroup) row).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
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
