/*
 * Keeps the Application passed to its constructor in a final field.
 */
package com.melvalia.inputmethod.service;

import android.app.Application;

public class ServiceManager {
    private final Application application;

    public ServiceManager(Application application) {
        this.application = application;
    }
}
