/*
 * Runs job with the Resources configuration switched to a given locale, and restores the previous
 * locale in finally even if job throws. The static lock serializes every switch across all
 * instances because the shared configuration is changed in place. A null or already current locale
 * skips the switch.
 */
package com.melvalia.inputmethod.imecontrol.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public abstract class LocaleJob<T> {
    private static final Object sLockForRunInLocale = new Object();

    public T runInLocale(final Resources res, final Locale locale) {
        synchronized (sLockForRunInLocale) {
            final Configuration conf = res.getConfiguration();
            if (locale == null || locale.equals(conf.locale)) {
                return job(res);
            }
            final Locale savedLocale = conf.locale;
            try {
                conf.locale = locale;
                res.updateConfiguration(conf, null);
                return job(res);
            } finally {
                conf.locale = savedLocale;
                res.updateConfiguration(conf, null);
            }
        }
    }

    protected abstract T job(Resources res);
}
