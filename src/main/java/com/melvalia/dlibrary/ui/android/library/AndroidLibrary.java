/*
 * Stores the Application given at construction in a final field; it has no methods.
 */
package com.melvalia.dlibrary.ui.android.library;

import android.app.Application;

public class AndroidLibrary {
    private final Application application;

    public AndroidLibrary(Application application) {
        this.application = application;
    }
}
