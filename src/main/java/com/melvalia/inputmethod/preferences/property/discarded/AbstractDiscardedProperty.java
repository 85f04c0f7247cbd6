/*
 * Copies values from an older preference group into a current property's store. Each instance
 * reads either one fixed key or every key matching a pattern, using the target property's default
 * as the read default, so missing keys and keys holding the default are both skipped. Writes are
 * left pending in the target store; they are flushed with apply only when convert is asked to
 * sync.
 */
package com.melvalia.inputmethod.preferences.property.discarded;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvalia.inputmethod.preferences.AbstractPreferences;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.preferences.property.AbstractProperty;

import java.util.List;

public abstract class AbstractDiscardedProperty<T> implements BaseDiscardedProperty {

    @Nullable
    protected final String mKey;
    @Nullable
    protected final List<String> mKeyList;
    /**
     * Decides whether mKey or mKeyList is set; the other one stays null.
     */
    protected final boolean mIsRegexKey;

    @Nullable
    protected final T mDefaultValue;

    @NonNull
    protected final AbstractPreferences mDiscardedPreferences;

    @NonNull
    protected final AbstractProperty<T> mTargetProperty;
    @NonNull
    protected final AbstractPreferences mTargetPreferences;

    /**
     * The source group may also be GROUP_DISCARDED_HITAP_UI, but the target must be one of the
     * three current groups; either check throws IllegalArgumentException.
     */
    protected AbstractDiscardedProperty(
            @NonNull String key, boolean isRegexKey, int group, @NonNull AbstractProperty<T> targetProperty) {

        switch (group) {
        case MyPreferencesManager.GROUP_KEYBOARD:
        case MyPreferencesManager.GROUP_DEFAULT:
        case MyPreferencesManager.GROUP_STATS:
        case MyPreferencesManager.GROUP_DISCARDED_SYSTEM_DEFAULT:
        case MyPreferencesManager.GROUP_DISCARDED_HITAP_UI:
            mDiscardedPreferences = MyPreferencesManager.getPreferences(group);
            break;
        default:
            throw new IllegalArgumentException("gourp is invalid");
        }

        mIsRegexKey = isRegexKey;
        if (isRegexKey) {
            mKey = null;
            // The matching keys are fetched once, here in the constructor, so keys added to the
            // old store later are not seen by convert.
            mKeyList = mDiscardedPreferences.getKeys(key);
        } else {
            mKey = key;
            mKeyList = null;
        }

        mTargetProperty = targetProperty;
        // Subclasses use this default when reading old keys, so they depend on it being set before
        // getValue runs.
        mDefaultValue = targetProperty.getDefaultValue();

        switch (mTargetProperty.getGroup()) {
        case MyPreferencesManager.GROUP_KEYBOARD:
        case MyPreferencesManager.GROUP_DEFAULT:
        case MyPreferencesManager.GROUP_STATS:
            mTargetPreferences = MyPreferencesManager.getPreferences(mTargetProperty.getGroup());
            break;
        default:
            throw new IllegalArgumentException("targetProperty gourp is invalid");
        }
    }

    protected abstract T getValue(String key);

    /**
     * A value equal to mDefaultValue is treated as unset and skipped. For example, with a target
     * default of false, an old true is copied and an old false is not.
     */
    @Override
    public void convert(boolean isMergeSync) {
        if (mIsRegexKey) {
            for (String key : mKeyList) {
                T value = getValue(key);
                if (value != null && !value.equals(this.mDefaultValue)) {
                    // Pattern-matched keys are written under their own old names into the target
                    // store, not under the target property's key.
                    mTargetPreferences.setPropertyAndNoCommit(key, value);
                }
            }
        } else {
            T value = getValue(mKey);
            if (value != null && !value.equals(this.mDefaultValue)) {
                // A single key is written through the target property, so it lands under that
                // property's current final key.
                mTargetProperty.setValueAndNoCommit(value);
            }
        }
        if (isMergeSync) {
            // Without sync, the writes stay pending until some later commit or apply on the same
            // target store.
            mTargetPreferences.apply();
        }
    }

}
