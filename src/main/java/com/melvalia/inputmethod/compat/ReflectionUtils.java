/*
 * Wraps Java reflection so that absent platform members become null or a default instead of
 * exceptions. The static getters look up public members by name, and newInstance, invoke and
 * getFieldValue accept those possibly-null results and fall back. ClassWrapper and
 * BooleanMethodWrapper chain the two steps for boolean methods. Callers test a lookup's result for
 * null to learn whether the running platform has the member.
 */
package com.melvalia.inputmethod.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection lookups that answer null (or the given default) instead of throwing, so callers can
 * test whether a platform member exists.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static Method getMethod(Class<?> targetClass, String name, Class<?>... parameterTypes) {
        if (targetClass == null || name == null) {
            return null;
        }
        try {
            // Class.getMethod finds public methods only, inherited ones included. Any failure,
            // such as NoSuchMethodException or SecurityException, yields null.
            return targetClass.getMethod(name, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    public static Field getField(Class<?> targetClass, String name) {
        if (targetClass == null || name == null) {
            return null;
        }
        try {
            // As with methods, only public fields are found, inherited ones included.
            return targetClass.getField(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static Constructor<?> getConstructor(Class<?> targetClass, Class<?>... parameterTypes) {
        if (targetClass == null) {
            return null;
        }
        try {
            return targetClass.getConstructor(parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Constructor<?> constructor, Object... args) {
        if (constructor == null) {
            return null;
        }
        try {
            // An exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException and is swallowed like the rest, giving null.
            return (T) constructor.newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object receiver, T defaultValue, Method method, Object... args) {
        if (method == null) {
            return defaultValue;
        }
        try {
            // Exceptions from the invoked method arrive wrapped in InvocationTargetException and
            // give defaultValue. The receiver is null for static methods. The cast is unchecked,
            // so a wrong result type is not caught here.
            return (T) method.invoke(receiver, args);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object receiver, T defaultValue, Field field) {
        if (field == null) {
            return defaultValue;
        }
        try {
            // field.get takes a null receiver for static fields.
            return (T) field.get(receiver);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Looks up members of one class.
     */
    public static class ClassWrapper {
        private final Class<?> mClass;

        public ClassWrapper(Class<?> targetClass) {
            mClass = targetClass;
        }

        /**
         * null when the class has no such method.
         */
        public BooleanMethodWrapper getMethod(String name, boolean defaultValue, Class<?>... parameterTypes) {
            Method method = ReflectionUtils.getMethod(mClass, name, parameterTypes);
            // A missing method is reported as a null wrapper rather than one that always answers
            // the default, so callers can tell absence from a failed call.
            return method == null ? null : new BooleanMethodWrapper(method, defaultValue);
        }
    }

    /**
     * A method answering a boolean, with the answer to give when the call fails.
     */
    public static class BooleanMethodWrapper {
        private final Method mMethod;
        private final boolean mDefaultValue;

        public BooleanMethodWrapper(Method method, boolean defaultValue) {
            mMethod = method;
            mDefaultValue = defaultValue;
        }

        public boolean invoke(Object receiver, Object... args) {
            // Passing the boxed mDefaultValue makes T Boolean, and the result is unboxed on
            // return.
            return ReflectionUtils.invoke(receiver, mDefaultValue, mMethod, args);
        }
    }
}
