package com.melvalia.inputmethod.keyboard.function.search;

import com.melvalia.inputmethod.HitapApp;
import com.hitap.inputmethod.R;

public class SearchApiKeys {
    /**
     * Read once, when the class first loads, from the app config resources.
     */
    public static final String googleApiKey = HitapApp.initConfig().getString(R.string.google_api_key);
}
