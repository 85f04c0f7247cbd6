package com.melvalia.inputmethod.net;

import android.net.Uri;

import java.util.Map;

/**
 * Appends query parameters, URL-encoded and in the map's order, to a base URL.
 */
public class UrlBuilder {

    public static String build(String base, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(base).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
