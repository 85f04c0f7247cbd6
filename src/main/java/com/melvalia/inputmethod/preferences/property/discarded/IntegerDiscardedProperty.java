/*
 * Migrates Integer values from an old group into an Integer target property. A missing old key
 * reads back as the target's default, so convert skips it.
 */
package com.melvalia.inputmethod.preferences.property.discarded;

import android.support.annotation.NonNull;

import com.melvalia.inputmethod.preferences.property.AbstractProperty;

public class IntegerDiscardedProperty extends AbstractDiscardedProperty<Integer> {

    public IntegerDiscardedProperty(
            @NonNull String key, boolean isRegexKey, int group, @NonNull AbstractProperty<Integer> targetProperty) {
        super(key, isRegexKey, group, targetProperty);
    }

    @Override
    protected Integer getValue(String key) {
        // Unboxing mDefaultValue requires the target's default to be non-null.
        return mDiscardedPreferences.getProperty(key, mDefaultValue.intValue());
    }

}
