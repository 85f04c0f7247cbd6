package com.melvalia.inputmethod.keyboard.function.search;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.hitap.inputmethod.R;

public class SearchApiKeys {
    /**
     * Read once, when the class first loads, from the app config resources.
     */
    public static final String googleApiKey = HitapApp.initConfig().getString(R.string.google_api_key);

    /**
     * The web API URL to call. When the Java system property ApiConfig.HOST_PROPERTY is set (scheme,
     * host and port, e.g. "http://127.0.0.1:8080"), it takes the place of the URL's own scheme and
     * host, so the path and query go to that server; unset, the URL is returned as given. Read on
     * every call.
     */
    public static String apiUrl(String url) {
        String host = System.getProperty(ApiConfig.HOST_PROPERTY);
        if (host == null || host.isEmpty()) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return (host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + url.substring(pathStart);
    }
}
