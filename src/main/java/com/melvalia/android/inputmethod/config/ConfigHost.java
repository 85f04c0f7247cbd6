package com.melvalia.android.inputmethod.config;

import android.os.Binder;

/**
 * What ConfigService offers to the screens that bind it.
 */
public class ConfigHost {

    public static abstract class ConfigBinder extends Binder {

        /**
         * Reads the contacts' names into the engine, then broadcasts
         * {@link #ACTION_MAILLIST_CHANGE} with the number imported in the extra "count".
         */
        public abstract void importMailList();
    }

    public static final String ACTION_MAILLIST_CHANGE = "hitap.config_service.maillist_change_event";
}
