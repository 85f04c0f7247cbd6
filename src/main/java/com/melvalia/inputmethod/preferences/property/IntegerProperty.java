/*
 * Gives an Integer view of one preference key; getValue hands the unboxed default to the store's
 * int read.
 */
package com.melvalia.inputmethod.preferences.property;

public final class IntegerProperty extends AbstractProperty<Integer> {

    public IntegerProperty(int group, String key, int defaultValue) {
        super(group, key, defaultValue);
    }

    @Override
    public Integer getValue() {
        return getPreferences().getProperty(mFinalKey, mDefaultValue.intValue());
    }

}
