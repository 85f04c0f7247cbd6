package com.melvalia.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Reads back what stubs/server received, for the tests of the uploads. */
public final class StubServerRecords {

    private StubServerRecords() {
    }

    /**
     * Polls the JSON list at the server path, idling the main looper meanwhile (answers arrive
     * there), until a record has the field with the value; fails after 10 seconds.
     */
    public static JSONObject waitForRecord(String path, String field, String value) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            JSONArray records = new JSONArray(get(ApiConfig.HOST + path));
            for (int i = 0; i < records.length(); i++) {
                if (value.equals(records.getJSONObject(i).optString(field))) {
                    return records.getJSONObject(i);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        throw new AssertionError("no " + field + "=" + value + " at " + path);
    }

    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream();
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } finally {
            connection.disconnect();
        }
    }
}
