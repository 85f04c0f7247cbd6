/*
 * Gives a Boolean view of one preference key; getValue unboxes the default and passes it to the
 * store's boolean read.
 */
package com.melvalia.inputmethod.preferences.property;

public final class BooleanProperty extends AbstractProperty<Boolean> {

    public BooleanProperty(int group, String key, boolean defaultValue) {
        super(group, key, defaultValue);
    }

    @Override
    public Boolean getValue() {
        return getPreferences().getProperty(mFinalKey, mDefaultValue.booleanValue());
    }

}
