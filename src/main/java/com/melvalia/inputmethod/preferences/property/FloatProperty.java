/*
 * Gives a Float view of one preference key; the default must not be null, because getValue unboxes
 * it with floatValue.
 */
package com.melvalia.inputmethod.preferences.property;

public class FloatProperty extends AbstractProperty<Float> {

    public FloatProperty(int group, String key, Float defaultValue) {
        super(group, key, defaultValue);
    }

    @Override
    public Float getValue() {
        return getPreferences().getProperty(mFinalKey, mDefaultValue.floatValue());
    }

}
