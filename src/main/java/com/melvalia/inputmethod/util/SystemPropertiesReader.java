/*
 * Reads Android system properties by reflecting on the hidden android.os.SystemProperties class,
 * which is looked up once and cached in static fields. A failed read returns the caller's default.
 */
package com.melvalia.inputmethod.util;

import java.lang.reflect.Method;

/**
 * 
 * system property reader
 * 
 */
public class SystemPropertiesReader {
    /**
     * system config's class
     */
    private static Class<?> systemPropertiesClass;
    /**
     * get method
     */
    private static Method getMethod, getIntMethod;

    public static int getSystemPropertyInt(String key, int def) {
        loadReflection();
        try {
            // getInt is static, so the class passed as receiver is ignored. If the method lookup
            // failed, getIntMethod is null and the resulting exception also ends in def.
            return ((Integer) (getIntMethod.invoke(systemPropertiesClass, key,
                    def))).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static int getSdkVersion() {
        // Gives -1 when the property cannot be read.
        return getSystemPropertyInt("ro.build.version.sdk", -1);
    }

    @SuppressWarnings("unchecked")
    private static void loadReflection() {
        try {
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class
                        .forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get",
                        new Class[] { String.class });
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt",
                        new Class[] { String.class, int.class });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
