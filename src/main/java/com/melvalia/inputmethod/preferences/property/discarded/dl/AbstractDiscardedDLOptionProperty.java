/*
 * Base for migrating one discarded option key to a new preference. The subclass getValue reads the
 * old value, and convert copies it to the target property only when it differs from the default.
 * The target preferences are then applied only when the caller asks for a merge sync, so several
 * properties can be staged before one apply.
 */
package com.melvalia.inputmethod.preferences.property.discarded.dl;

import android.support.annotation.NonNull;

import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.preferences.property.AbstractProperty;
import com.melvalia.inputmethod.preferences.property.discarded.AbstractDiscardedProperty;

/**
 * 所有抽象功能开关属性操作类的抽象父类。
 *
 * @param <T> 对应的Java基本类型
 */
public abstract class AbstractDiscardedDLOptionProperty<T> extends AbstractDiscardedProperty<T> {


    /**
     * 构造指定键和对应状态的开关信息对象。
     *
     * @param key            设置项的键
     * @param targetProperty 目标sharedPreference的对应键的配置工具类，用于最后迁移时保存到目标sharedPreference
     */
    protected AbstractDiscardedDLOptionProperty(@NonNull String key, @NonNull AbstractProperty<T> targetProperty) {
        super(key, false, MyPreferencesManager.GROUP_DISCARDED_HITAP_UI, targetProperty);
    }

    @Override
    public void convert(boolean isMergeSync) {
        // Typed reading is left to the subclass; a key that was never stored yields mDefaultValue,
        // so convert treats it as unchanged.
        T preValue = getValue(mKey);

        // For example, a stored true against a default of false is copied, while a stored value
        // equal to the default is skipped and the target keeps its own value.
        if (preValue != null && !preValue.equals(mDefaultValue)) {
            mTargetProperty.setValueAndNoCommit(preValue);
        }

        // When isMergeSync is false, the copied value stays uncommitted until some later apply on
        // the same target preferences.
        if (isMergeSync) {
            mTargetPreferences.apply();
        }
    }
}
