/*
 * Gives a String view of one preference key, returning the default as given when nothing is
 * stored.
 */
package com.melvalia.inputmethod.preferences.property;

public class StringProperty extends AbstractProperty<String> {

    public StringProperty(int group, String key, String defaultValue) {
        super(group, key, defaultValue);
    }

    @Override
    public String getValue() {
        return getPreferences().getProperty(mFinalKey, mDefaultValue);
    }

}
