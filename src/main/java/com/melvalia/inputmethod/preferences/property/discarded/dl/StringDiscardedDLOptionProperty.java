/*
 * String variant of the discarded option migration; it reads the old key as a string, with the
 * inherited default as the fallback value.
 */
package com.melvalia.inputmethod.preferences.property.discarded.dl;

import android.support.annotation.NonNull;

import com.melvalia.inputmethod.preferences.property.AbstractProperty;

/**
 * 功能开关(String)属性操作类。
 */
public class StringDiscardedDLOptionProperty extends AbstractDiscardedDLOptionProperty<String> {

    /**
     * 构造指定键的开关属性操作类。
     *
     * @param key            设置项的键
     * @param targetProperty 目标sharedPreference的对应键的配置工具类，用于最后迁移时保存到目标sharedPreference
     */
    public StringDiscardedDLOptionProperty(@NonNull String key, @NonNull AbstractProperty<String> targetProperty) {
        super(key, targetProperty);
    }

    @Override
    protected String getValue(String key) {
        // Unlike the numeric variants, the default is passed as an object without unboxing, so no
        // conversion happens before the lookup.
        return mDiscardedPreferences.getProperty(key, mDefaultValue);
    }
}
