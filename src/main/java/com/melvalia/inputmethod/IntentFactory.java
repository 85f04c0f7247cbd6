package com.melvalia.inputmethod;

import android.content.Intent;

public class IntentFactory {

    /**
     * An intent for the action, limited to this app's own package.
     */
    public static Intent createPackageIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(HitapApp.initConfig().getPackageName());
        return intent;
    }
}
