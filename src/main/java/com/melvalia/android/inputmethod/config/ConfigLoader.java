/*
 * Keeps the Application passed at construction in a final field.
 */
package com.melvalia.android.inputmethod.config;

import android.app.Application;

public class ConfigLoader {
    private final Application application;

    public ConfigLoader(Application application) {
        this.application = application;
    }
}
