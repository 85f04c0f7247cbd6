/*
 * Gives a Long view of one preference key; getValue hands the unboxed default to the store's long
 * read.
 */
package com.melvalia.inputmethod.preferences.property;

public final class LongProperty extends AbstractProperty<Long> {

    public LongProperty(int group, String key, long defaultValue) {
        super(group, key, defaultValue);
    }

    @Override
    public Long getValue() {
        return getPreferences().getProperty(mFinalKey, mDefaultValue.longValue());
    }

}
