/*
 * Migrates String values from an old group into a String target property. A missing old key reads
 * back as the target's default, so convert skips it.
 */
package com.melvalia.inputmethod.preferences.property.discarded;

import android.support.annotation.NonNull;

import com.melvalia.inputmethod.preferences.property.AbstractProperty;

public class StringDiscardedProperty extends AbstractDiscardedProperty<String> {

    public StringDiscardedProperty(
            @NonNull String key, boolean isRegexKey, int group, @NonNull AbstractProperty<String> targetProperty) {
        super(key, isRegexKey, group, targetProperty);
    }

    @Override
    protected String getValue(String key) {
        // The default is passed through as is, so a null target default gives null for a missing
        // key, and convert skips that too.
        return mDiscardedPreferences.getProperty(key, mDefaultValue);
    }

}
