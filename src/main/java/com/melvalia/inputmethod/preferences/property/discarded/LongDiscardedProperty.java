/*
 * Migrates Long values from an old group into a Long target property. A missing old key reads back
 * as the target's default, so convert skips it.
 */
package com.melvalia.inputmethod.preferences.property.discarded;

import android.support.annotation.NonNull;

import com.melvalia.inputmethod.preferences.property.AbstractProperty;

public class LongDiscardedProperty extends AbstractDiscardedProperty<Long> {

    public LongDiscardedProperty(
            @NonNull String key, boolean isRegexKey, int group, @NonNull AbstractProperty<Long> targetProperty) {
        super(key, isRegexKey, group, targetProperty);
    }

    @Override
    protected Long getValue(String key) {
        // Unboxing mDefaultValue requires the target's default to be non-null.
        return mDiscardedPreferences.getProperty(key, mDefaultValue.longValue());
    }

}
