/*
 * Upgrade step whose constructor converts the stored version-code preference, so that conversion
 * happens when the manager singleton is built. execute acts only when the stored version code
 * differs from its default and is below MyPreferencesManager.START_VERSION. It then converts the
 * BaseDiscardedProperty values declared in DiscardedProperties and DiscardedDLOption and moves the
 * current language to the front of the active list. prepare is empty, so restore changes nothing.
 */
package com.melvalia.inputmethod.maintenance;

import android.content.Context;

import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.DiscardedDLOption;
import com.melvalia.inputmethod.preferences.DiscardedProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.preferences.property.discarded.BaseDiscardedProperty;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * <p>
 * 版本升级后的处理：
 * 1.将一些标记为废弃的字段转换
 * 2.调整正在使用的语言顺序
 *
 */
public class VersionUpgradeTask extends MaintenanceTask {

    private static final String TAG = "b";

    VersionUpgradeTask(Context context, ThemeManager2 themeManager) {
        super(context, themeManager);

        convertDiscardedProperties();
    }

    /**
     * 把一些标记为废弃的字段转换
     */
    private void convertDiscardedProperties() {
        DiscardedProperties.pref_version_code.convert(true);
    }

    @Override
    public void prepare(boolean isRestore) {
    }

    @Override
    public void execute() {
        int curVersionCode = DefaultProperties.PREF_KEY_CUR_VERSION_CODE.getValue();

        int defaultVersionCode = DefaultProperties.PREF_KEY_CUR_VERSION_CODE.getDefaultValue().intValue();

        // A stored code equal to the preference's default skips everything, even when it is below
        // START_VERSION.
        if (curVersionCode != defaultVersionCode && curVersionCode < MyPreferencesManager.START_VERSION) {

            // 占位
            placeholder();

            // 转换这些字段
            convertDiscardedFields(DiscardedProperties.class);
            convertDiscardedFields(DiscardedDLOption.class);

            // 调整正在使用的语言顺序
            reorderActiveLanguages();
        }
    }

    private void convertDiscardedFields(Class<?> clazz) {
        try {
            // Each declared field's value is read with get(null), and only BaseDiscardedProperty
            // values are converted with convert(false); the constructor's single conversion passes
            // true instead.
            Class<?> opClazz = Class.forName(clazz.getName());
            Field[] fields = opClazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Object value = field.get(null);
                    if (value instanceof BaseDiscardedProperty) {
                        ((BaseDiscardedProperty) value).convert(false);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void reorderActiveLanguages() {
        // The keyboard, default and stats groups are applied before the active-language list and
        // current language are read.
        MyPreferencesManager.getPreferences(MyPreferencesManager.GROUP_KEYBOARD)
                .apply();
        MyPreferencesManager.getPreferences(MyPreferencesManager.GROUP_DEFAULT)
                .apply();
        MyPreferencesManager.getPreferences(MyPreferencesManager.GROUP_STATS)
                .apply();

        List<String> activeLan = DefaultProperties.pref_activelanguage.getListValue();
        LogUtils.log(TAG, "pref_activelanguage:" + activeLan.toString());

        // 检查当前正在使用的语言
        String curLan = KeyboardProperties.CurLanguage.getValue();
        LogUtils.log(TAG, "CurLanguage:" + curLan);

        // 当前正在使用的语言不是排在第一位
        if (activeLan.indexOf(curLan) > 0) {
            activeLan.remove(curLan);
            activeLan.add(0, curLan);
            DefaultProperties.pref_activelanguage.setValueAndApply(activeLan);
        }
    }

    private void placeholder() {
        //占位用的
    }
}
