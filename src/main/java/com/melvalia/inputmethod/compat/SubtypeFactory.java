/*
 * Builds InputMethodSubtype instances, preferring a reflectively found eight-argument constructor
 * that also takes an id and falling back to the seven-argument public constructor, which takes
 * none.
 */
package com.melvalia.inputmethod.compat;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.inputmethod.InputMethodSubtype;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class SubtypeFactory {

    private SubtypeFactory() {}

    private static final String tag = "j";

    /**
     * Resolved at class load; the static block below reads it, so it must stay declared above that
     * block, because static initializers run in source order.
     */
    private static final Constructor<?> subtypeConstructor = ReflectionUtils.getConstructor(
            InputMethodSubtype.class,
            int.class, // nameId
            int.class, // iconId
            String.class, // locale
            String.class, // mode
            String.class, // extraValue
            boolean.class, // isAuxiliary
            boolean.class, // overridesImplicitlyEnabledSubtype
            int.class // id
            );

    static {
        // Logs a warning only when running on API 17 or later while the constructor lookup found
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && subtypeConstructor == null) {
            Log.w(tag, "Warning!!! Constructor is not defined.");
        }
    }

    /**
     * @see android.view.inputmethod.InputMethodSubtype
     * @link InputMethodSubtype#isAsciiCapable()
     */
    private static final Method isAsciiCapableMethod = ReflectionUtils.getMethod(
            InputMethodSubtype.class, "isAsciiCapable");

    @NonNull
    public static InputMethodSubtype createSubtype(int nameId, int iconId, String locale,
                                                   String mode, String extraValue, boolean isAuxiliary,
                                                   boolean overridesImplicitlyEnabledSubtype, int id) {
        // Below API 17, or when the lookup failed, the id argument is dropped and the subtype is
        // built without it.
        if (subtypeConstructor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return ReflectionUtils.newInstance(subtypeConstructor, nameId, iconId, locale, mode, extraValue,
                    isAuxiliary, overridesImplicitlyEnabledSubtype, id);
        } else {
            return new InputMethodSubtype(nameId, iconId, locale, mode, extraValue,
                            isAuxiliary, overridesImplicitlyEnabledSubtype);
        }
    }

}
